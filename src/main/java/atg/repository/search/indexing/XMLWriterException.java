/*
 * Checked exception that XMLWriter throws when its calls break tag order, such as writing
 * attributes outside an open tag or closing a tag when none is open.
 */
package atg.repository.search.indexing;

/** This exception is thrown by an XMLWriter */
public class XMLWriterException
	extends Exception {

	public static String CLASS_VERSION =
		"$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/XMLWriterException.java#3 $$Change: 1174377 $";

	///////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS

	public XMLWriterException(String pMessage) {
		super(pMessage);
	}

	/**
	 * XMLWriter.writeCloseTag uses this form to keep the EmptyStackException from popping an empty
	 * tag stack as the cause.
	 */
	public XMLWriterException(String pMessage, Throwable pCause) {
		super(pMessage, pCause);
	}

	public XMLWriterException(Throwable pCause) {
		super(pCause);
	}

	///////////////////////////////////////////////////////////////////////////

} //-- class XMLWriterException
