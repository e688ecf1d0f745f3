// Stand-in for the host platform's atg.repository.dp.Derivation, written from this project's calls.
package atg.repository.dp;

import java.util.ArrayList;
import java.util.List;

/**
 * How a derived property gets its value: a derivation method applied to a list of expressions.
 */
public class Derivation {

  private final List<Expression> mExpressions = new ArrayList<Expression>();
  private DerivationMethod mDerivationMethod;

  public void addExpression(Expression pExpression) {
    mExpressions.add(pExpression);
  }

  public List<Expression> getExpressionList() {
    return new ArrayList<Expression>(mExpressions);
  }

  public DerivationMethod getDerivationMethod() { return mDerivationMethod; }

  /** Sets the method; the method then works on this derivation's expressions. */
  public void setDerivationMethod(DerivationMethod pDerivationMethod) {
    mDerivationMethod = pDerivationMethod;
    if (pDerivationMethod != null)
      pDerivationMethod.setDerivation(this);
  }
}
