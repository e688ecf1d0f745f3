package atg.repository.search.indexing;

import atg.core.util.StringUtils;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.EmptyStackException;
import java.util.Stack;

/** A utility class that creates a stream which contains XML data */
public class XMLWriter {

	public static String CLASS_VERSION =
		"$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/XMLWriter.java#3 $$Change: 1174377 $";

	///////////////////////////////////////////////////////////////////////////
	// CONSTANTS

	/* XML declaration with encoding */
	private final static String XML_DECLARATION = 
    "<?xml version=\"{0}\" encoding=\"{1}\" standalone=\"{2}\"?>";
  /**
   * Built on first use and then reused for every writer, so the pattern is parsed only once.
   */
  private static MessageFormat sXMLDeclarationFormat = null;

	///////////////////////////////////////////////////////////////////////////
	// CONSTANTS

	/* Default version */
	protected static final String DEFAULT_XML_VERSION = "1.0";
	/* Default encoding */
	protected static final String DEFAULT_ENCODING = "UTF-8";

	///////////////////////////////////////////////////////////////////////////
	// MEMBER VARIABLES


	/* Whether we've written the XML declaration or not */
	private boolean mWroteDeclaration = false;
	/* Whether content should be pretty printed */
	private boolean mPrettyPrint = false;
	/* Stack keeping track of the last opened tag */
	private Stack mTagStack;
	/* Whether we're in the middle of an opened tag or not */
	private boolean mIsInTag = false;

	/* Whether we're standalone or not */
	private boolean mStandalone = false;
	/* The version we'll write out */
	private String mXMLVersion = DEFAULT_XML_VERSION;
	/* The encoding we'll write out */
	private String mEncoding = DEFAULT_ENCODING;

	/* The writer we'll use for output */
	private Writer mWriter;
  
	/* Used to write out tabs */
	private static String[] sIndentArray = createIndentationArray(10, "  ");

	///////////////////////////////////////////////////////////////////////////
	// CONSTRUCTOR

	/** Create a new blank XML writer */
	public XMLWriter() {
		// Starts with an empty tag stack, so the first tag is written at depth 0 with no
		// indentation.
		reset();
	}

	/** Reset this XML writer for reuse */
	public void reset() {
		// Only the declaration flag and tag stack are cleared; the writer, pretty printing,
		// version, encoding and standalone settings are kept.
		mWroteDeclaration = false;
		mTagStack = new Stack();
	}

	///////////////////////////////////////////////////////////////////////////
	// ACCESSORS

	/** Set the writer we'll be outputting with */
	public void setWriter(Writer pWriter) {
		mWriter = pWriter;
	}

	/** Return the writer we'll be outputting with */
	public Writer getWriter() {
		return mWriter;
	}

	/** Return the declaration version of the XML we are using */
	public String getXMLVersion() {
		return mXMLVersion;
	}

	/** Set the declaration version of the XML we are using */
	public void setXMLVersion(String pVersion) {
		mXMLVersion = pVersion;
	}


	/** Return the name of the current tag we are inside of */
	public String getCurrentTagName() {
		// Null unless a start tag is still open for attributes, so this is null after writeOpenTag
		// even though that element is open.
		String name = null;
		if(isInTag()) {
			name = (String) getTagStack().peek();
		}

		return name;
	}

	/** Return the encoding that we'll say we are using and that we're using */
	protected String getEncoding() {
		// The encoding is only written into the declaration; the Writer's actual character
		// encoding is not changed here.
		return mEncoding;
	}

	/** Set the encoding that we're using */
	protected void setEncoding(String pEncoding) {
		mEncoding = pEncoding;
	}

	/** 
	 * Return the status to use in the xml declaration stating whether
	 * the XML is dependent on any other files for information or not 
	 */
	public boolean isStandalone() {
		return mStandalone;
	}

	/** 
	 * Set whether the XML is dependent on any other files for information
	 * or not 
	 */
	public void setStandalone(boolean pStandalone) {
		mStandalone = pStandalone;
	}

	/** Return whether we're in the middle of a tag or not */
	public boolean isInTag() {
		return mIsInTag;
	}

	/** 
	 * Return whether we're not in the middle of a tag but have tags open.
	 * This is useful when checking whether it's ok to write CData or not
	 */
	public boolean isInElement() {
		// True once a start tag is finished with '>' and its element has not been closed yet.
		return !isInTag() && getTagStack().size() > 0;
	}

	/** Return whether to pretty print the output or not */
	public boolean isPrettyPrint() {
		return mPrettyPrint;
	}

	/** Set whether to pretty print the output or not */
	public void setPrettyPrint(boolean pPrettyPrint) {
		mPrettyPrint = pPrettyPrint;
	}

	///////////////////////////////////////////////////////////////////////////
	// WRITING XML

	/** 
	 * Write the XML declaration for this document with the current 
	 * settings for XML version and encoding, as well as whether this is a 
	 * standalone document or not.
	 * The stream is written now, and more attributes settings will have no
	 * affect.
	 */
	public void writeXMLDeclaration()
		throws IOException {

    if(sXMLDeclarationFormat == null){
      sXMLDeclarationFormat = new MessageFormat(XML_DECLARATION);
    }

		// With the defaults this produces <?xml version="1.0" encoding="UTF-8" standalone="no"?>
		// followed by a blank line.
		String standalone = isStandalone() ? "yes" : "no";
    Object[] args = new Object[]{
        getXMLVersion(),
        getEncoding(),
        standalone
    };
    
    getWriter().write(sXMLDeclarationFormat.format(args));

		getWriter().write("\n");
		getWriter().write("\n");

		// Settings changed after this point do not rewrite the declaration already sent to the
		// stream.
		mWroteDeclaration = true;
	}

	/** 
	 * Write an attribute for the tag we are currently opening.
	 * @throws XMLWriterException When attribute not inside of open tag
	 */
	public void writeTagAttribute(String pAttributeName, String pAttributeValue) 
		throws XMLWriterException, IOException {
		
		// Attributes are only valid between writeOpenTagOpen and writeOpenTagClose.
		if(!isInTag())
			throw new XMLWriterException("Can't write tag attributes, no current tag");
		
		if(StringUtils.isEmpty(pAttributeValue))
			throw new XMLWriterException("For tag: " + getCurrentTagName() + " attribute name: " +
				pAttributeName + " has an empty value");

		Writer writer = getWriter();

		writer.write(" ");
		// The attribute name is written as given; only the value is escaped.
		writer.write(pAttributeName);
		writer.write("=\"");
		// Double quotes in the value become &quot;, so they cannot end the quoted value early.
		writeEscapedXML(pAttributeValue);
		writer.write("\"");
	}

	/** 
	 * Write the specified attribute if and only if the value is not empty
	 */
	public void writeTagAttributeCond(String pAttributeName, String pAttributeValue) 
		throws XMLWriterException, IOException {

		if(!StringUtils.isEmpty(pAttributeValue)) {
			writeTagAttribute(pAttributeName, pAttributeValue);
		}
	}

	/** 
	 * Write the start of a tag, the contents of which are undetermined at the
	 * moment;  this means that the tag is left opened until the
	 * writeOpenTagClose() method is called.
	 */
	public void writeOpenTagOpen(String pTagName)
		throws XMLWriterException, IOException {

		if(isInTag())
			throw new XMLWriterException("Already writing tag: " + getCurrentTagName());

		if(isPrettyPrint()) {
			writeIndentation();
		}

		// The name stays on the stack until writeOpenTagClose(true) or writeCloseTag pops it.
		getTagStack().push(pTagName);
		setIsInTag(true);
		getWriter().write("<" + pTagName);
	}

	/** 
	 * Call this method after a call to writeOpenTagOpen, which will close off
	 * the opened tag and write CData or more new tags
	 */
	public void writeOpenTagClose() 
		throws XMLWriterException, IOException {
		
		writeOpenTagClose(false);
	}

	/** 
	 * Call this method after a call to writeOpenTagOpen, which will close off
	 * the opened tag and write CData or more new tags.
	 * If the passed in argument is true, it is assumed that there is no
	 * CData or more new tags
	 */
	public void writeOpenTagClose(boolean pEndTag) 
		throws XMLWriterException, IOException {

		if(!isInTag())
			throw new XMLWriterException("Can't close tag, no current tag");

		// With true the element is finished as <name/> and leaves the stack; with false it stays
		// open for content and a later writeCloseTag.
		if(pEndTag) {
			getTagStack().pop();
			setIsInTag(false);
			getWriter().write("/>");
		} 
		else {
			getWriter().write(">");
		}

		if(isPrettyPrint()) {
			getWriter().write("\n");
		}
		setIsInTag(false);
	}

	/** 
	 * Write a beginning tag, which doesn't need attributes.
	 * This method is called either to start a tag that is not constant,
	 * or to write an opening tag whose end is on the same line
	 */
	public void writeOpenTag(String pTagName) 
		throws XMLWriterException, IOException {

		if(isInTag())
			throw new XMLWriterException("Already writing tag: " + getCurrentTagName());

		if(isPrettyPrint()) {
			writeIndentation();
		}

		// Unlike writeOpenTagOpen this leaves the in-tag flag off, so attributes cannot follow.
		getTagStack().push(pTagName);
		getWriter().write("<" + pTagName + ">");
		if(isPrettyPrint()) {
			getWriter().write("\n");
		}
	}

	/** Call this method after a call to writeOpenTag, which will write
	 * the ending tag
	 * @throws XMLWriterException When there are no tags open
	 */
	public void writeCloseTag()
		throws XMLWriterException, IOException {

		if(isInTag())
			throw new XMLWriterException("Haven't closed opening tag for: " +
				getCurrentTagName());

		try {
			// Popping before indenting lines the end tag up with its start tag, since both are
			// indented by the depth outside the element.
			String tagName = (String) getTagStack().pop();
			if(isPrettyPrint()) {
				writeIndentation();
			}
			getWriter().write("</" + tagName + ">");
			if(isPrettyPrint()) {
				getWriter().write("\n");
			}// Write a newline only if pretty print
		} catch(EmptyStackException ese) {
			// Reached when writeCloseTag is called with no element open.
			throw new XMLWriterException("Can't close tag, no current tag", ese);
		}
	}

	/** 
	 * Write a short tag, one that is opened and closed on the same line, with
	 * only the specified value of CData.  This is useful for writing out numeric
	 * values.  If it contains other tags, use writeOpenTag/writeCloseTag.
	 * @throws XMLWriterException When already writing a tag
	 *
	 * The specified content will be XML escaped
	 */
	public void writeShortTag(String pTagName, String pCData) 
		throws XMLWriterException, IOException {

		if(isInTag())
			throw new XMLWriterException("Already writing tag: " + getCurrentTagName());

		if(isPrettyPrint()) {
			writeIndentation();
		}

		// The short tag never goes on the stack. A null value gives an empty element such as
		// <a></a>.
		getWriter().write("<" + pTagName + ">");
		writeEscapedXML(pCData);
		getWriter().write("</" + pTagName + ">");
		if(isPrettyPrint()) {
			getWriter().write("\n");
		}
	}

	/** Write some CData with the current tag */
	public void writeCData(String pCData) 
		throws XMLWriterException, IOException {

		if(isInTag())
			throw new XMLWriterException("Can't write CData, currenty writing tag: " +
				getCurrentTagName());

		if(!isInElement())
			throw new XMLWriterException("Can't write CData, not inside tag");

		if(isPrettyPrint()) {
			// The stack size already counts the enclosing element, so content is indented one
			// level deeper than its tag.
			writeIndentation();
		}

		writeEscapedXML(pCData);

		if(isPrettyPrint()) {
			getWriter().write("\n");
		}
	}

	/** 
	 * Close the creation of XML.
	 * This is done by writing closing tags for all tags which haven't been
	 * closed, and then closing the writer
	 */
	public void close()
		throws XMLWriterException, IOException {

		// If a start tag is still open for attributes, the first writeCloseTag throws and the
		// writer is left open.
		for(;!getTagStack().empty();) {
			writeCloseTag();
		}
	
		getWriter().close();

		if(isInTag() || isInElement())
			throw new XMLWriterException("Closing writer inside tag: " + getCurrentTagName());
	}

	///////////////////////////////////////////////////////////////////////////
	// UTILITY METHODS

	/**
	 * This is does essentially what XMLUtils.escapeXML does, but doesn't
	 * allocate and rebuild a strings, does the replacements directly
	 * to the writer, so only perform allocations on special characters.
	 * Characters outside the printable ASCII range, including newlines,
	 * are written as numeric character references.
	 */
	public void writeEscapedXML(String pString)
		throws IOException {
		if(pString == null) {
			return;
		}

		Writer writer = getWriter();

		String strReplace;
		// Index of the first character not yet written; unchanged runs are flushed in one write
		// before each replacement.
		int idxWrittenUpTo = 0;
		int strlen = pString.length();
		char[] chars = pString.toCharArray();

		for(int ii=0; ii<strlen; ii++) {
			char ch = chars[ii];
			switch(ch) {	   
				case '<':   strReplace ="&lt;"; break;
				case '>':   strReplace ="&gt;"; break;
				case '&':   strReplace ="&amp;"; break;
				case '\"':  strReplace ="&quot;"; break;
				case '\'':  strReplace ="&#39;"; break;
				default:
					if (ch == '\n' || ch == '\r') {
						strReplace = null;
					}
					// Everything outside space through '~' becomes a decimal reference, e.g. a tab
					// becomes &#9; and 'é' becomes &#233;; a surrogate pair becomes one reference
					// to its code point, written at the high surrogate.
					if (ch > '~' || ch < ' ') {
						strReplace = Character.isLowSurrogate(ch) && ii > 0 && Character.isHighSurrogate(chars[ii - 1]) ? ""
							: new StringBuilder("&#").append(pString.codePointAt(ii)).append(";").toString();
					}
					else
						strReplace =null;   
			}

			// For "a<b" this writes "a", then "&lt;", then moves past the '<' so the final "b" is
			// written after the loop.
			if(strReplace != null) {
				if(idxWrittenUpTo != ii) {
					int len = ii-idxWrittenUpTo;
					if(len == 0) {
						writer.write(chars[idxWrittenUpTo]);
					}
					else {
						writer.write(chars, idxWrittenUpTo, len);
					}
					idxWrittenUpTo = ii;
				}

				writer.write(strReplace);
				idxWrittenUpTo++;
			}
		}
		if(idxWrittenUpTo != strlen) {
			// No character needed replacing, so the whole string is written in one call.
			if(idxWrittenUpTo == 0) {
				writer.write(pString);
			}
			else {
				int len = strlen-idxWrittenUpTo;
				writer.write(pString, idxWrittenUpTo, len);
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// UTILITY METHODS

	/** Set whether we are inside of a tag */
	protected void setIsInTag(boolean pIsInTag) {
		mIsInTag = pIsInTag;
	}

	/** Return the tag stack */
	protected Stack getTagStack() {
		return mTagStack;
	}

	/** Write the indentation for the current nest level of tags */
	protected void writeIndentation()
		throws IOException {

		Writer writer = getWriter();
		
		int indent = getTagStack().size();
		// Depths 0 through 9 use the precomputed strings; deeper levels write two spaces per
		// level, giving the same output.
		if(indent < sIndentArray.length) {
			writer.write(sIndentArray[indent]);
		} else {
			for(int ii=0; ii<indent; ii++) {
				writer.write("  ");
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// TEST METHODS

	/** Writes a well-formed and an erroneous test file */
	public static void main(String[] pArgs)
		throws XMLWriterException, IOException {

		// Both test files are created in the current working directory and overwritten if present.
		String filename = "xmlwritertest-good.xml";
		System.out.println("creating file: " + filename);
		FileWriter fw = new FileWriter(filename);
		XMLWriter xw = new XMLWriter();
		xw.setWriter(fw);
		xw.setPrettyPrint(true);
		xw.writeXMLDeclaration();
		xw.testWrite(3);
		xw.close();

		filename = "xmlwritertest-bad.xml";
		System.out.println("creating file: " + filename);
		fw = new FileWriter(filename);
		xw = new XMLWriter();
		xw.setWriter(fw);
		xw.setPrettyPrint(true);
		xw.writeXMLDeclaration();
		xw.testErrorWrite(3);
		xw.close();
	}

	/** Used for testing */
	private void testWrite(int pLevels)
		throws XMLWriterException, IOException {

		// Each level writes tag0 with one attribute and tag1 with two; at level 0 each holds three
		// short tags. The '<' and '&' in the values exercise escaping.
		for(int tt=0; tt<2; tt++) {
			writeOpenTagOpen("tag" + tt);
			for(int aa=0; aa<=tt; aa++) {
				writeTagAttribute("attr" + aa, "value<" + aa + ">");
			}
			writeOpenTagClose();
			if(pLevels == 0) {
				for(int ct=0; ct<3; ct++) {
					writeShortTag("content" + ct, "value<&=" + ct + ">");
				}
			} else {
				testWrite(pLevels-1);
			}
			writeCloseTag();
		}
	}

	/** Used for testing */
	private void testErrorWrite(int pLevels)
		throws XMLWriterException, IOException {

		for(int tt=0; tt<2; tt++) {
			try {
				// Closing with no open tag throws; the error is printed and writing continues.
				writeOpenTagClose();
			} catch(XMLWriterException xwe) {
				System.out.println("oops: " + xwe);
			}
			writeOpenTagOpen("tag" + tt);
			try {
				// Opening a second tag while one is still open for attributes throws; the first
				// tag stays in effect.
				writeOpenTagOpen("tag" + tt);
			} catch(XMLWriterException xwe) {
				System.out.println("oops: " + xwe);
			}
			for(int aa=0; aa<=tt; aa++) {
				writeTagAttribute("attr" + aa, "value<" + aa + ">");
			}
			writeOpenTagClose();
			if(pLevels == 0) {
				for(int ct=0; ct<3; ct++) {
					writeShortTag("content" + ct, "value<&=" + ct + ">");
				}
			} else {
				testWrite(pLevels-1);
			}
			writeCloseTag();
		}
	}

	/**
	 * Entry i holds i copies of pIndentString, e.g. with two spaces entry 3 is six spaces; a size
	 * of 0 gives an empty table.
	 */
	static String[] createIndentationArray(int pSize, String pIndentString) {
		String[] indents = new String[pSize];
		for(int i = 0; i < pSize; ++i) {
			if(i == 0) {
				indents[i] = "";
			} else {
				indents[i] = indents[i-1] + pIndentString;
			}
		}
		return indents;
	}

	///////////////////////////////////////////////////////////////////////////

} //-- class XMLWriter
