/*
 * Records each submit and delete call of an indexing session as an action object in one ordered
 * list, so test code can fetch and validate the actions later. Each session method wraps its
 * arguments in the matching action class and appends it; nothing is sent anywhere.
 * getActionsByType filters the recorded list by exact class while holding the list's lock.
 */
package atg.repository.search.indexing.submitter;

import atg.repository.search.indexing.Context;
import atg.repository.search.indexing.DocumentSubmitterSession;
import atg.repository.search.indexing.submitter.actions.DeleteDocumentAction;
import atg.repository.search.indexing.submitter.actions.DeleteDocumentByPropertiesAction;
import atg.repository.search.indexing.submitter.actions.DeleteDocumentByPropertyAction;
import atg.repository.search.indexing.submitter.actions.DeleteRefinementConfigAction;
import atg.repository.search.indexing.submitter.actions.SubmitDocumentAction;
import atg.repository.search.indexing.submitter.actions.SubmitRefinementConfigAction;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 *  In memory representation of DocumentSubmitterSession, used for
 * validation of index generation. 
 */
public class RAMDocumentSubmitterSession implements DocumentSubmitterSession 
{
  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/submitter/RAMDocumentSubmitterSession.java#4 $$Change: 1179550 $";
  
  // ---
  // Initialize.   
  // --------------------------------------------------------------------------

  private List mSessionActions = 
    Collections.synchronizedList(new LinkedList());
  /**
   * Holds the mode given to the constructor, kept only so getMode can return it.
   */
  private String mMode;

  //---------------------------------------------------------------------------

  public RAMDocumentSubmitterSession (String pMode)
  {
    mMode = pMode;
  }

  //---------------------------------------------------------------------------

  public String getMode ()
  {
    return mMode;
  }
  
  //---------------------------------------------------------------------------

  public List getActions ()
  {
    // The synchronized list itself is returned. Single adds are atomic, but iteration is not, so
    // code that iterates the list must lock it, as getActionsByType does.
    return mSessionActions;
  }

  //---------------------------------------------------------------------------

  public List getActionsByType (Class[] pActionTypes)
  {
    // Get all the actions and filter them for the requested type.  
    List result = new LinkedList();
    List actions = getActions();
    // Locking the list keeps concurrent adds from the session methods out while the iterator runs,
    // which would otherwise risk a ConcurrentModificationException.
    synchronized (actions) {
      for (Iterator aa = actions.iterator(); aa.hasNext();){
        Object action = aa.next();
        boolean found = false;
        for (int ii=0; !found && ii<pActionTypes.length; ii++){
          // Classes are compared with ==, so subclasses of a requested type are not matched. The
          // found flag stops the type loop at the first match, so an action is added at most once
          // even if a type is listed twice. For example, with {SubmitDocumentAction,
          // DeleteDocumentAction}, a DeleteDocumentAction is kept on the second comparison.
          if (action.getClass() == pActionTypes[ii]){
            result.add(action);
            found = true;
          }
        }
      }
    }

  // The result keeps recording order; an empty type array gives an empty list.
  return result;
  }
  
  //---------------------------------------------------------------------------

  public List getActionsByType (Class pActionType)
  {
    // Wraps the single type in a one-element array so both overloads share one filtering loop.
    return getActionsByType(new Class[]{pActionType});
  }
  
  // ---
  // DocumentSubmitterSession interface impl.   
  // --------------------------------------------------------------------------

  public void submitDocument (Context pContext, String pContent)
  {
    // Append a action to be harvested later.  
    getActions().add( new SubmitDocumentAction(pContext, pContent));   
  }

  //---------------------------------------------------------------------------

  public void deleteDocument (String pDocumentURL, String pIndexingHashString){
    getActions().add( new DeleteDocumentAction(pDocumentURL, pIndexingHashString));
  }  

  //---------------------------------------------------------------------------

  public void deleteDocumentByProperty (String pPropertyName, String pValue)
  {
    getActions().add( new DeleteDocumentByPropertyAction(pPropertyName, pValue));
  }

  //---------------------------------------------------------------------------

  public void deleteDocumentByProperties (Map pProperties)
  {
    getActions().add( new DeleteDocumentByPropertiesAction(pProperties));
  }


  //---------------------------------------------------------------------------

  public void submitRefinementConfig (String pRefinementXML)
  {
    getActions().add( new SubmitRefinementConfigAction(pRefinementXML));
  }

  //---------------------------------------------------------------------------

  public void deleteRefinementConfig (String pName)
  {
    getActions().add( new DeleteRefinementConfigAction(pName));
  }
}
