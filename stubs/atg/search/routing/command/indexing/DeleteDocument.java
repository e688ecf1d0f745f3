// Stand-in for the host platform's atg.search.routing.command.indexing.DeleteDocument, written from this project's calls.
package atg.search.routing.command.indexing;

/** Request that removes the document identified by its website URL and hash string. */
public class DeleteDocument extends DocumentCommandProperties {

  private static final long serialVersionUID = 1L;
}
