package atg.repository.search.indexing;

import java.util.Map;

//--------------------------------------------------------------------------
/**
 * A session used to submit and delete documents and refinement configs.
 */  
public interface DocumentSubmitterSession
//--------------------------------------------------------------------------
{
    //-------------------------------------
    /** Class version string    */
    public static final String CLASS_VERSION = 
        "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/DocumentSubmitterSession.java#3 $$Change: 1174377 $";

    //-------------------------------------
    /**
     * Submits a document for searching. The document is submitted to a later stage within the
     * delivery/search cartridge intelligently to ensure 1 document per repository item is
     * submitted unless variant parameters are set.
     * 
     * @param pContext contains the extra context such as document attributes for a document to be submitted
     *                 as a result of this document being submitted
     * @param pDocumentExternalId the unique id of the document to submit.
     */
    public void submitDocument(Context pContext, String pDocumentExternalId) throws IndexingException;
    
    //-------------------------------------
    /**
     * Deletes the indicated document / repository item. This may not be the same phisical
     * document as the one passed if context parameters have been assigned.
     * 
     * @param pDocumentExternalId the unique id of the document to delete or repository item to delete.
     * @param pSubTypeItemDescriptorName the name of the repository item descriptor type to delete.
     *        If parameter is null or empty, or when deleting documents, value is ignored.
     */
    public void deleteDocument(String pDocumentExternalId, String pSubTypeItemDescriptorName) throws IndexingException;
    
    //-------------------------------------
    /**
     * Deletes documents for repository items that contain the specified
     * property name and value. This is useful when we are deleting
     * documents indirectly and reindexing all the parent documents that
     * refer to any deleted child item.
     * 
     * @param pPropertyName the name of the property containing the projected deleted value
     * @param pPropertyValue the deleted value located in the specified property
     */
    public void deleteDocumentByProperty(String pPropertyName, String pPropertyValue) throws IndexingException;
    
    //-------------------------------------
    /**
     * Deletes documents for repository items that contain the specified
     * property names and values. This is useful when we are deleting
     * documents indirectly and reindexing all the parent documents that
     * refer to any deleted child item.
     * 
     * @param pProperties a map from property name to property value of properties to search for
     *        when deleting the specified documents. The property name should be a string and 
     *        the property value may be any object.
     */
    public void deleteDocumentByProperties(Map pProperties) throws IndexingException;

    //-------------------------------------
    /**
     * Creates a new Refinement Config if required and places this on a pending submission list. 
     * When the submission session ends, the updated configs will be submitted.
     * @param pConfigName the name of the config to submit
     * @throws IndexingException thrown if updating the config failed
     */
    public void submitRefinementConfig(String pConfigName) throws IndexingException;
    
    //-------------------------------------
    /** 
     * Deletes the specified Refinement Config if required and places the config name
     * on a pending deletion list. When the submission session ends, the configs will be deleted.
     * @param pConfigName the name of the config to delete.
     * @throws IndexingException thrown if updating the config failed
     */
    public void deleteRefinementConfig(String pConfigName) throws IndexingException;
        
    //-------------------------------------
    //--------------------------------------------------------------------------
}   // End of interface
