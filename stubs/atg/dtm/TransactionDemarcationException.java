// Stand-in for the host platform's atg.dtm.TransactionDemarcationException, written from this project's calls.
package atg.dtm;

/** Thrown when a transaction cannot be begun or ended as the demarcation mode requires. */
public class TransactionDemarcationException extends Exception {
  public TransactionDemarcationException(String pMessage) {
    super(pMessage);
  }

  public TransactionDemarcationException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
