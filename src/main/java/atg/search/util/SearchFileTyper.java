package atg.search.util;

import atg.search.routing.command.indexing.DocType;

/**
 * Returns the search document type based on file name.
 *
 */
public interface SearchFileTyper {

    public final static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/"
            + "util/SearchFileTyper.java#3 $$Change: 1174377 $";

    /**
     * Interface fields are implicitly public, static and final. This one holds the default Nucleus
     * component path of the typer.
     */
    public static final String DEFAULT_SEARCH_FILE_TYPER_NUCLEUS_PATH = "/atg/searchadmin/util/SearchFileTyper";

    /**
     * Returns the document file type based on file name.
     * 
     * @param pFileName - file name
     * 
     * @return document type
     */
    public DocType getSearchDocumentType(String pFileName);
}
