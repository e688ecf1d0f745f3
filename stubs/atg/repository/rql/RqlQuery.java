// Stand-in for the host platform's atg.repository.rql.RqlQuery, written from this project's calls.
package atg.repository.rql;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryView;

import java.util.ArrayList;
import java.util.List;

/**
 * The condition of a parsed RQL statement, turned into a Query by a view's QueryBuilder.
 */
public class RqlQuery {

  /** A parsed condition. */
  interface Condition {
    Query build(QueryBuilder pBuilder, Object[] pParams) throws RepositoryException;
  }

  /** A parsed operand: a property path, a literal, a parameter or a list of these. */
  interface Operand {
    QueryExpression build(QueryBuilder pBuilder, Object[] pParams) throws RepositoryException;

    /** The operand's value when it is a literal, a given parameter or a list of them. */
    Object value(Object[] pParams) throws RepositoryException;
  }

  private final Condition mCondition;
  private final String mText;

  RqlQuery(Condition pCondition, String pText) {
    mCondition = pCondition;
    mText = pText;
  }

  /**
   * Builds the query with pBuilder (the view's own when null). Parameter ?n becomes the constant
   * pParams[n] when it is given, and a parameter expression otherwise.
   */
  public Query getQuery(QueryBuilder pBuilder, RepositoryView pView, Object[] pParams) throws RepositoryException {
    QueryBuilder builder = (pBuilder != null) ? pBuilder : pView.getQueryBuilder();
    return mCondition.build(builder, pParams);
  }

  static Operand literal(Object pValue) {
    return new Operand() {
      public QueryExpression build(QueryBuilder pBuilder, Object[] pParams) throws RepositoryException {
        return pBuilder.createConstantQueryExpression(pValue);
      }
      public Object value(Object[] pParams) { return pValue; }
    };
  }

  static Operand property(String pPath) {
    return new Operand() {
      public QueryExpression build(QueryBuilder pBuilder, Object[] pParams) throws RepositoryException {
        return pBuilder.createPropertyQueryExpression(pPath);
      }
      public Object value(Object[] pParams) throws RepositoryException {
        throw new RepositoryException("Property " + pPath + " is not a constant");
      }
    };
  }

  static Operand parameter(int pIndex) {
    return new Operand() {
      public QueryExpression build(QueryBuilder pBuilder, Object[] pParams) throws RepositoryException {
        return given(pParams) ? pBuilder.createConstantQueryExpression(pParams[pIndex])
          : pBuilder.createParameterQueryExpression(pIndex);
      }
      public Object value(Object[] pParams) throws RepositoryException {
        if (!given(pParams))
          throw new RepositoryException("No value given for parameter ?" + pIndex);
        return pParams[pIndex];
      }
      private boolean given(Object[] pParams) {
        return pParams != null && pIndex < pParams.length;
      }
    };
  }

  static Operand list(List<Operand> pElements) {
    return new Operand() {
      public QueryExpression build(QueryBuilder pBuilder, Object[] pParams) throws RepositoryException {
        return pBuilder.createConstantQueryExpression(value(pParams));
      }
      public Object value(Object[] pParams) throws RepositoryException {
        List<Object> values = new ArrayList<Object>();
        for (Operand element : pElements)
          values.add(element.value(pParams));
        return values;
      }
    };
  }

  @Override
  public String toString() {
    return mText;
  }
}
