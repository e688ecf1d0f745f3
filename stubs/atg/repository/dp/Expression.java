// Stand-in for the host platform's atg.repository.dp.Expression, written from this project's calls.
package atg.repository.dp;

import atg.repository.RepositoryItem;

/**
 * An operand of a derivation, evaluated against an item.
 */
public abstract class Expression {

  /** Returns the value of this expression for pItem. */
  public abstract Object evaluate(RepositoryItem pItem);
}
