// Stand-in for the host platform's atg.search.routing.command.indexing.DocType, written from this project's calls.
package atg.search.routing.command.indexing;

/**
 * Format of an indexed document, as determined from its file or set on its content item. The
 * project only passes values on and names no constant.
 */
public enum DocType {
}
