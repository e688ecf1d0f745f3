/*
 * Writes each submitted document, and each refinement configuration, to its own file under the
 * submitter's base directory, encoded in this session's character set (UTF-8 unless changed). A
 * document's file name is prefix plus base name plus suffix, where the base name comes from the
 * repository id, else the current URL, else a running counter. Unless overwriting is enabled, a
 * name that already exists is replaced by a numbered variant until a free one is found. The delete
 * methods write nothing to disk and only log and print a message. The counter mCount is shared by
 * document and refinement file names for the life of the session.
 */
package atg.repository.search.indexing.submitter;

import atg.nucleus.logging.ApplicationLogging;
import atg.repository.search.indexing.Context;
import atg.repository.search.indexing.DocumentSubmitterSession;
import atg.repository.search.indexing.IndexingException;
import atg.servlet.pagecompile.PageProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

/**
 * A session of storing submitted documents as files
 */
public class FileDocumentSubmitterSession
  implements DocumentSubmitterSession
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/submitter/FileDocumentSubmitterSession.java#3 $$Change: 1174377 $";

  /**
   * File settings are fetched from this submitter on every use rather than copied at construction.
   */
  FileDocumentSubmitter mSubmitter;
  /**
   * isLoggingDebug and logDebug forward to this object, so it must not be null.
   */
  protected ApplicationLogging mLogging;

  //---------------------------------------------------------------------------

  String mCharacterSet = "UTF-8";

  /**
   * characterSet property
   **/
  public void setCharacterSet(String pCharacterSet)
  {
    // Applies only to files opened after the change; an unknown charset name makes
    // OutputStreamWriter throw UnsupportedEncodingException, an IOException, which submitDocument
    // wraps as IndexingException.
    mCharacterSet = pCharacterSet;
  }

  /**
   * characterSet property
   **/
  public String getCharacterSet()
  {
    return mCharacterSet;
  } 

  //---------------------------------------------------------------------------

  /**
   * baseDirectory property
   **/
  public File getBaseDirectory()
  {
    return mSubmitter.getBaseDirectory();
  }

  //---------------------------------------------------------------------------
  
  /**
   * filePrefix property
   **/
  public String getFilePrefix()
  {
    return mSubmitter.getFilePrefix();
  }


  //---------------------------------------------------------------------------

  /**
   * fileSuffix property
   **/
  public String getFileSuffix()
  {
    return mSubmitter.getFileSuffix();
  }

  //---------------------------------------------------------------------------

  /**
   * nameByRepositoryId property
   **/
  public boolean isNameByRepositoryId()
  {
    return mSubmitter.isNameByRepositoryId();
  }
 
  //---------------------------------------------------------------------------

  /**
   * nameByUrl property
   **/
  public boolean isNameByUrl()
  {
    return mSubmitter.isNameByUrl();
  }

  //---------------------------------------------------------------------------

  /**
   * overwriteExistingFiles property
   **/
  public boolean isOverwriteExistingFiles()
  {
    return mSubmitter.isOverwriteExistingFiles();
  }


  //---------------------------------------------------------------------------


  /**
   * Construct the session
   */
  public FileDocumentSubmitterSession(FileDocumentSubmitter pSubmitter,
                                      ApplicationLogging pLogging)
  {
    mSubmitter = pSubmitter;
    mLogging = pLogging;
  }

  //---------------------------------------------------------------------------

  /**
   * Write the document to disk.
   */
  public synchronized void submitDocument(Context pContext, String pContent)
    throws IndexingException
  {
    if (isLoggingDebug())
    {
      logDebug("Submitting document " + pContext.getCurrentURL());
    }
 
    String strName;

    String strBaseName;

    // The repository id wins when both naming flags are set.
    if (isNameByRepositoryId())
    {
      strBaseName = PageProcessor.toJavaName(pContext.getDocumentRepositoryId());
    }
    else if (isNameByUrl())
    {
      strBaseName = PageProcessor.toJavaName(pContext.getCurrentURL());
    }
    else
    {
      // Post-increment means the first counter name is 0; with the default empty prefix and
      // ".xhtml" suffix that gives "0.xhtml".
      strBaseName = Integer.toString(mCount++);
    }

    strName = getFilePrefix() +
      strBaseName +
      getFileSuffix();

    File fileOut = new File(getBaseDirectory(), strName);

    // Local to this call, so numbered variants restart at 0 for every document.
    int count = 0;

    // Example with repository-id naming, id converted to "prod1", where prod1.xhtml and
    // prod1_0.xhtml exist: the loop tries prod1_0.xhtml, then prod1_1.xhtml, which is free. With
    // overwriting on, the loop never runs and the existing file is replaced.
    while ((!isOverwriteExistingFiles()) && fileOut.exists())
    {
      if (isNameByRepositoryId() || isNameByUrl())
      {
        strName = getFilePrefix() +
          strBaseName + "_" +
          count++ + 
          getFileSuffix();
      }
      else
      {
        // Counter names skip past files on disk using the shared counter: if 0.xhtml and 1.xhtml
        // exist, the first document takes 0 (mCount 1), then tries 1.xhtml (mCount 2), then writes
        // 2.xhtml, and the next document starts at 3.
        strName = getFilePrefix() +
          mCount++ +
          getFileSuffix();
      }
      
      fileOut = new File(getBaseDirectory(), strName);
    }

    OutputStream ostream = null;

    try
    {
      // FileOutputStream creates the file or truncates an existing one.
      ostream = new FileOutputStream(fileOut);

      Writer writeOut =
        new OutputStreamWriter(ostream, getCharacterSet());

      writeOut.write(pContent);

      // Closing the writer flushes its encoded buffer and closes the stream; closing the stream
      // again in finally has no further effect.
      writeOut.close();
    }
    catch (IOException e)
    {
      // The message names the repository id even when the file was named by URL or counter.
      throw new IndexingException("Problem writing repository item id: " +
                                  pContext.getDocumentRepositoryId(),
                                  e);
    }
    finally
    {
      if (ostream != null)
      {
        try
        {
          ostream.close();
        }
        catch (IOException e)
        {
          // An exception thrown here replaces any exception already propagating from the try
          // block.
          throw new IndexingException("Problem writing repository item id: " +
                                      pContext.getDocumentRepositoryId(),
                                      e);
        }
      }
    }
  }

  //---------------------------------------------------------------------------

  /**
   * Delete a document from the index by id and index.
   */
  public void deleteDocument(String pDocumentURL, String pIndexingHashString)
    throws IndexingException
  {
    if (isLoggingDebug())
    {
      logDebug("Deleting document: " + pDocumentURL +
               ", indexingHashString: " + pIndexingHashString);
    }
    
    // Printed to standard output whatever the debug setting; no file is removed.
    System.out.println("FileDocumentSubmitter.deleteDocument " + pDocumentURL + " not implemented");
  }

  //---------------------------------------------------------------------------

  /**
   * Delete a document from the index by property.
   */
  public void deleteDocumentByProperty(String pPropertyName, String pValue)
    throws IndexingException
  {
    if (isLoggingDebug())
    {
      logDebug("Deleting document by property " + pPropertyName + "=" + pValue);
    }

    // As with deleteDocument, only a message is printed; nothing on disk changes.
    System.out.println("FileDocumentSubmitter.deleteDocumentByProperty " +
                       pPropertyName + "=" + pValue +
                       " not implemented");
  }

  //---------------------------------------------------------------------------
  
  /**
   * Delete a document from the index by properties.
   */
  public void deleteDocumentByProperties(Map pMap) throws IndexingException
  {
    if (isLoggingDebug())
    {
      logDebug("Deleting document by properties " + pMap);
    }
    // Only a message is printed; the map is shown through its toString.
    System.out.println("FileDocumentSubmitter.deleteDocumentByProperties " +
                       pMap + 
                       " not implemented");
  }


  //---------------------------------------------------------------------------

  /**
   * Consult mLogging for isLoggingDebug();
   */
  public boolean isLoggingDebug()
    { return mLogging.isLoggingDebug(); }

  //---------------------------------------------------------------------------

  /**
   * Consult mLogging
   */
  public void logDebug(String pMessage)
    { mLogging.logDebug(pMessage); }

  //---------------------------------------------------------------------------
  int mCount;
  //---------------------------------------------------------------------------

  /**
   * Write a refinement config to disk.
   */
  public void submitRefinementConfig(String pRefinementXML)
    throws IndexingException
  {
    if (isLoggingDebug())
    {
      logDebug("Submitting refinedment config " + pRefinementXML);
    }

    // Uses the same counter as counter-named documents, so numbers interleave: after 0.xhtml the
    // next refinement file is refinementConfig1.xml. There is no existence check, so a file with
    // this name is overwritten.
    File fileOut = new File(getBaseDirectory(), "refinementConfig"  + mCount++ + ".xml");
    OutputStream ostream = null;

    try
    {
      ostream = new FileOutputStream(fileOut);

      Writer writeOut =
        new OutputStreamWriter(ostream, getCharacterSet());

      writeOut.write(pRefinementXML);

      // The same close pattern as submitDocument: the writer close flushes, and the finally close
      // covers a failure before this line.
      writeOut.close();
    }
    catch (IOException e)
    {
      // Unlike submitDocument, the message names the target file rather than a repository id.
      throw new IndexingException("Problem writing file " + fileOut,
                                  e);
    }
    finally
    {
      if (ostream != null)
      {
        try
        {
          ostream.close();
        }
        catch (IOException e)
        {
          throw new IndexingException("Problem writing file " + fileOut,
                                      e);
        }
      }
    }
  }

  //---------------------------------------------------------------------------

  /**
   * Delete a refinement configuration XML from the index.
   */
  public void deleteRefinementConfig(String pName)
   throws IndexingException
  {
    if (isLoggingDebug())
    {
      logDebug("Delete refinement config " + pName);
    }
    
    // Only a message is printed; no refinement file is deleted.
    System.out.println("FileDocumentSubmitter.deleteRefinementConfig " + pName + " not implemented");
  }
  //---------------------------------------------------------------------------

}
