/*
 * Writes indexed documents as HTML-shaped markup on top of XMLWriter: an html element, a head
 * holding a Content-Type meta tag, a title and property meta tags, then a body of div-wrapped text
 * properties. Meta and text properties that carry security constraints get an extra wrapper
 * element whose class lists the allowed groups, and that wrapper is closed right after its
 * content. Two pieces of state are kept: the encoding, which falls back to UTF-8, and a div id
 * counter that getNextId advances and reset puts back to zero. Callers open and close elements in
 * order, for example closing the head with writeCloseTag before writeBody, as main does.
 */
package atg.repository.search.indexing;

import atg.core.util.StringUtils;
import atg.repository.search.indexing.specifier.OutputProperty;
import atg.repository.search.indexing.specifier.PropertyTypeEnum;
import atg.repository.search.indexing.specifier.SecurityConstraints;

import java.io.FileWriter;
import java.io.IOException;

//-------------------------------------------------------------------------
// Class:
//-------------------------------------------------------------------------
/**
 * A generic class for writing XML.
 */
public class                              ESXMLWriter
    extends                               XMLWriter
//-------------------------------------------------------------------------
{
    //-------------------------------------
    // Static Variables:
    //-------------------------------------
    /** Class CVS ID. */
    @SuppressWarnings("squid:ClassVariableVisibilityCheck")
    public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/ESXMLWriter.java#3 $$Change: 1174377 $";

    //-------------------------------------
    // Tags:
    //-------------------------------------
    /** Tag. */
    public static final String AE_NOINDEX = "ae_noindex";
    /** Tag. */
    public static final String DIV = "div";
    /** Tag. */
    public static final String META = "meta";

    //-------------------------------------
    // Miscellaneous constants:
    //-------------------------------------
    /** Prefix. */
    protected static final String PRIMUS_COLON = "atg:";
    /** Prefix. */
    protected static final String PRIMUS_ROLE_COLON = "atg:role:";
    /** Default encoding used when no encoding is set. */
    protected static final String DEFAULT_ENCODING = "UTF-8";

    //-------------------------------------
    // Member Variables:
    //-------------------------------------
    private String  mEncoding  = null;
    /**
     * Counter for generated div ids; each getNextId call hands out its current value and then
     * advances it, so one stream gets "0", "1", "2" and so on until reset.
     */
    private int     mId        = 0;

    //-------------------------------------
    // Property: Encoding
    /**
     * Set the document encoding.
     */
    @Override
    @SuppressWarnings("java:S2638")
    public void                 setEncoding( String pEncoding )
    {
        // Null and empty values are stored as given; getEncoding substitutes the default when they
        // are read.
        mEncoding  = pEncoding;
    }
    // -------------------------------------
    /**
     * Get the document encoding.
     */
    @Override
    public String       getEncoding()
    {
        // An unset or empty encoding reads as UTF-8, so with setEncoding("") the head meta still
        // says "charset=UTF-8".
        return (StringUtils.isEmpty(mEncoding) ? DEFAULT_ENCODING : mEncoding);
    }

    //-------------------------------------
    // Helper: NextId
    /**
     * Helper method to construct a div id. While only used internally, this should
     * be remain protected to support subclasses who create their own ids.
     */
    protected String  getNextId()
    {
        // The value from before the increment is returned: on a fresh writer the first call
        // returns "0" and leaves the counter at 1.
        int oldId = mId;
        mId++;
        return Integer.toString(oldId);
    }
    
    //-------------------------------------
    // Operation: Reset 
    /**
     * Reset the output stream writer. The div id counter is also reset so that
     * ids start again from zero for each new output stream.
     */
    @Override
    public void             reset()
    {
        // The parent state is reset first and then the id counter, so the first text property
        // written to the next stream gets id "0" again.
        super.reset();
        mId = 0;
    }


    //-------------------------------------
    // Operation: PrintHtml
    /**
     * Print the html start tag.
     */
    public void                 writeHtml()
        throws                  XMLWriterException, IOException
    {
        // Only the start tag is written; the html element stays open until a later writeCloseTag.
        writeOpenTag( "html" );
    }

    //-------------------------------------
    // Operation: PrintHead 
    /**
     * Print the head start tag.
     */
    public void                 writeHead()
        throws                  XMLWriterException, IOException
    {
        // The head is left open after its Content-Type meta, so the caller adds the title and meta
        // tags and then closes it with writeCloseTag.
        writeOpenTag("head");
        // With the default encoding this writes content "text/html; charset=UTF-8" under
        // http-equiv "Content-Type"; name and scheme are passed as null through the conditional
        // attribute writer.
        writeMeta(null, "text/html; charset=" + getEncoding(), null, "Content-Type");
    }

    //-------------------------------------
    /** 
     * Writes the body open tag, with no attributes. 
     */
    public void                 writeBody()
        throws                  XMLWriterException, IOException
    {
        // Writes a plain body start tag; the one-argument overload is used when a language
        // attribute is needed.
        writeOpenTag( "body" );
    } 

    //-------------------------------------
    /** 
     * Write a body tag. The language attribute is written out unless the string
     * is null.
     * 
     * @param pLanguage The language code.
     */
    public void                 writeBody(String  pLanguage)
        throws                  XMLWriterException, IOException
    {
        // The tag is opened in two steps so that attributes can be added between writeOpenTagOpen
        // and writeOpenTagClose; the language attribute appears only for a non-null code.
        writeOpenTagOpen( "body" );
        if ( pLanguage != null ) {
            writeTagAttribute( "language", pLanguage );
        }
        writeOpenTagClose();
    } 

    //-------------------------------------
    // Operation: PrintContentMeta 
    /**
     * Print a short/open or close singular <meta> tag. 
     */
    public void                 writeContentMeta(
                                    String pContent,
                                    String pMetaEnquiv )
        throws                  XMLWriterException, IOException
    {
        // Unlike writeMeta, both attributes here go through writeTagAttribute instead of the
        // conditional form, so each is written for every call.
        writeOpenTagOpen( META );
        writeTagAttribute( "content" , pContent );
        writeTagAttribute( "http-equiv", pMetaEnquiv );
        // The true flag is the same one writeMeta passes, giving the singular meta tag described
        // above.
        writeOpenTagClose( true );
    }

    //-------------------------------------
    // Operation: PrintMeta 
    /**
     * Print a singular <meta> tag. 
     */
    public void                 writeMeta(
                                    String pName,
                                    String pContent )
        throws                  XMLWriterException, IOException
    {
        // Delegates to the four-argument form with no scheme and no http-equiv.
        writeMeta(pName, pContent, null, null);
    }

    //-------------------------------------
    // Operation: PrintMeta -
    /**
     * Print the meta. 
     */
    public void                 writeMeta(
                                    String pName,
                                    String pContent,
                                    String pScheme,
                                    String pMetaEnquiv )
        throws                  XMLWriterException, IOException
    {
        // Each of the four attributes uses the conditional writer, so callers pass null for the
        // ones they do not need.
        writeOpenTagOpen( META );
        writeTagAttributeCond( "name", pName );
        writeTagAttributeCond( "content", pContent );
        writeTagAttributeCond( "scheme", pScheme );
        writeTagAttributeCond( "http-equiv", pMetaEnquiv );
        writeOpenTagClose( true );
    }

    //-------------------------------------
    /**
     * Print a view_access div using the provided security constraints.
     */
    public boolean writeSecurityTagOpen(String pTagName, SecurityConstraints pSecurityConstraints)
        throws                  IOException, XMLWriterException
    {
        // Returns whether a wrapper element was opened, so the caller knows whether it owes one
        // writeCloseTag; nothing is written when the constraints or their group array are null.
        boolean hasSecurity = false;
        if ((pSecurityConstraints != null) && (pSecurityConstraints.getGroups() != null))
        {
            writeOpenTagOpen(pTagName);

            String[] groups = pSecurityConstraints.getGroups();
            String groupList = null;

            // Joins the groups with commas: {"trolls", "goblins"} becomes "trolls,goblins". For an
            // empty array groupList stays null and the concatenation below gives
            // "atg:view_access:null".
            for (int ii=0; ii < groups.length; ii++)
            {
                if (groupList == null)
                {
                    groupList = groups[ii];
                }
                else
                {
                    groupList = groupList + "," + groups[ii];
                }
            }

            // The groups travel in the class attribute, for example
            // class="atg:view_access:trolls,goblins".
            writeTagAttribute("class", "atg:view_access:" + groupList);
            writeOpenTagClose();
            hasSecurity = true;
        }

        return hasSecurity;
    }

    //-------------------------------------
    /**
     * Print a meta property tag. The name is prefixed with "atg:" followed by
     * the property type and storage flags of the meta property.
     */
    public void             writeMetaProperty(
                                    OutputProperty              pMetaProperty,
                                    String                      pPropertyValue,
                                    SecurityConstraints         pSecurityConstraints,
                                    String                      pScheme )
        throws                  IOException, XMLWriterException
    {
        // The security wrapper, if any, is an element named meta opened before the property's own
        // meta tag, so the property meta sits inside it.
        boolean hasSecurity = writeSecurityTagOpen("meta", pSecurityConstraints);
        StringBuilder sb = new StringBuilder();
        // The type name is computed on every call but only appended when the property asks for its
        // type to be written.
        String propertyTypeName = OutputProperty.getStringFromPropertyType(pMetaProperty.getPropertyType());
        if (pMetaProperty.getShouldWritePropertyType()) {
            sb.append(propertyTypeName);
        }
        // Save collection flag.
        if (pMetaProperty.isStoreAsCollection()) {
            // Each flag is comma-separated from whatever came before; a written type plus the
            // collection and index flags gives "type,collection,index".
            if (sb.length() > 0) sb.append(",");
            sb.append("collection");
        }
        // Save docset flag.
        if (pMetaProperty.isStoreAsDocset()) {
            if (sb.length() > 0) sb.append(",");
            sb.append("docset");
        }
        // Save index flag.
        if (pMetaProperty.isStoreAsMetaIndex()) {
            if (sb.length() > 0) sb.append(",");
            sb.append("index");
        }
        // The colon always separates flags from the name, so a property with no type and no flags
        // and meta output name "price" gets the name "atg::price".
        sb.append(":");
        sb.append(pMetaProperty.getMetaOutputName());
        // The full name is "atg:" plus the flag list, colon and output name; the value goes in
        // content and pScheme in the optional scheme attribute.
        writeMeta(PRIMUS_COLON + sb.toString(), pPropertyValue, pScheme, null);
        // The wrapper is closed only if writeSecurityTagOpen opened one, keeping the close tags
        // matched with the opens.
        if (hasSecurity)
            this.writeCloseTag();
    }
    //-------------------------------------
    // Operation: PrintTextProperty
    /**
     * Print a text property tag.
     */
    public void                 writeTextProperty(
                                    OutputProperty          pTextProperty,
                                    String                  pCData,
                                    SecurityConstraints     pSecurityConstraints )
        throws                  XMLWriterException, IOException
    {
        // The outer div's class is "atg:role:" plus the output name and its id comes from the
        // counter; the first text property "symptom" after a reset gets class "atg:role:symptom"
        // and id "0".
        writeDivOpen( PRIMUS_ROLE_COLON + pTextProperty.getOutputName(), getNextId());
        // Any security wrapper is opened inside the role div, so the CDATA ends up nested in both.
        boolean hasSecurity = writeSecurityTagOpen("div", pSecurityConstraints);
        writeCData( pCData );
        // The inner security div is closed before the outer role div; reversing these two closes
        // would leave the tags mismatched.
        if (hasSecurity)
            this.writeCloseTag();
        writeCloseTag();
    }

    //-------------------------------------
    // Operation: PrintTitle 
    /**
     * Print the title tag.
     */
    public void                 writeTitle(String pTitle)
        throws                  XMLWriterException, IOException
    {
        // Writes the title as one short element holding the given text.
        writeShortTag( "title", pTitle );
    }

    //-------------------------------------
    // Operation: PrintDivOpen
    /**
     * Print a opening open div tag with the given name and id if one isn't null.
     */
    public void                 writeDivOpen(
                                    String  pClass,
                                    String  pId )
        throws                  XMLWriterException, IOException
    {
        // Class and id both go through the conditional writer, so the one-argument overload's null
        // id leaves only the class.
        writeOpenTagOpen(DIV);
        writeTagAttributeCond("class", pClass );
        writeTagAttributeCond("id", pId );
        writeOpenTagClose();
    }

    //-------------------------------------
    /**
     * Print an opening div tag with the given class.
     */
    public void                 writeDivOpen(String pClass)
        throws                  XMLWriterException, IOException
    {
        writeDivOpen( pClass, null );
    }

    //-------------------------------------
    // Operation: Main 
    /**
     * Runs this as a command line test tool. 
     */
    @SuppressWarnings("squid:S106")    // allowing System.out.println for main method use
    public static void          main (String[] pArgs )
        throws                  XMLWriterException, IOException
    {
        // Test run that writes two files into the working directory: one with balanced tags and a
        // second one, named "bad", produced through the same writer.
        String      filename = "es-xmlwritertest-good.xml";
        System.out.println("creating file: "+filename);

        FileWriter fw = new FileWriter (filename);
        ESXMLWriter xw = new ESXMLWriter();

        // The array length is the int value of the text property type, and each entry's type is
        // taken from its index through getEnumFromInt.
        OutputProperty metas[] = new OutputProperty[OutputProperty.PROP_TYPE_TEXT.getIntValue()];
        for (int ii = 0; ii < metas.length; ii++) {
            OutputProperty op = new OutputProperty();  
            op.setPropertyType(PropertyTypeEnum.getEnumFromInt(ii));
            op.setOutputName("property" + ii);
            // Only even indices get a subtype name and, below, a three-group security constraint,
            // so only those meta properties get a wrapper element.
            if (ii % 2 == 0) {
                op.setSubtypeName("subproperty" + ii*2);
            }

            metas[ii] = op; 

            if (ii % 2 == 0) { 
                SecurityConstraints sc = new SecurityConstraints(new String[] {"barbers", "tailors", "candlestickmakers"});
                op.setSecurityConstraints(sc);
            }
        }
        
        OutputProperty text[] = new OutputProperty[10];
        for (int ii = 0; ii < text.length; ii++) {
            text[ii] = new OutputProperty();
        }

        text[0] = new OutputProperty();
        text[0].setOutputName("symptom");
        text[1] = new OutputProperty();
        text[1].setOutputName("symptom");
        text[2] = new OutputProperty();
        text[2].setOutputName("symptom");
        text[3] = new OutputProperty();
        text[3].setOutputName("symptom");

        text[4] = new OutputProperty();
        text[4].setOutputName("fix");
        // Entries 4, 6, 7 and 8 carry constraints, so writeTextProperty adds an inner view_access
        // div around their text.
        SecurityConstraints sc = new SecurityConstraints(new String[] {"trolls", "goblins"});
        text[4].setSecurityConstraints(sc);

        text[5] = new OutputProperty();
        text[5].setOutputName("fix");

        text[6] = new OutputProperty();
        text[6].setOutputName("fix");
        sc = new SecurityConstraints(new String[] {"animal", "vegatable", "mineral"});
        text[6].setSecurityConstraints(sc);

        text[7] = new OutputProperty();
        text[7].setOutputName("note");
        sc = new SecurityConstraints(new String[] {"flora"});
        text[7].setSecurityConstraints(sc);

        text[8] = new OutputProperty();
        text[8].setOutputName("note");
        sc = new SecurityConstraints(new String[] {"fauna"});
        text[8].setSecurityConstraints(sc);

        text[9] = new OutputProperty();
        text[9].setOutputName("note");

        try
        {
            xw.setWriter(fw);
            xw.setPrettyPrint(true);
            xw.writeHtml();
            xw.writeHead();
            xw.writeTitle("HandyPC does not appear to operate");

            xw.writeMetaProperty(metas[0], "eserver", metas[0].getSecurityConstraints(), null);
            xw.writeMetaProperty(metas[1], "traindb6", metas[1].getSecurityConstraints(), null);
            xw.writeMetaProperty(metas[2], "877dc854-1316-11d5-b376-00b0d02a60e2", metas[2].getSecurityConstraints(), null);
            xw.writeMetaProperty(metas[3], "2", metas[3].getSecurityConstraints(), null);

            // A hand-written view_access div wraps an author meta tag; it is closed just below,
            // and the following writeCloseTag closes the head before the body starts.
            xw.writeDivOpen("atg:view_access:Everyone");
            xw.writeMeta("atg:enum:author", "Market2user", "Author=Market2user", null);
            xw.writeCloseTag();

            xw.writeCloseTag();

            xw.writeBody();

            // The CDATA text holds quotes and angle brackets, which writeCData receives unchanged.
            xw.writeTextProperty(text[0], "text \"property\" <0>", text[0].getSecurityConstraints());
            xw.writeTextProperty(text[1], "text \"property\" <1>", text[1].getSecurityConstraints());
            xw.writeTextProperty(text[2], "text \"property\" <2>", text[2].getSecurityConstraints());
            // The ae_noindex element wraps text properties 3 to 6 and is closed after entry 6.
            xw.writeOpenTag("ae_noindex");
            xw.writeTextProperty(text[3], "text \"property\" <3>", text[3].getSecurityConstraints());
            xw.writeTextProperty(text[4], "text \"property\" <4>", text[4].getSecurityConstraints());
            xw.writeTextProperty(text[5], "text \"property\" <5>", text[5].getSecurityConstraints());
            xw.writeTextProperty(text[6], "text \"property\" <6>", text[6].getSecurityConstraints());
            xw.writeCloseTag();
            xw.writeTextProperty(text[7], "text \"property\" <7>", text[7].getSecurityConstraints());
            xw.writeTextProperty(text[8], "text \"property\" <8>", text[8].getSecurityConstraints());
            xw.writeTextProperty(text[9], "text \"property\" <9>", text[9].getSecurityConstraints());

            xw.close();
        }
        catch (XMLWriterException xwe) {
            // A writer error in the first run prints its stack trace, and the program still goes
            // on to the second file.
            xwe.printStackTrace();
        }


        try
        {
            filename = "es-xmlwritertest-bad.xml";
            System.out.println("creating file: "+filename);
            fw = new FileWriter (filename);
            // The same writer object is pointed at a new file and reset, so div ids in the second
            // file start again at "0".
            xw.setWriter(fw);
            xw.setPrettyPrint(true);
            xw.reset();
            xw.writeHtml();
            xw.writeHead();
            xw.writeTitle("HandyPC does not appear to operate");
            // Here the first meta property also gets the scheme attribute "/foo/bar".
            xw.writeMetaProperty(metas[0], "eserver", metas[0].getSecurityConstraints(), "/foo/bar");
            xw.writeMetaProperty(metas[1], "traindb6", metas[1].getSecurityConstraints(), null);
            // metas[2] is given the constraints of metas[3], which has an odd index and therefore
            // none, so no wrapper element is written for it.
            xw.writeMetaProperty(metas[2], "877dc854-1316-11d5-b376-00b0d02a60e2", metas[3].getSecurityConstraints(), null);
            xw.writeMetaProperty(metas[3], "2", metas[3].getSecurityConstraints(), null);

            xw.writeDivOpen("atg:view_access:Everyone");
            xw.writeMeta("atg:enum:author", "Market2user", "Author=Market2user", null);
            xw.writeCloseTag();

            xw.writeCloseTag();

            xw.writeBody();

            xw.writeTextProperty(text[0], "text \"property\" <0>", text[0].getSecurityConstraints());
            xw.writeTextProperty(text[1], "text \"property\" <1>", text[1].getSecurityConstraints());
            xw.writeTextProperty(text[2], "text \"property\" <2>", text[2].getSecurityConstraints());
            xw.writeOpenTag("ae_noindex");
            xw.writeTextProperty(text[3], "text \"property\" <3>", text[3].getSecurityConstraints());
            xw.writeTextProperty(text[4], "text \"property\" <4>", text[4].getSecurityConstraints());
            xw.writeTextProperty(text[5], "text \"property\" <5>", text[5].getSecurityConstraints());
            xw.writeTextProperty(text[6], "text \"property\" <6>", text[6].getSecurityConstraints());
            xw.writeCloseTag();
            xw.writeTextProperty(text[7], "text \"property\" <7>", text[7].getSecurityConstraints());
            xw.writeTextProperty(text[8], "text \"property\" <8>", text[8].getSecurityConstraints());
            xw.writeTextProperty(text[9], "text \"property\" <9>", text[9].getSecurityConstraints());
            // Three extra writeCloseTag calls follow the last text property, which the first run
            // does not make.
            xw.writeCloseTag();
            xw.writeCloseTag();
            xw.writeCloseTag();
        
            xw.close();
        }
        catch (XMLWriterException xwe) {
            // In this run only the exception's string form is printed.
            System.out.println(xwe);
        }
    }
}
