/*
 * Keeps the settings for writing indexed documents to files (base directory, file prefix and
 * suffix, naming mode and overwrite flag) and creates a FileDocumentSubmitterSession that does the
 * writing. beginSession checks the base directory before any session exists. The session reads
 * these settings through its submitter on each call rather than copying them, so a change made
 * here also affects sessions that are already open. endSession and cancelSession only log at debug
 * level, because each document file is written and closed as it is submitted.
 */
package atg.repository.search.indexing.submitter;

import atg.nucleus.GenericService;
import atg.repository.search.indexing.DocumentSubmitter;
import atg.repository.search.indexing.DocumentSubmitterSession;
import atg.repository.search.indexing.IndexingException;

import java.io.File;

/**
 * A DocumentSubmitter that stores the documents as files.
 *
 */
public class FileDocumentSubmitter extends GenericService
  implements DocumentSubmitter
{
    /**
     * CLASS_VERSION
     **/
  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/submitter/FileDocumentSubmitter.java#3 $$Change: 1174377 $";



  //---------------------------------------------------------------------------

  File mBaseDirectory;

  /**
   * baseDirectory property
   **/
  public void setBaseDirectory(File pBaseDirectory)
    { mBaseDirectory = pBaseDirectory; }

  /**
   * baseDirectory property
   **/
  public File getBaseDirectory()
    { return mBaseDirectory; }




  //---------------------------------------------------------------------------
  String mFileSuffix = ".xhtml";
  
  /**
   * fileSuffix property
   **/
  public void setFileSuffix(String pFileSuffix)
    { mFileSuffix = pFileSuffix; }

  /**
   * fileSuffix property
   **/
  public String getFileSuffix()
    { return mFileSuffix; }




  //---------------------------------------------------------------------------

  String mFilePrefix = "";
  
  /**
   * filePrefix property
   **/
  public void setFilePrefix(String pFilePrefix)
    { mFilePrefix = pFilePrefix; }

  /**
   * filePrefix property
   **/
  public String getFilePrefix()
    { return mFilePrefix; }


  //---------------------------------------------------------------------------

  boolean mNameByRepositoryId;
  
  /**
   * nameByRepositoryId property
   **/
  public void setNameByRepositoryId(boolean pNameByRepositoryId)
    { mNameByRepositoryId = pNameByRepositoryId; }

  /**
   * nameByRepositoryId property
   **/
  public boolean isNameByRepositoryId()
    { return mNameByRepositoryId; }


  //---------------------------------------------------------------------------

  boolean mNameByUrl;
  
  /**
   * nameByUrl property
   **/
  public void setNameByUrl(boolean pNameByUrl)
    { mNameByUrl = pNameByUrl; }

  /**
   * nameByUrl property
   **/
  public boolean isNameByUrl()
    { return mNameByUrl; }

  //---------------------------------------------------------------------------

  boolean mOverwriteExistingFiles;

  /**
   * overwriteExistingFiles property
   **/
  public void setOverwriteExistingFiles(boolean pOverwriteExistingFiles)
    { mOverwriteExistingFiles = pOverwriteExistingFiles; }

  /**
   * overwriteExistingFiles property
   **/
  public boolean isOverwriteExistingFiles()
    { return mOverwriteExistingFiles; }


  //---------------------------------------------------------------------------


  /**
   * Begin a session of file writing to the directory.
   */
  public DocumentSubmitterSession beginSession(String pIndexingMode) throws IndexingException
  {
    // Without this check, java.io.File would treat a null parent as absent and resolve document
    // files against the working directory instead.
    if (getBaseDirectory() == null)
    {
      throw new IndexingException("baseDirectory not set.");
    }
    
    // Only existence is tested here; whether files can actually be written shows up per document,
    // where an IOException is wrapped in an IndexingException.
    if (!getBaseDirectory().exists())
    {
      throw new IndexingException("baseDirectory '" + getBaseDirectory() + "' does not exist.");
    }
    
    if (isLoggingDebug())
    {
      logDebug("beginning session in mode " + pIndexingMode);
    }
    // This component is passed twice: once as the source of file settings and once as the
    // ApplicationLogging, so the session's debug output follows this component's logging flags.
    return new FileDocumentSubmitterSession(this, this);
  }

  /**
   * End the session.
   */
  public void endSession(DocumentSubmitterSession pSubmitterSession) throws IndexingException
  {
    // Nothing is flushed or closed here, since each file is already complete when submitDocument
    // returns.
    if (isLoggingDebug())
    {
      logDebug("Ending session: " + pSubmitterSession);
    }

  }

  /**
   * Cancel the session.
   */
  public void cancelSession(DocumentSubmitterSession pSubmitterSession) throws IndexingException
  {
    if (isLoggingDebug())
    {
      logDebug("Canceling session: " + pSubmitterSession);
    }
  }
}
