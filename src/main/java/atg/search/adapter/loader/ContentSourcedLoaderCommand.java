package atg.search.adapter.loader;

import atg.search.adapter.content.ContentSourceReference;

/**
 * <p>
 * This interface is an extension of the LoaderCommand interface for commands
 * that carry a reference to their ContentSource.
 */
public interface ContentSourcedLoaderCommand
    extends
      LoaderCommand
{
  public static final String CLASS_VERSION =
      "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/loader/ContentSourcedLoaderCommand.java#3 $$Change: 1174377 $";
      
  // ---------------------------------------
  /**
   * The reference to the ContentSource of this command.
   */
  ContentSourceReference getContentSource();
  /**
   * Replaces the content source reference. Commands sent remotely must carry a serializable
   * reference.
   */
  void setContentSource(ContentSourceReference pContentSource);
}
