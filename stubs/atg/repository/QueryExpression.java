// Stand-in for the host platform's atg.repository.QueryExpression, written from this project's calls.
package atg.repository;

/**
 * An operand of a query: a property path, a constant or a parameter.
 */
public interface QueryExpression {
}
