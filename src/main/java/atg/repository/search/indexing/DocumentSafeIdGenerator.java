package atg.repository.search.indexing;

import atg.core.util.StringUtils;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.util.Map;

// -----------------------------------------

/**
 * This class is a reasonably safe ID generator tool that can be used to build a safe
 * document ID from an item descriptor name and a repository ID. The problem
 * this tool solves is that property values from an item must be used to
 * determine if a document should be submitted or deleted for the specific item.
 * To address this we create an ID that can be reconstructed again using the
 * item data (e.g. a repository item ID or a context parameter).
 */
public class          DocumentSafeIdGenerator
  implements            DocumentIdGenerator,
                        SafeEscaper.VariantParamIgnoring
// -----------------------------------------
{
    //-------------------------------------
    // class members
    //-------------------------------------
    protected static final String  CLASS_VERSION =
        "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/DocumentSafeIdGenerator.java#4 $$Change: 1179550 $";


    //-------------------------------------
    // properties
    //-------------------------------------

    //---------------------------
    /** Property: idTypeToPrefixMap
     *  This is an optional mapping to map the item name to some other value
     */
    private Map<String,String>  mIdTypeToPrefixMap;

    /** @param pIdTypeToPrefixMap Set a mapping for item names to document ID prefix strings */
    public void             setIdTypeToPrefixMap(Map<String,String> pIdTypeToPrefixMap) { mIdTypeToPrefixMap = pIdTypeToPrefixMap; }
    /** @return Retrieves the mapping for item names to document ID prefix strings */
    public Map<String,String>
                            getIdTypeToPrefixMap(){ return mIdTypeToPrefixMap; }

    //---------------------------
    /** Property: typeSuffix
     *  This is the optional single string suffix that is added after
     *  the document ID type prefix, but before the rest of the document ID.
     *  The suffix is just a single separator character by default.
     */
    private String          mTypeSuffix = "-";

    /** @param pTypeSuffix Set the suffix used to separate the type prefix from the rest of the document ID */
    public void             setTypeSuffix(String pTypeSuffix) { mTypeSuffix = pTypeSuffix; }
    /** @return Retrieve the suffix used to separate the type prefix from the rest of the document ID */
    public String           getTypeSuffix() { return mTypeSuffix; }

    //---------------------------
    /** Property: variantParamKeysToIgnore
     *  This is a list of document variant parameters that should not be
     *  included when the document ID is generated. Normally, document variant
     *  parameters are encoded in the document ID so that different versions
     *  of a document can be created for the same item. This property allows
     *  variant params to be ignored.
     */
    private String[]        mVariantParamKeysToIgnore;

    /** @param pVariantParamKeysToIgnore Set the variant parameter keys to leave out of the document ID */
    public void             setVariantParamKeysToIgnore(String[] pVariantParamKeysToIgnore) { mVariantParamKeysToIgnore = pVariantParamKeysToIgnore; }
    /** @return Retrieves the variant parameter keys to leave out of the document ID */
    public String[]         getVariantParamKeysToIgnore(){ return mVariantParamKeysToIgnore; }

    //---------------------------
    /** safeEscaper tool */
    private SafeEscaper   mSafeEscaper = createSafeEscaper();

    /**
     *  Get the safe escaper tool that is used to generate the ID strings.
     *  @return the safeEscaper
     */
    public SafeEscaper      getSafeEscaper() {
        return mSafeEscaper;
    }

    /**
     *  This is used to create the SafeEscaper. It may be overridden to
     *  create a implementation specific version of SafeEscaper.
     *  @return a SafeEscaper object
     */
    protected SafeEscaper   createSafeEscaper() {
        return new SafeEscaper();
    }

    //-------------------------------------
    /* (non-Javadoc)
     * @see atg.repository.search.indexing.DocumentIdGenerator#generateDocumentId(Context, atg.repository.RepositoryItem)
     */
    @Override
    public String           generateDocumentId(
                                Context         pContext,
                                RepositoryItem  pItem) {

        String  strIdType;
        try {
            // Looking up the descriptor can throw RepositoryException. A null name is then turned
            // into the "unknown" placeholder below.
            strIdType = pItem.getItemDescriptor().getItemDescriptorName();
        } catch ( RepositoryException exc ) {
            // Generate a blank item type if we cant get one
            strIdType = null;
        }
        // Both public overloads end up here, so an ID built from a live item and one built from a
        // change event agree when the ID and type agree. The repository ID must not be null,
        // because the builder sizes its buffer from its length.
        return generateDocumentId( pContext, pItem.getRepositoryId(), strIdType );

    }   // end of generateDocumentId()

    //-------------------------------------
    /* (non-Javadoc)
     * @see atg.repository.search.indexing.DocumentIdGenerator#generateDocumentId(Context, ConfigRepositoryItemChanged)
     */
    @Override
    public String generateDocumentId(
            Context                   pContext,
            ConfigRepositoryItemChanged pItem) {

        return generateDocumentId(
                    pContext,
                    pItem.getRepositoryId(),
                    pItem.getSubTypeItemDescriptorName() );

    }   // end of generateDocumentId()

    //-------------------------------------
    // bean method
    // Generate an ID from a string query etc...
    private String  generateDocumentId(
                        Context pContext,
                        String  pItemId,
                        String  pDescriptorName ) {

        // Its hard to estimate the null char expansion for a given string.
        // but generally not _that_ different that the original ID
        StringBuilder   strbuf = new StringBuilder( pItemId.length() + 20);
        String          strTypePrefix = pDescriptorName;

        // If type prefix is blank, use a placeholder type name.
        if ( StringUtils.isBlank( strTypePrefix ) ) {
            // A null, empty or whitespace-only name becomes "unknown". This happens before the map
            // lookup, so the map can rename "unknown" as well.
            strTypePrefix = "unknown";
        }

        // We allow the replacement of the item descriptor name with any other string
        if ( getIdTypeToPrefixMap() != null ) {
            // The lookup key is the name after the placeholder step. A name with no entry in the
            // map is kept as it is.
            String  strReplacement =
                        getIdTypeToPrefixMap().get(strTypePrefix);
            if ( strReplacement != null ) {
                strTypePrefix = strReplacement;
            }
        }

        // Use the SafeEscaper to throw in the rest of the string
        SafeEscaper escaper = getSafeEscaper();

        // This theoretically should add enough escape mechanisims to make
        // the string unique and safe.
        escaper.appendSafeString( strbuf, strTypePrefix);
        // A null suffix runs the type and the ID together with no separator. The default suffix is
        // "-".
        if ( getTypeSuffix() != null ) {
            strbuf.append( getTypeSuffix() );
        }
        // The order is prefix, suffix, ID, then variant params. Reordering changes every generated
        // ID, and stored documents would no longer match. For example, type "product" and ID "p1"
        // give "product-p1" before any escaping and variant params.
        escaper.appendSafeString( strbuf, pItemId);
        // This object is passed so the escaper can ask shouldIgnoreVariantParam which params to
        // leave out.
        escaper.addCurrentVariantParams(pContext, this, strbuf);

        return strbuf.toString();

    }   // end of generateDocumentId()

    //-----------------------------------
    /**
     * Returns true if the string is contained in the list of strings.
     *
     * @param pStrings  String array to search. May be null.
     * @param pTargetString The string being searched for.
     * @return True if the string is in the list, false if it is not, or if the
     *         array of strings passed to be searched was null.
     */
    protected boolean containsString(String[] pStrings, String pTargetString)
    {
        // A null array means nothing is ignored, so the method returns false.
        if (pStrings!=null) {
            for (int i=0,sz=pStrings.length;i<sz;i++) {
                String strParam=pStrings[i];
                // The match is exact and case-sensitive. A null element in the array throws
                // NullPointerException here.
                if (strParam.equals(pTargetString)) {
                    return true;
                }
            }
        }
        return false;
    }

    //-------------------------------------
    /**
     * Determines whether the named variant parameter should be
     * left out of the generated document ID. Normally, a document
     * ID will encode the variant parameters so that different versions
     * of a targetted document may be created.
     *
     * @return true if this variant parameter should be ignored for this submitter config
     */
    @Override
    public boolean shouldIgnoreVariantParam(String pParamName) {
        // Only keys listed in variantParamKeysToIgnore are left out. All other variant params stay
        // in the ID, so each variant keeps its own document.
        return containsString( getVariantParamKeysToIgnore(), pParamName );
    }

    //-------------------------------------
}  // End of class
