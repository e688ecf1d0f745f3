package atg.search.adapter.customization;

import atg.beans.LocalePropertyEditorManager;

import java.beans.PropertyEditorManager;

/**
 * Non-standard enum (based on int 'ord' value) to represent customization type
 */

public class CustomizationType extends atg.core.util.Enum {

    //-------------------------------------
    /** Class version string **/
    public static final String CLASS_VERSION =
        "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/customization/CustomizationType.java#3 $$Change: 1174377 $";


    //-------------------------------------
    // members
    private boolean mPre;


    //-------------------------------------
    // constructors
    /**
     * Constructs a CustomizationType enum member.
     */
    private CustomizationType (String pTypeString, int pTypeValue, boolean pPre) {
        super (pTypeString,pTypeValue);
	mPre = pPre;
    }


    //-------------------------------------
    // static members
    /** Constant representing language configuration method type */
    public static final CustomizationType LANGUAGE_CONFIGURATION = 
	new CustomizationType ("Language Configuration", 0,true);

    public static final CustomizationType PREFERRED_ANSWERS = 
	new CustomizationType ("Preferred Answers", 1,false);

    public static final CustomizationType QUERY_RULES = 
	new CustomizationType ("Query Rules",2,false);

    public static final CustomizationType REFINEMENT_CONFIGURATION = 
	new CustomizationType ("Refinement Configuration", 3,false);

    /** Constant representing term weight method type */
    public static final CustomizationType TERM_WEIGHTS = 
	new CustomizationType ("Term Weights", 4,true);

    /** Constant representing dictionary method type */
    public static final CustomizationType DICTIONARY = 
	new CustomizationType ("Dictionary", 5,true);

    public static final CustomizationType TOPIC_SET = 
	new CustomizationType ("Topic Set", 7,false);

    /** Constant representing auxiliary data method type */
    public static final CustomizationType AUXILIARY_DATA = 
	new CustomizationType ("Auxiliary Data", 8,false);


    public static final CustomizationType RANK_CONFIG =
        new CustomizationType ("Rank Config", 9,false);

    public static final CustomizationType PROJECT_TEXT_PROCESSING_OPTIONS =
	new CustomizationType("Project Text Processing Options",10,true);
    
    public static final CustomizationType CONTENT_SET_TEXT_PROCESSING_OPTIONS =
	new CustomizationType("Content Set Text Processing Options",11,true);

    public static final CustomizationType SITES_CONFIG = new CustomizationType("Site Associations", 12,true);
    
    /** Register the Enum class property editor */
    static {
        PropertyEditorManager.registerEditor
            (CustomizationType.class, PropertyTypeEditor.class);
        LocalePropertyEditorManager.registerEditor
            (CustomizationType.class, LocalePropertyTypeEditor.class);
    }


    //-------------------------------------
    /**
     * Enum property editor
     */
    public static class PropertyTypeEditor extends EnumEditor {
	
	/** Class version string */
	public static final String CLASS_VERSION =
	    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/customization/CustomizationType.java#3 $$Change: 1174377 $";

	/**
	 * Returns the class of object for which this property editor operates (CustomizationType class)
	 */
	public Class getEnumClass () { return (CustomizationType.class); }
    }

    public int getIntValue() {
	return (getOrdinal());
    }

    public boolean isPre() {
        return mPre;
    }


    //-------------------------------------
    /**
     * Enum property editor for a particular locale
     */
    public static class LocalePropertyTypeEditor extends LocaleEnumEditor {

	/** Class version string */
	public static final String CLASS_VERSION =
	    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/customization/CustomizationType.java#3 $$Change: 1174377 $";

	/**
	 * Returns the class of object for which this property editor operates (CustomizationType class)
	 */
	public Class getEnumClass () { return (CustomizationType.class); }
    }


    //-------------------------------------
    /** Looks up the CustomizationType object based on passed String */
    public static CustomizationType getEnumFromString(String pString) {
	if (pString == null)
	    return (null);
	return ((CustomizationType) TOPIC_SET.lookup(pString));
    }


    //-------------------------------------
    /** Looks up the CustomizationType object based on passed ordinal */
    public static CustomizationType getEnumFromInt(int pOrdinal) {
	return ((CustomizationType) TOPIC_SET.lookup(pOrdinal));
    }

}   // of class CustomizationType
