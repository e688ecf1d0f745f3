package atg.repository.search.indexing;

/**
 * This interface defines the methods called directly and indirectly by
 * the Indexing operation and synchronizes those in the middle of an index
 * with those taking actions such as updates to repository items.
 *
 */
public interface IndexingSynchronization
{
   //---------------------------------------------
   /** class version string */
   public static String CLASS_VERSION =
     "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/IndexingSynchronization.java#3 $$Change: 1174377 $";

   //---------------------------------------------

  /**
   * This method is called during the indexing update operation and is 
   * called when Indexing framework has finished performing any necessary 
   * operation such as performing a query.
   * The method would perform any action necessary before the transaction
   * encapsulating the execution of the indexing framework ended. 
   *   
   * @param pContext the context in which this is called in
   * @throws IndexingException if an error occurs
   */
  public void afterSessionStart (Context pContext) throws IndexingException;

  /**
   * This method is called during the indexing updpate operation and is 
   * called when the indexing framework is refreshing the context with the new
   * items.
   * @param pContext The context in which this is called in
   * @throws IndexingException if an error occurs
   */
  public void beforeSessionEnd (Context pContext) throws IndexingException;
  
}
