package atg.search.adapter.loader;

/**
 * <p>
 * An enumeration of the response codes of a LoaderCommandResponse.
 * 
 */
public class LoaderCommandResponseCode extends atg.core.util.Enum
{

  public static final String CLASS_VERSION =
      "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/LoaderCommandResponseCode.java#3 $$Change: 1174377 $";

  /**
   * Private, so the seven constants are the only codes. Values are grouped: 0 before processing,
   * 1–2 for a target that could not take the command, 10–11 for failure or abort, and 30–31 for
   * completion or queuing. New codes should keep to these bands.
   */
  private LoaderCommandResponseCode(String pName, int pValue)
  {
    super(pName, pValue);
  }

  //-------------------------------------
  /**
   * The initial response code, before the command was processed.
   */
  public static final LoaderCommandResponseCode EInitial =
      new LoaderCommandResponseCode("Initial", 0);


  //-------------------------------------
  /**
   * The command could not be processed because the target is not ready.
   */
  public static final LoaderCommandResponseCode ENotReady =
      new LoaderCommandResponseCode("NotReady", 1);


  //-------------------------------------
  /**
   * The command could not be processed because the target is offline.
   */
  public static final LoaderCommandResponseCode EOffline =
      new LoaderCommandResponseCode("Offline", 2);


  //-------------------------------------
  /**
   * The command failed.
   */
  public static final LoaderCommandResponseCode EFailed =
      new LoaderCommandResponseCode("Failed", 10);


  //-------------------------------------
  /**
   * The command was aborted.
   */
  public static final LoaderCommandResponseCode EAborted =
      new LoaderCommandResponseCode("Aborted", 11);

  //-------------------------------------
  /**
   * The command has completed successfully.
   */
  public static final LoaderCommandResponseCode EDone =
      new LoaderCommandResponseCode("Done", 30);

  //-------------------------------------
  /**
   * The command has been queued for processing.
   */
  public static final LoaderCommandResponseCode EQueued =
      new LoaderCommandResponseCode("Queued", 31);
  


}
