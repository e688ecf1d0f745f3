package atg.search.adapter.loader.command;

import atg.search.routing.command.SearchEngineRequest;
import atg.search.routing.command.indexing.LanguageLoad;

/**
 * Add Languages command.
 */
public class AddLanguages extends CustomizationItemCommand {

  public static final String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/command/AddLanguages.java#3 $$Change: 1174377 $";

  // Member variables
  static String sCommandName = "AddLanguages";
  LanguageLoad mLanguageLoad = new LanguageLoad();

  /**
   * Creates an AddLanguages.
   */
  public AddLanguages() {
  }

  /**
   * Sets the <code>LanguageLoad</code> for this command.
   */
  public void setLanguageLoad(LanguageLoad pLanguageLoad) {
    // Replaces the default LanguageLoad; passing null makes getSearchEngineRequest return null and
    // toString omit the request.
    mLanguageLoad = pLanguageLoad;
  }

  /**
   * Returns the name of this command.
   */
  public String getCommandName() {
    // The name is a static shared by all instances, so getCommandNameStatic can read it without an
    // instance.
    return sCommandName;
  }

  /**
   * Returns the static name of this command.
   */
  public static String getCommandNameStatic() {
    return sCommandName;
  }

  /**
   * Gets the SearchEngineRequest this command represents.
   */
  public SearchEngineRequest getSearchEngineRequest() {
    // Overrides the null returned by CustomizationItemCommand.
    return getSpecificSearchEngineRequest();
  }

  public LanguageLoad getSpecificSearchEngineRequest() {
    return mLanguageLoad;
  }
}
