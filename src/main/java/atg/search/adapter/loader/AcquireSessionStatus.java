package atg.search.adapter.loader;

/**
 * This class represents a status of an acquisition session.
 * 
 * @see atg.search.adapter.loader.AcquireSession
 * 
 */
public class AcquireSessionStatus extends atg.core.util.Enum
{
  public static final String CLASS_VERSION =
      "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/AcquireSessionStatus.java#3 $$Change: 1174377 $";

  /**
   * Private, so these five are the only statuses. The numbers do not follow the lifecycle:
   * ECancelling (40) sorts after ECancelled (30), and EDone (20) covers both success and failure.
   * Never infer progress or outcome by comparing values; compare against the constants.
   */
  private AcquireSessionStatus(String pToken, int pValue)
  {
      super(pToken, pValue);
  }

  //---------------------------------------
  /**
   * This status specifies that the acquisition is running.
   */
  public static final AcquireSessionStatus ERunning =
      new AcquireSessionStatus("Running", 10);

  //---------------------------------------
  /**
   * This status specifies that the acquisition session is done. It does not
   * mean that the acquisition was successful.
   */
  public static final AcquireSessionStatus EDone =
      new AcquireSessionStatus("Done", 20);


  //---------------------------------------
  /**
   * This status specifies that the acquisition session was cancelled.
   */
  public static final AcquireSessionStatus ECancelled =
    new AcquireSessionStatus("Cancelled", 30);

  //---------------------------------------
  /**
   * This status specifies that the acquisition session is being cancelled.
   */
  public static final AcquireSessionStatus ECancelling =
      new AcquireSessionStatus("Cancelling", 40);

  //---------------------------------------
  /**
   * This status specifies that the acquisition session ended in error.
   */
  public static final AcquireSessionStatus EError =
      new AcquireSessionStatus("Error", 50);


}
