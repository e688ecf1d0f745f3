package atg.repository.search.indexing;

import atg.core.util.ResourceUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.repository.RepositoryException;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

import javax.transaction.TransactionManager;

/**
 * Runs a unit of work inside a transaction begun through TransactionDemarcation.
 */
public class TransactionUtil
{  
  public static String CLASS_VERSION="$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/TransactionUtil.java#3 $$Change: 1174377 $";

    
  // Internationalization support
  static final String MY_RESOURCE_NAME = "atg.repository.search.indexing.Resources";
  /**
   * The bundle is loaded when the class is first used, with the licensed default locale. A missing
   * bundle makes class initialization fail.
   */
  static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());


  /**
   * A TransactionAction. This class if you want to execute
   * some code under Transaction.
   *
   */
  public static abstract class IndexingTransactionAction
  {
    protected int getTransactionBeginAttribute()
    {
      // Subclasses override this to begin the transaction with a different attribute.
      return TransactionDemarcation.REQUIRES_NEW;
    }

    /**
     * To use this you simply need to override this method and put your code
     * you want to run under Transaction. If all went well doInTransaction should
     * complete, if you get a problem throw an exception.
     */
    protected abstract Object doInTransaction()
      throws IndexingException, RepositoryException;


    /**
     * This method will do the actual transaction demarcation and will call 
     * your implementation of <code>doInTransaction()</code>.  
     */
    public Object doWithTransaction(TransactionManager pTM)
      throws IndexingException 
    {
      boolean bCompleted = false;
      TransactionDemarcation td = new TransactionDemarcation();
      Object objResult = null;
        
      try 
        {
          try
            {
              td.begin(pTM, getTransactionBeginAttribute());
              try 
                {
                  objResult  = doInTransaction();
                  // Set only after doInTransaction() returns normally, so any checked or unchecked
                  // exception leaves it false.
                  bCompleted = true;
                  return objResult;
                }
              catch (RepositoryException e) 
                {
                  // An IndexingException from the work passes through unchanged; only
                  // RepositoryException is wrapped.
                  throw new IndexingException(e);
                }
            } 
          catch (TransactionDemarcationException tde)
            {
              throw new IndexingException(ResourceUtils.getMsgResource("transactionBeginFailed", 
                                                                       MY_RESOURCE_NAME, 
                                                                       sResourceBundle),tde);
            }
        }
      finally 
        {
          try
            {
              // Passes true only when this demarcation created the transaction and the work did
              // not complete.
              td.end(td.isTransactionCreated() && !bCompleted);
            }
          catch (TransactionDemarcationException tde) 
            {
              // If bCompleted is true, this means doInTransaction() has already
              // been executed and therefore we want to notify the failure,
              // else, an exception has been thrown from doWithTransaction()
              // and therefore we don't really care.
              if (bCompleted) 
                {
                  // Because this is thrown from finally, it replaces the result of a completed
                  // doInTransaction(). The caller gets the exception instead of the value.
                  throw new IndexingException(ResourceUtils.getMsgResource("transactionEndFailed", 
                                                                                 MY_RESOURCE_NAME, 
                                                                                 sResourceBundle), tde);
                }
            }
        } // finally 
    } // doWithTransaction

  }

}
