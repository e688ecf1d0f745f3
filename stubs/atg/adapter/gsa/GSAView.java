// Stand-in for the host platform's atg.adapter.gsa.GSAView, written from this project's calls.
package atg.adapter.gsa;

import atg.repository.ContextFilteringRules;
import atg.repository.MembershipContext;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;
import atg.repository.SortDirective;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The items of one item descriptor of a GSARepository (subtypes included). Queries are
 * evaluated in memory against the repository's items.
 */
public class GSAView implements RepositoryView {

  private final GSARepository mRepository;
  private final GSAItemDescriptor mItemDescriptor;
  private final QueryBuilder mQueryBuilder = new Builder();

  public GSAView(GSARepository pRepository, GSAItemDescriptor pItemDescriptor) {
    mRepository = pRepository;
    mItemDescriptor = pItemDescriptor;
  }

  public String getViewName() { return mItemDescriptor.getItemDescriptorName(); }

  public RepositoryItemDescriptor getItemDescriptor() { return mItemDescriptor; }

  public QueryBuilder getQueryBuilder() { return mQueryBuilder; }

  public RepositoryItem[] executeQuery(Query pQuery) throws RepositoryException {
    return executeQuery(pQuery, null, null);
  }

  public RepositoryItem[] executeQuery(Query pQuery, QueryOptions pOptions) throws RepositoryException {
    return executeQuery(pQuery, pOptions, null);
  }

  /** Runs a query whose parameter expressions take their values from pArgs. */
  public RepositoryItem[] executeQuery(Query pQuery, Object[] pArgs) throws RepositoryException {
    return executeQuery(pQuery, null, pArgs);
  }

  /**
   * Returns the items matching pQuery, sorted and cut to the range of pOptions; null when no
   * item is left.
   */
  public RepositoryItem[] executeQuery(Query pQuery, QueryOptions pOptions, Object[] pArgs)
    throws RepositoryException {
    List<RepositoryItem> items = select(pQuery, pArgs);
    if (pOptions != null) {
      if (pOptions.getSortDirectives() != null)
        items.sort(comparator(pOptions.getSortDirectives().getDirectives()));
      int start = Math.max(0, pOptions.getStartIndex());
      int end = (pOptions.getEndIndex() < 0) ? items.size() : Math.min(items.size(), pOptions.getEndIndex());
      items = (start >= end) ? new ArrayList<RepositoryItem>() : items.subList(start, end);
    }
    return items.isEmpty() ? null : items.toArray(new RepositoryItem[items.size()]);
  }

  public int executeCountQuery(Query pQuery) throws RepositoryException {
    return select(pQuery, null).size();
  }

  /** The items of this view that match pQuery and the current membership contexts, in store order. */
  protected List<RepositoryItem> select(Query pQuery, Object[] pArgs) throws RepositoryException {
    GSAQuery query = query(pQuery);
    Set<String> contexts = currentContextIds();
    List<RepositoryItem> result = new ArrayList<RepositoryItem>();
    try {
      // Each query is tested in Java against every item the repository returns for this type,
      // while the real GSAView turns the query into SQL that the database runs, so matching and
      // string ordering here follow compareValues and Java's String order, not the database's
      // rules.
      for (RepositoryItemImpl item : mRepository.getItemsOfType(mItemDescriptor)) {
        if (contexts != null && item.getItemDescriptor().isContextMembershipEnabled()
            && !intersects(item.getContextMemberships(), contexts))
          continue;
        if (query.mMatcher.matches(item, pArgs))
          result.add(item);
      }
    }
    catch (IllegalArgumentException e) {
      throw new RepositoryException("Cannot run query " + query.getQueryRepresentation() + ": " + e.getMessage(), e);
    }
    return result;
  }

  private static Set<String> currentContextIds() {
    Set<MembershipContext> contexts = MembershipContext.getCurrentMembershipContexts();
    if (contexts == null || contexts.isEmpty())
      return null;
    Set<String> ids = new HashSet<String>();
    for (MembershipContext context : contexts)
      ids.add(context.getId());
    return ids;
  }

  private static boolean intersects(Collection<String> pOne, Collection<String> pOther) {
    for (String value : pOne) {
      if (pOther.contains(value))
        return true;
    }
    return false;
  }

  private static Comparator<RepositoryItem> comparator(SortDirective[] pDirectives) {
    return (pOne, pOther) -> {
      for (SortDirective directive : pDirectives) {
        int result = compareNullsFirst(sortValue(pOne, directive.getPropertyName()),
                                       sortValue(pOther, directive.getPropertyName()));
        if (result != 0)
          return (directive.getDirection() == SortDirective.DIR_DESCENDING) ? -result : result;
      }
      return 0;
    };
  }

  private static Object sortValue(RepositoryItem pItem, String pPath) {
    Collection<?> values = RepositoryPropertyDescriptor.toCollection(evaluatePath(pItem, pPath));
    return values.isEmpty() ? null : values.iterator().next();
  }

  private static int compareNullsFirst(Object pOne, Object pOther) {
    if (pOne == null || pOther == null)
      return (pOne == null ? 0 : 1) - (pOther == null ? 0 : 1);
    return compareValues(pOne, pOther);
  }

  //-------------------------------------
  // values

  /**
   * Returns the value at a property path ("a.b.c") of pItem. Through a multi-valued property
   * the path yields the list of the values of all its elements. A property the item's type does
   * not have gives null.
   */
  static Object evaluatePath(RepositoryItem pItem, String pPath) {
    Object value = pItem;
    for (String name : pPath.split("\\."))
      value = step(value, name);
    return value;
  }

  /** Returns property pName of pValue: of an item, of the items of a collection, or a map's entry. */
  static Object step(Object pValue, String pName) {
    if (pValue == null)
      return null;
    if (pValue instanceof RepositoryItem)
      return propertyOf((RepositoryItem) pValue, pName);
    if (pValue instanceof Map && !((Map<?, ?>) pValue).isEmpty()
        && !(((Map<?, ?>) pValue).values().iterator().next() instanceof RepositoryItem))
      return ((Map<?, ?>) pValue).get(pName);
    List<Object> values = new ArrayList<Object>();
    for (Object element : RepositoryPropertyDescriptor.toCollection(pValue)) {
      if (element instanceof RepositoryItem)
        values.addAll(RepositoryPropertyDescriptor.toCollection(propertyOf((RepositoryItem) element, pName)));
    }
    return values;
  }

  private static Object propertyOf(RepositoryItem pItem, String pName) {
    try {
      RepositoryItemDescriptor desc = pItem.getItemDescriptor();
      if (desc != null && desc.getPropertyDescriptor(pName) == null)
        return null;
    }
    catch (RepositoryException e) {
      return null;
    }
    return pItem.getPropertyValue(pName);
  }

  /**
   * Orders two non-null values: items by id, dates by time, numbers (and strings holding
   * numbers) by value, other values of one class by their natural order, the rest by text.
   */
  static int compareValues(Object pOne, Object pOther) {
    Object one = normalize(pOne, pOther);
    Object other = normalize(pOther, pOne);
    if (one instanceof Number || other instanceof Number) {
      BigDecimal x = toDecimal(one);
      BigDecimal y = toDecimal(other);
      if (x != null && y != null)
        return x.compareTo(y);
    }
    if (one instanceof Boolean || other instanceof Boolean)
      return Boolean.compare(Boolean.parseBoolean(one.toString()), Boolean.parseBoolean(other.toString()));
    if (one.getClass() == other.getClass() && one instanceof Comparable) {
      @SuppressWarnings("unchecked")
      Comparable<Object> comparable = (Comparable<Object>) one;
      return comparable.compareTo(other);
    }
    return one.toString().compareTo(other.toString());
  }

  private static Object normalize(Object pValue, Object pOther) {
    if (pValue instanceof RepositoryItem)
      return ((RepositoryItem) pValue).getRepositoryId();
    if (pValue instanceof Date)
      return ((Date) pValue).getTime();
    if (pValue instanceof String && pOther instanceof Date) {
      try {
        return RepositoryPropertyDescriptor.parseTime(((String) pValue).trim());
      }
      catch (IllegalArgumentException e) {
        return pValue;
      }
    }
    if (pValue instanceof Enum)
      return ((Enum<?>) pValue).name();
    return pValue;
  }

  private static BigDecimal toDecimal(Object pValue) {
    try {
      if (pValue instanceof Number || pValue instanceof String)
        return new BigDecimal(pValue.toString().trim());
    }
    catch (NumberFormatException e) {
      // not a number
    }
    return null;
  }

  private static boolean equalValues(Object pOne, Object pOther) {
    if (pOne == null || pOther == null)
      return pOne == pOther;
    return compareValues(pOne, pOther) == 0;
  }

  /** Applies a comparison operator; null and multi-valued operands compare as described in Builder. */
  static boolean compare(Object pLeft, Object pRight, int pOperator) {
    Collection<?> lefts = nonNullElements(pLeft);
    Collection<?> rights = nonNullElements(pRight);
    if (pLeft == null || pRight == null) {
      Collection<?> present = (pLeft == null) ? rights : lefts;
      if (pOperator == QueryBuilder.EQUALS)
        return present.isEmpty();
      if (pOperator == QueryBuilder.NOT_EQUALS)
        return !present.isEmpty();
      return false;
    }
    for (Object left : lefts) {
      for (Object right : rights) {
        int result = compareValues(left, right);
        switch (pOperator) {
          case QueryBuilder.EQUALS: if (result == 0) return true; break;
          case QueryBuilder.NOT_EQUALS: if (result != 0) return true; break;
          case QueryBuilder.LESS_THAN: if (result < 0) return true; break;
          case QueryBuilder.GREATER_THAN: if (result > 0) return true; break;
          case QueryBuilder.LESS_THAN_OR_EQUALS: if (result <= 0) return true; break;
          case QueryBuilder.GREATER_THAN_OR_EQUALS: if (result >= 0) return true; break;
          default: throw new IllegalArgumentException("Unknown comparison operator " + pOperator);
        }
      }
    }
    return false;
  }

  private static Collection<?> nonNullElements(Object pValue) {
    List<Object> elements = new ArrayList<Object>();
    for (Object element : RepositoryPropertyDescriptor.toCollection(pValue)) {
      if (element != null)
        elements.add(element);
    }
    return elements;
  }

  private static boolean includes(Object pCollection, Object pValue) {
    for (Object element : nonNullElements(pCollection)) {
      if (equalValues(element, pValue))
        return true;
    }
    return false;
  }

  //-------------------------------------
  // query model

  /** Tells whether an item matches; pArgs are the values of parameter expressions. */
  interface Matcher {
    boolean matches(RepositoryItem pItem, Object[] pArgs);
  }

  /** Computes an expression's value for an item. */
  interface Evaluator {
    Object evaluate(RepositoryItem pItem, Object[] pArgs);
  }

  private static GSAQuery query(Query pQuery) throws RepositoryException {
    if (!(pQuery instanceof GSAQuery))
      throw new RepositoryException("Not a query of this repository: " + pQuery);
    return (GSAQuery) pQuery;
  }

  /** A query of this repository, evaluated in memory. */
  static final class GSAQuery implements Query {
    final String mRepresentation;
    final Matcher mMatcher;

    GSAQuery(String pRepresentation, Matcher pMatcher) {
      mRepresentation = pRepresentation;
      mMatcher = pMatcher;
    }

    public String getQueryRepresentation() { return mRepresentation; }

    @Override
    public String toString() { return mRepresentation; }
  }

  /** An expression of a query of this repository. */
  static final class GSAExpression implements QueryExpression {
    final String mRepresentation;
    final Evaluator mEvaluator;

    GSAExpression(String pRepresentation, Evaluator pEvaluator) {
      mRepresentation = pRepresentation;
      mEvaluator = pEvaluator;
    }

    @Override
    public String toString() { return mRepresentation; }
  }

  private static final String[] OPERATORS = { "=", "!=", "<", ">", "<=", ">=" };

  /**
   * Builds in-memory queries. A comparison holds when any element of a multi-valued operand
   * compares true with any element of the other; a null value compares false, except with a
   * null constant: "= null" is true for null and empty values, "!= null" for the others.
   */
  class Builder implements QueryBuilder {

    private GSAExpression expression(QueryExpression pExpression) throws RepositoryException {
      if (!(pExpression instanceof GSAExpression))
        throw new RepositoryException("Not a query expression of this repository: " + pExpression);
      return (GSAExpression) pExpression;
    }

    private GSAQuery[] queries(Query[] pQueries) throws RepositoryException {
      if (pQueries == null || pQueries.length == 0)
        throw new RepositoryException("No queries to combine");
      GSAQuery[] queries = new GSAQuery[pQueries.length];
      for (int i = 0; i < pQueries.length; i++)
        queries[i] = query(pQueries[i]);
      return queries;
    }

    private String join(GSAQuery[] pQueries, String pOperator) {
      StringBuilder text = new StringBuilder("(");
      for (int i = 0; i < pQueries.length; i++)
        text.append(i == 0 ? "" : " " + pOperator + " ").append(pQueries[i].mRepresentation);
      return text.append(")").toString();
    }

    public Query createUnconstrainedQuery() {
      return new GSAQuery("ALL", (pItem, pArgs) -> true);
    }

    public Query createIdMatchingQuery(String[] pIds) throws RepositoryException {
      if (pIds == null)
        throw new RepositoryException("No ids to match");
      Set<String> ids = new HashSet<String>(Arrays.asList(pIds));
      return new GSAQuery("ID IN " + Arrays.toString(pIds), (pItem, pArgs) -> ids.contains(pItem.getRepositoryId()));
    }

    public Query createComparisonQuery(QueryExpression pLeft, QueryExpression pRight, int pOperator)
      throws RepositoryException {
      GSAExpression left = expression(pLeft);
      GSAExpression right = expression(pRight);
      if (pOperator < EQUALS || pOperator > GREATER_THAN_OR_EQUALS)
        throw new RepositoryException("Unknown comparison operator " + pOperator);
      return new GSAQuery("(" + left + " " + OPERATORS[pOperator - EQUALS] + " " + right + ")",
                          (pItem, pArgs) -> compare(left.mEvaluator.evaluate(pItem, pArgs),
                                                    right.mEvaluator.evaluate(pItem, pArgs), pOperator));
    }

    public Query createAndQuery(Query[] pQueries) throws RepositoryException {
      return combine(pQueries, true);
    }

    public Query createOrQuery(Query[] pQueries) throws RepositoryException {
      return combine(pQueries, false);
    }

    /** Matches when every query (pAnd) or any query matches. */
    private Query combine(Query[] pQueries, boolean pAnd) throws RepositoryException {
      GSAQuery[] queries = queries(pQueries);
      return new GSAQuery(join(queries, pAnd ? "AND" : "OR"), (pItem, pArgs) -> {
        for (GSAQuery query : queries) {
          if (query.mMatcher.matches(pItem, pArgs) != pAnd)
            return !pAnd;
        }
        return pAnd;
      });
    }

    public Query createNotQuery(Query pQuery) throws RepositoryException {
      GSAQuery query = query(pQuery);
      return new GSAQuery("NOT " + query, (pItem, pArgs) -> !query.mMatcher.matches(pItem, pArgs));
    }

    public Query createIsNullQuery(QueryExpression pExpression) throws RepositoryException {
      GSAExpression value = expression(pExpression);
      return new GSAQuery("(" + value + " IS NULL)",
                          (pItem, pArgs) -> nonNullElements(value.mEvaluator.evaluate(pItem, pArgs)).isEmpty());
    }

    public Query createIncludesQuery(QueryExpression pCollection, QueryExpression pValue)
      throws RepositoryException {
      GSAExpression collection = expression(pCollection);
      GSAExpression value = expression(pValue);
      return new GSAQuery("(" + collection + " INCLUDES " + value + ")",
                          (pItem, pArgs) -> includes(collection.mEvaluator.evaluate(pItem, pArgs),
                                                     value.mEvaluator.evaluate(pItem, pArgs)));
    }

    public Query createIncludesAnyQuery(QueryExpression pCollection, QueryExpression pValues)
      throws RepositoryException {
      return includesEach(pCollection, pValues, false);
    }

    public Query createIncludesAllQuery(QueryExpression pCollection, QueryExpression pValues)
      throws RepositoryException {
      return includesEach(pCollection, pValues, true);
    }

    /** Matches when pCollection includes every element (pAll) or any element of pValues. */
    private Query includesEach(QueryExpression pCollection, QueryExpression pValues, boolean pAll)
      throws RepositoryException {
      GSAExpression collection = expression(pCollection);
      GSAExpression values = expression(pValues);
      return new GSAQuery("(" + collection + " INCLUDES " + (pAll ? "ALL " : "ANY ") + values + ")", (pItem, pArgs) -> {
        Object held = collection.mEvaluator.evaluate(pItem, pArgs);
        for (Object value : nonNullElements(values.mEvaluator.evaluate(pItem, pArgs))) {
          if (includes(held, value) != pAll)
            return !pAll;
        }
        return pAll;
      });
    }

    public QueryExpression createPropertyQueryExpression(String pPropertyPath) throws RepositoryException {
      if (pPropertyPath == null || pPropertyPath.length() == 0)
        throw new RepositoryException("No property path");
      return new GSAExpression(pPropertyPath, (pItem, pArgs) -> evaluatePath(pItem, pPropertyPath));
    }

    public QueryExpression createPropertyQueryExpression(QueryExpression pParent, String pPropertyName)
      throws RepositoryException {
      GSAExpression parent = expression(pParent);
      if (pPropertyName == null || pPropertyName.length() == 0)
        throw new RepositoryException("No property name");
      return new GSAExpression(parent + "." + pPropertyName,
                               (pItem, pArgs) -> step(parent.mEvaluator.evaluate(pItem, pArgs), pPropertyName));
    }

    public QueryExpression createConstantQueryExpression(Object pValue) {
      String text = (pValue instanceof String) ? "\"" + pValue + "\""
        : (pValue instanceof Object[]) ? Arrays.toString((Object[]) pValue) : String.valueOf(pValue);
      return new GSAExpression(text, (pItem, pArgs) -> pValue);
    }

    public QueryExpression createParameterQueryExpression(int pIndex) throws RepositoryException {
      if (pIndex < 0)
        throw new RepositoryException("Negative parameter index " + pIndex);
      return new GSAExpression("?" + pIndex, (pItem, pArgs) -> {
        if (pArgs == null || pIndex >= pArgs.length)
          throw new IllegalArgumentException("No value given for parameter ?" + pIndex);
        return pArgs[pIndex];
      });
    }

    public Query addContextMembershipFilters(Query pQuery, ContextFilteringRules pRules)
      throws RepositoryException {
      GSAQuery query = query(pQuery);
      if (pRules == null || pRules.isEmpty() || !mItemDescriptor.isContextMembershipEnabled())
        return query;
      Set<String> ids = new HashSet<String>(pRules.getContextIds());
      GSAQuery members = new GSAQuery("(CONTEXT IN " + ids + ")", (pItem, pArgs) -> {
        try {
          return intersects(pItem.getContextMemberships(), ids);
        }
        catch (RepositoryException e) {
          throw new IllegalArgumentException(e.getMessage(), e);
        }
      });
      return createAndQuery(new Query[] { query, members });
    }
  }

  @Override
  public String toString() {
    return "GSAView[" + getViewName() + "]";
  }
}
