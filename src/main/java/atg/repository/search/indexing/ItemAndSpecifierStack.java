package atg.repository.search.indexing;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.search.indexing.specifier.OutputItemSpecifier;

import java.util.ArrayList;

/**
 * Records the chain of parent items, each paired with its output specifier, while an item's
 * structure is walked. Index 0 is the oldest ancestor and the tail is the nearest parent.
 * mInDocument is a single flag: adding any document specifier sets it, and removing any document
 * specifier clears it.
 */
public class ItemAndSpecifierStack {
    //-----------------------------------------------------------------
    /** 
     * Class version string
     * 
     */
    public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/ItemAndSpecifierStack.java#4 $$Change: 1179550 $";
    
    
    //-----------------------------------------------------  
    /**
     *  Stack of {@link ItemAndSpecifier} entries, each associating a parent repository
     *  item and the specification of that parent's structure in an
     *  {@link IndexingOutputConfig}.  The oldest ancestor is at index 0.
     *
     */
     ArrayList mParents = new ArrayList();
     
     /**
      * Indicates if this stack of parents is in a document or not.
      */
     boolean mInDocument;
     //-----------------------------------------------------
     /**
      * Returns the number of ancestors that have
      * been recorded for the current item.
      * @return the number of ancestors
      */
     public int getAncestorCount() {
         return mParents.size();
     } // method: getAncestorCount()

     //-----------------------------------------------------
     /**
      * Returns true if this stack is in a document or not.
      * @return true if this stack is in a document.
      */
     public boolean isInDocument() {
         return mInDocument;
     }
     
     //-----------------------------------------------------
     /**
      * Returns the nth ancestor, where the argument -- <CODE>nthAncestor</CODE> --
      * specifies which ancestor to return.  <CODE>nthAncestor</CODE> is a
      * zero-based index, so 0 identifies the first (oldest) ancestor, 1 identifies
      * the second (oldest) etc.
      */
     public RepositoryItem getNthAncestor(int nthAncestor) {
         // The index must lie in [0, getAncestorCount()); anything else makes the list throw
         // IndexOutOfBoundsException.
         return ((ItemAndSpecifier)mParents.get(nthAncestor)).getItem();
     } // method: getNthAncestor()
    
    //-----------------------------------------------------
    /**
     * Returns the nth item and specifier, where the argument -- <CODE>nthAncestor</CODE> --
     * specifies which ancestor to return.  <CODE>nthAncestor</CODE> is a
     * zero-based index, so 0 identifies the first (oldest) ancestor, 1 identifies
     * the second (oldest) etc.
     */
    public ItemAndSpecifier getNthAncestorItemAndSpecifier(int nthAncestor) {
        return (ItemAndSpecifier)mParents.get(nthAncestor);
    } // method: getNthAncestorItemAndSpecifier()
    
     //-----------------------------------------------------
     /**
      * Returns the immediate parent for the current item.
      * @return the immediate (latest) parent
      */
     public RepositoryItem getParent() {
         // On an empty stack this asks for index -1, which throws IndexOutOfBoundsException.
         return getNthAncestor(getAncestorCount()-1);
     }
     //-----------------------------------------------------
     /**
      * Pushes the specified item and specifier onto the top (tail) of the
      * parent stack.
      */
     public void pushParent(RepositoryItem originalItem,
                            OutputItemSpecifier thisItemSpec ) {
         pushParent(new ItemAndSpecifier(originalItem, thisItemSpec));
     }
     
     //-----------------------------------------------------
     /**
      * Pushes the specified item and specifier onto the top (tail) of the
      * parent stack, marking the stack as in a document if the specifier
      * is a document.
      */
     public void pushParent(ItemAndSpecifier itemAndSpec) {
         mParents.add(itemAndSpec);
         if (itemAndSpec.getSpecifier().isDocument()) {
           mInDocument = true;
         }
     }
     
     //-----------------------------------------------------
     /**
      * Remove the latest parent from the top (tail) of the
      * ancestor list, returning the removed parent.
      */
     public ItemAndSpecifier popParent() {
         // Popping an empty stack reads index -1 and throws IndexOutOfBoundsException.
         int idxParent = getAncestorCount() - 1;
         ItemAndSpecifier itemAndSpecParent = (ItemAndSpecifier)mParents.get(idxParent);
         mParents.remove(idxParent);
         // The flag is cleared only when the removed entry is itself a document specifier.
         if (isInDocument() && itemAndSpecParent.getSpecifier().isDocument()) {
           mInDocument = false;
         }
         return itemAndSpecParent;
     } // method: popParent()
     
     //-----------------------------------------------------
     /**
      * Insert the specified item and specifier at the head
      * of the ancestor list, shifting the
      * previously stored items one position
      * toward the tail of the list.
      */
     void insertParentAtHead(RepositoryItem originalItem, OutputItemSpecifier thisItemSpec) {
         // This sets the flag under the same rule as pushParent: only when it is not already set
         // and the new specifier is a document.
         if (isInDocument() || thisItemSpec.isDocument() == false) {
            // do nothing
         } else {
             mInDocument = true;
         }
         // Inserting at index 0 shifts every stored entry up by one, so any ancestor index held by
         // a caller now points one entry older.
         mParents.add(0, new ItemAndSpecifier(originalItem, thisItemSpec));
     } // method: insertParentAtHead()
     
     //-----------------------------------------------------
     /**
      * Remove the parent from the head
      * of the ancestor list, returning the removed parent.
      */
     ItemAndSpecifier removeParentFromHead() {
         // Removing from an empty stack throws IndexOutOfBoundsException.
         int idxParent = 0;
         ItemAndSpecifier itemAndSpecParent = (ItemAndSpecifier)mParents.get(idxParent);
         mParents.remove(idxParent);
         if (isInDocument() && itemAndSpecParent.getSpecifier().isDocument()) {
           mInDocument = false;
         }
         return itemAndSpecParent;
     } // method: removeParentFromHead()

    
    //-----------------------------------------------------
    /**
     * Get the item in the item stack of the specified type
     * @param repositoryItemTypeName the item descriptor name representing the parent to return
     */
    public RepositoryItem getAncestorItemOfType(String repositoryItemTypeName) throws RepositoryException {
        // walk up the parent stack looking for the first item of the specified type and return that item
        int nextParentToCheck = getAncestorCount() - 1;
        ItemAndSpecifier parentItem = null;
        // The search goes from the nearest parent back to the oldest, so the closest match wins.
        // Null entries, specifiers and descriptor names are skipped. The result is null when
        // nothing matches or the stack is empty.
        while (nextParentToCheck >= 0) {
            parentItem = getNthAncestorItemAndSpecifier(nextParentToCheck);
            if (parentItem != null) {
                OutputItemSpecifier specifier = parentItem.getSpecifier();
                if (specifier != null) {
                    String descriptorName = specifier.getItemDescriptorName();
                    if (descriptorName != null) {
                        if (descriptorName.equals(repositoryItemTypeName)) {
                            return parentItem.getItem();
                        }
                    }
                }
            }
            nextParentToCheck = nextParentToCheck - 1;
        }
        return null; // not found
    } // method: getAncestorItemOfType()
    
    //-----------------------------------------------------
    public String toString() {
        StringBuffer strbuf = new StringBuffer(super.toString());
        strbuf.append("(");
        strbuf.append("parents=").append(mParents);
        strbuf.append(", inDocument=").append(isInDocument());
        strbuf.append(")");
        return strbuf.toString();
    } // method: toString()
    
    //-----------------------------------------------------
    public void copyFrom(ItemAndSpecifierStack itemAndSpecifierStack) {
        // The list is cleared before it is read, so passing this same stack empties it. Entries
        // are shared with the source, but the two lists stay separate.
        mParents.clear();
        mParents.addAll(itemAndSpecifierStack.mParents);
        mInDocument = itemAndSpecifierStack.mInDocument;
    } // method: copyFrom()
    
    /**
     * The list is emptied and mInDocument is reset to false.
     */
    public void clearParents() {
        mParents.clear();
        mInDocument = false;
    }
}
