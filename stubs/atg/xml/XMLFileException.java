// Stand-in for the host platform's atg.xml.XMLFileException, written from this project's calls.
package atg.xml;

/** Thrown when an XML file cannot be located or opened. */
public class XMLFileException extends Exception {
  private static final long serialVersionUID = 1L;

  public XMLFileException(String pMessage) { super(pMessage); }
}
