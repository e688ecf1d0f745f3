// Stand-in for the host platform's atg.sgmlparser.parsers.HtmlToTextConverterError, written from this project's calls.
package atg.sgmlparser.parsers;

/** Thrown when HTML input cannot be converted to text. */
public class HtmlToTextConverterError extends Error {
  private static final long serialVersionUID = 1L;

  public HtmlToTextConverterError(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
