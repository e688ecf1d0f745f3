package atg.repository.search.indexing;

import java.io.IOException;
import java.io.Writer;

/**
 * Similar to {@linkplain atg.repository.search.indexing.OutputDocumentContent OutputDocumentContent}, except
 * it requires a <code>Context</code> to do its work.
 */
interface ContextAwareOutputDocumentContent {

    public static final String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/ContextAwareOutputDocumentContent.java#3 $$Change: 1174377 $";
    
    /**
     * Writes output to pSumAttrsWriter, drawing on pContext. Writer failures surface as
     * IOException and XML writing failures as XMLWriterException.
     */
    public void writeContent(Writer pSumAttrsWriter, Context pContext) throws IOException, XMLWriterException;
}
