// Stand-in for the host platform's atg.repository.rql.RqlStatement, written from this project's calls.
package atg.repository.rql;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A parsed RQL statement. The language understood:
 * <pre>
 * statement  := condition [ORDER BY path [SORT] [ASC|DESC] {, ...}] [RANGE [start]+count]
 * condition  := term {OR term};  term := unary {AND unary}
 * unary      := NOT unary | ( condition ) | ALL | ID IN operand
 *             | operand (= | != | &lt;&gt; | &lt; | &lt;= | &gt; | &gt;=) operand
 *             | operand IS [NOT] NULL | operand [NOT] IN operand
 *             | operand INCLUDES [ANY | ALL] operand
 * operand    := property.path | "string" | number | TRUE | FALSE | ?n | { operand, ... }
 * </pre>
 * Keywords are case-insensitive; ?0, ?1... are the parameters given when the statement runs.
 */
public class RqlStatement {

  private final String mText;
  private final RqlQuery mQuery;
  private final SortDirectives mSortDirectives;
  private final int mRangeStart;
  private final int mRangeCount;

  private RqlStatement(String pText, RqlQuery pQuery, SortDirectives pSortDirectives,
                       int pRangeStart, int pRangeCount) {
    mText = pText;
    mQuery = pQuery;
    mSortDirectives = pSortDirectives;
    mRangeStart = pRangeStart;
    mRangeCount = pRangeCount;
  }

  /** Parses an RQL statement. */
  public static RqlStatement parseRqlStatement(String pText) throws RepositoryException {
    if (pText == null)
      throw new RepositoryException("No RQL statement");
    return new Parser(pText).statement();
  }

  /** The statement's condition. */
  public RqlQuery getQuery() { return mQuery; }

  /** Returns the items of pView matching the statement, with pParams as ?0, ?1...; null if none. */
  public RepositoryItem[] executeQuery(RepositoryView pView, Object[] pParams) throws RepositoryException {
    Query query = mQuery.getQuery(pView.getQueryBuilder(), pView, pParams);
    if (mSortDirectives == null && mRangeCount < 0 && mRangeStart == 0)
      return pView.executeQuery(query);
    int end = (mRangeCount < 0) ? -1 : mRangeStart + mRangeCount;
    return pView.executeQuery(query, new QueryOptions(mRangeStart, end, mSortDirectives, null));
  }

  @Override
  public String toString() {
    return mText;
  }

  //-------------------------------------

  /** A recursive descent parser over the tokens of a statement. */
  private static class Parser {
    private final String mText;
    private final List<String> mTokens = new ArrayList<String>();
    private int mPosition;

    Parser(String pText) throws RepositoryException {
      mText = pText;
      tokenize();
    }

    private void tokenize() throws RepositoryException {
      int i = 0;
      int length = mText.length();
      while (i < length) {
        char c = mText.charAt(i);
        if (Character.isWhitespace(c)) {
          i++;
        }
        else if (c == '"' || c == '\'') {
          StringBuilder literal = new StringBuilder().append('"');
          int j = i + 1;
          while (j < length && mText.charAt(j) != c) {
            if (mText.charAt(j) == '\\' && j + 1 < length)
              j++;
            literal.append(mText.charAt(j++));
          }
          if (j >= length)
            throw error("Unterminated string");
          mTokens.add(literal.toString());
          i = j + 1;
        }
        else if ("<>!=".indexOf(c) >= 0) {
          String two = (i + 1 < length) ? mText.substring(i, i + 2) : "";
          if (two.equals("<=") || two.equals(">=") || two.equals("!=") || two.equals("<>")) {
            mTokens.add(two);
            i += 2;
          }
          else if (c == '!') {
            throw error("Unexpected !");
          }
          else {
            mTokens.add(String.valueOf(c));
            i++;
          }
        }
        else if ("(){},+".indexOf(c) >= 0) {
          mTokens.add(String.valueOf(c));
          i++;
        }
        else if (c == '?' || c == '-' || Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '.') {
          int j = i + 1;
          while (j < length && (Character.isLetterOrDigit(mText.charAt(j)) || "_$.".indexOf(mText.charAt(j)) >= 0))
            j++;
          mTokens.add(mText.substring(i, j));
          i = j;
        }
        else {
          throw error("Unexpected character " + c);
        }
      }
    }

    private RepositoryException error(String pMessage) {
      return new RepositoryException(pMessage + " in RQL statement: " + mText);
    }

    private String peek() {
      return (mPosition < mTokens.size()) ? mTokens.get(mPosition) : null;
    }

    private boolean isKeyword(String pToken, String pKeyword) {
      return pToken != null && pToken.equalsIgnoreCase(pKeyword);
    }

    private boolean accept(String pKeyword) {
      if (isKeyword(peek(), pKeyword)) {
        mPosition++;
        return true;
      }
      return false;
    }

    private void expect(String pKeyword) throws RepositoryException {
      if (!accept(pKeyword))
        throw error("Expected " + pKeyword + " but found " + (peek() == null ? "the end" : peek()));
    }

    RqlStatement statement() throws RepositoryException {
      RqlQuery.Condition condition = condition();
      SortDirectives sorts = null;
      int start = 0;
      int count = -1;
      if (accept("ORDER")) {
        expect("BY");
        sorts = new SortDirectives();
        do {
          String path = identifier();
          accept("SORT");
          int direction = SortDirective.DIR_ASCENDING;
          if (accept("DESC"))
            direction = SortDirective.DIR_DESCENDING;
          else
            accept("ASC");
          sorts.addDirective(new SortDirective(path, direction));
        } while (accept(","));
      }
      if (accept("RANGE")) {
        if (!isKeyword(peek(), "+"))
          start = integer();
        expect("+");
        count = integer();
      }
      if (peek() != null)
        throw error("Unexpected " + peek());
      return new RqlStatement(mText, new RqlQuery(condition, mText), sorts, start, count);
    }

    private int integer() throws RepositoryException {
      String token = peek();
      try {
        mPosition++;
        return Integer.parseInt(token);
      }
      catch (NumberFormatException e) {
        throw error("Expected a number but found " + token);
      }
    }

    private String identifier() throws RepositoryException {
      String token = peek();
      if (token == null || !(Character.isLetter(token.charAt(0)) || token.charAt(0) == '_' || token.charAt(0) == '$'))
        throw error("Expected a property name but found " + (token == null ? "the end" : token));
      mPosition++;
      return token;
    }

    private RqlQuery.Condition condition() throws RepositoryException {
      List<RqlQuery.Condition> terms = new ArrayList<RqlQuery.Condition>();
      terms.add(term());
      while (accept("OR"))
        terms.add(term());
      return combine(terms, false);
    }

    private RqlQuery.Condition term() throws RepositoryException {
      List<RqlQuery.Condition> factors = new ArrayList<RqlQuery.Condition>();
      factors.add(unary());
      while (accept("AND"))
        factors.add(unary());
      return combine(factors, true);
    }

    private RqlQuery.Condition combine(List<RqlQuery.Condition> pParts, boolean pAnd) {
      if (pParts.size() == 1)
        return pParts.get(0);
      return (pBuilder, pParams) -> {
        Query[] queries = new Query[pParts.size()];
        for (int i = 0; i < queries.length; i++)
          queries[i] = pParts.get(i).build(pBuilder, pParams);
        return pAnd ? pBuilder.createAndQuery(queries) : pBuilder.createOrQuery(queries);
      };
    }

    private static RqlQuery.Condition not(RqlQuery.Condition pInner) {
      return (pBuilder, pParams) -> pBuilder.createNotQuery(pInner.build(pBuilder, pParams));
    }

    private RqlQuery.Condition unary() throws RepositoryException {
      if (accept("NOT"))
        return not(unary());
      if (accept("(")) {
        RqlQuery.Condition inner = condition();
        expect(")");
        return inner;
      }
      if (accept("ALL"))
        return (pBuilder, pParams) -> pBuilder.createUnconstrainedQuery();
      if (isKeyword(peek(), "ID") && mPosition + 1 < mTokens.size() && isKeyword(mTokens.get(mPosition + 1), "IN")) {
        mPosition += 2;
        RqlQuery.Operand ids = operand();
        return (pBuilder, pParams) -> {
          List<String> values = new ArrayList<String>();
          for (Object id : RepositoryPropertyDescriptor.toCollection(ids.value(pParams)))
            values.add(String.valueOf(id));
          return pBuilder.createIdMatchingQuery(values.toArray(new String[values.size()]));
        };
      }
      return comparison();
    }

    /**
     * Only IS [NOT] NULL, [NOT] IN, INCLUDES and the six comparison operators are parsed in this
     * stub. RQL's STARTS WITH, ENDS WITH, CONTAINS and PATTERN MATCH, and the IGNORECASE option,
     * are not parsed here. Such a keyword reaches operator and fails with "Expected a comparison",
     * while the platform's parser builds the matching text query.
     */
    private RqlQuery.Condition comparison() throws RepositoryException {
      RqlQuery.Operand left = operand();
      String token = peek();
      if (accept("IS")) {
        boolean negated = accept("NOT");
        expect("NULL");
        RqlQuery.Condition isNull = (pBuilder, pParams) -> pBuilder.createIsNullQuery(left.build(pBuilder, pParams));
        return negated ? not(isNull) : isNull;
      }
      boolean notIn = isKeyword(token, "NOT");
      if (notIn) {
        mPosition++;
        expect("IN");
      }
      if (notIn || accept("IN")) {
        RqlQuery.Operand values = operand();
        RqlQuery.Condition in = (pBuilder, pParams) ->
          pBuilder.createIncludesAnyQuery(left.build(pBuilder, pParams), values.build(pBuilder, pParams));
        return notIn ? not(in) : in;
      }
      if (accept("INCLUDES")) {
        int kind = accept("ANY") ? 1 : accept("ALL") ? 2 : 0;
        RqlQuery.Operand right = operand();
        return (pBuilder, pParams) -> {
          if (kind == 1)
            return pBuilder.createIncludesAnyQuery(left.build(pBuilder, pParams), right.build(pBuilder, pParams));
          if (kind == 2)
            return pBuilder.createIncludesAllQuery(left.build(pBuilder, pParams), right.build(pBuilder, pParams));
          return pBuilder.createIncludesQuery(left.build(pBuilder, pParams), right.build(pBuilder, pParams));
        };
      }
      int operator = operator(token);
      mPosition++;
      RqlQuery.Operand right = operand();
      return (pBuilder, pParams) ->
        pBuilder.createComparisonQuery(left.build(pBuilder, pParams), right.build(pBuilder, pParams), operator);
    }

    private int operator(String pToken) throws RepositoryException {
      if (pToken != null) {
        switch (pToken) {
          case "=": return QueryBuilder.EQUALS;
          case "!=": case "<>": return QueryBuilder.NOT_EQUALS;
          case "<": return QueryBuilder.LESS_THAN;
          case ">": return QueryBuilder.GREATER_THAN;
          case "<=": return QueryBuilder.LESS_THAN_OR_EQUALS;
          case ">=": return QueryBuilder.GREATER_THAN_OR_EQUALS;
          default:
        }
      }
      throw error("Expected a comparison but found " + (pToken == null ? "the end" : pToken));
    }

    private RqlQuery.Operand operand() throws RepositoryException {
      String token = peek();
      if (token == null)
        throw error("Unexpected end");
      if (accept("{")) {
        List<RqlQuery.Operand> elements = new ArrayList<RqlQuery.Operand>();
        if (!accept("}")) {
          do {
            elements.add(operand());
          } while (accept(","));
          expect("}");
        }
        return RqlQuery.list(elements);
      }
      mPosition++;
      if (token.startsWith("\""))
        return RqlQuery.literal(token.substring(1));
      if (token.startsWith("?")) {
        try {
          return RqlQuery.parameter(Integer.parseInt(token.substring(1)));
        }
        catch (NumberFormatException e) {
          throw error("Bad parameter " + token);
        }
      }
      if (token.equalsIgnoreCase("TRUE") || token.equalsIgnoreCase("FALSE"))
        return RqlQuery.literal(Boolean.valueOf(token.toLowerCase()));
      if (Character.isDigit(token.charAt(0)) || token.charAt(0) == '-' || token.charAt(0) == '.') {
        try {
          BigDecimal number = new BigDecimal(token);
          if (number.scale() <= 0) {
            try {
              return RqlQuery.literal(number.longValueExact());
            }
            catch (ArithmeticException e) {
              return RqlQuery.literal(number);
            }
          }
          return RqlQuery.literal(number.doubleValue());
        }
        catch (NumberFormatException e) {
          throw error("Bad number " + token);
        }
      }
      mPosition--;
      return RqlQuery.property(identifier());
    }
  }
}
