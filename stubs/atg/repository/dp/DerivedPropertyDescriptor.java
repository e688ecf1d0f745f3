// Stand-in for the host platform's atg.repository.dp.DerivedPropertyDescriptor, written from this project's calls.
package atg.repository.dp;

import atg.repository.RepositoryItem;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * A property whose value is computed by a derivation rather than stored.
 */
public class DerivedPropertyDescriptor extends RepositoryPropertyDescriptor {

  private Derivation mDerivation;

  public DerivedPropertyDescriptor(String pName, Class pPropertyType, String pDescription) {
    super(pName, pPropertyType, pDescription);
  }

  public Derivation getDerivation() { return mDerivation; }
  public void setDerivation(Derivation pDerivation) { mDerivation = pDerivation; }

  /** The property expressions the derivation reads. */
  public List<PropertyExpression> getUnderlyingPropertyExpressions() {
    List<PropertyExpression> expressions = new ArrayList<PropertyExpression>();
    if (mDerivation != null) {
      for (Expression expression : mDerivation.getExpressionList()) {
        if (expression instanceof PropertyExpression)
          expressions.add((PropertyExpression) expression);
      }
    }
    return expressions;
  }

  /** Computes the property's value for pItem; null without a derivation method. */
  public Object derivePropertyValue(RepositoryItem pItem) {
    if (mDerivation == null || mDerivation.getDerivationMethod() == null)
      return null;
    return mDerivation.getDerivationMethod().derivePropertyValue(pItem);
  }
}
