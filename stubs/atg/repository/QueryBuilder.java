// Stand-in for the host platform's atg.repository.QueryBuilder, written from this project's calls.
package atg.repository;

/**
 * Builds queries for a RepositoryView.
 */
public interface QueryBuilder {

  /** Comparison operators of createComparisonQuery. */
  int EQUALS = 4;
  int NOT_EQUALS = 5;
  int LESS_THAN = 6;
  int GREATER_THAN = 7;
  int LESS_THAN_OR_EQUALS = 8;
  int GREATER_THAN_OR_EQUALS = 9;

  /** Matches every item. */
  Query createUnconstrainedQuery() throws RepositoryException;

  /** Matches the items whose repository id is one of pIds. */
  Query createIdMatchingQuery(String[] pIds) throws RepositoryException;

  /** Compares two expressions with one of the operators above. */
  Query createComparisonQuery(QueryExpression pLeft, QueryExpression pRight, int pOperator)
    throws RepositoryException;

  Query createAndQuery(Query[] pQueries) throws RepositoryException;

  Query createOrQuery(Query[] pQueries) throws RepositoryException;

  Query createNotQuery(Query pQuery) throws RepositoryException;

  /** Matches the items for which the expression is null (or an empty collection). */
  Query createIsNullQuery(QueryExpression pExpression) throws RepositoryException;

  /** Matches the items whose multi-valued pCollection includes the value pValue. */
  Query createIncludesQuery(QueryExpression pCollection, QueryExpression pValue)
    throws RepositoryException;

  /** Matches the items whose pCollection (or single value) includes any element of pValues. */
  Query createIncludesAnyQuery(QueryExpression pCollection, QueryExpression pValues)
    throws RepositoryException;

  /** Matches the items whose pCollection includes every element of pValues. */
  Query createIncludesAllQuery(QueryExpression pCollection, QueryExpression pValues)
    throws RepositoryException;

  /** An expression for the value of a property path ("a.b.c") of the item. */
  QueryExpression createPropertyQueryExpression(String pPropertyPath) throws RepositoryException;

  /** An expression for the property pPropertyName of the item(s) that pParent gives. */
  QueryExpression createPropertyQueryExpression(QueryExpression pParent, String pPropertyName)
    throws RepositoryException;

  QueryExpression createConstantQueryExpression(Object pValue) throws RepositoryException;

  /** An expression for the pIndex-th argument given to RepositoryView executeQuery. */
  QueryExpression createParameterQueryExpression(int pIndex) throws RepositoryException;

  /**
   * Restricts pQuery to the items that belong to at least one of the contexts of pRules.
   */
  Query addContextMembershipFilters(Query pQuery, ContextFilteringRules pRules)
    throws RepositoryException;
}
