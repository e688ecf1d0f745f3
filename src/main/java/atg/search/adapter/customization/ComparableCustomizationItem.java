package atg.search.adapter.customization;

import atg.search.adapter.loader.command.CustomizationItemCommand;

/**
 * A comparable customization item can check to see if a command has
 * changed from the time in which it was last loaded.
 **/
public interface ComparableCustomizationItem extends CustomizationItem {

  /**
   * The result's equals, totallyNew and per-language-property map are what
   * CompareCustomCommandResult.mergeResults combines when several results must be folded together.
   */
  public static final String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/customization/ComparableCustomizationItem.java#3 $$Change: 1174377 $";

  /**
   * Check the given command and see if it is different from what was
   * loaded last from the original source (project id).
   **/
  CompareCustomCommandResult checkCommandChanged(CustomizationItemCommand command);

}
