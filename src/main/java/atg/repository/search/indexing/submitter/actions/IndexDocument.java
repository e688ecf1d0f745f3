/*
 * Parses an index document's XML into a DOM once, at construction, and checks it against
 * five-string test rows. Each row names an element, an optional attribute filter, and an expected
 * value read from a named attribute or from the element's own text. validateElements tries each
 * row on the elements with that tag until validateElement passes one, and appends Object[]{this,
 * message} entries to the caller's list. main runs a fixed set of rows over files named on the
 * command line.
 */
package atg.repository.search.indexing.submitter.actions;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringBufferInputStream;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * Wrapper for a DOM parsed index document.  Used to validate
 * full text indexing.
 */
public class IndexDocument 
{
  public static String CLASS_VERSION = 
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/submitter/actions/IndexDocument.java#3 $$Change: 1174377 $";
  // ---
  // Initialize.  
  // --------------------------------------------------------------------------

  private String mXML;
  /**
   * The DOM is parsed once in the constructor and all validation reads it. A parse failure
   * surfaces as a constructor exception, so no instance is created.
   */
  private Document mDocument;

  //---------------------------------------------------------------------------
  
  public IndexDocument (String pXML)
    throws ParserConfigurationException, SAXException, IOException
  {
    mXML = pXML;
    mDocument = parse(pXML);
  }

  //---------------------------------------------------------------------------
  
  protected Document parse (String pXML)
    throws ParserConfigurationException, SAXException, IOException
  { 
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Don't resolve external entities or DTDs.
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    // The features are set before newDocumentBuilder so the builder takes them up. A parser that
    // does not support one of them makes setFeature throw ParserConfigurationException, which the
    // constructor passes on.
    DocumentBuilder parser = factory.newDocumentBuilder();

    // The whole string is parsed in memory; malformed XML raises SAXException to the caller.
    return parser.parse(new StringBufferInputStream(pXML));
  }

  //---------------------------------------------------------------------------

  public Document getDocument ()
  {
    return mDocument;
  }

  //---------------------------------------------------------------------------

  public String getXML ()
  {
    return mXML;
  }
  
  //---------------------------------------------------------------------------
  // Utility.  

  //---------------------------------------------------------------------------
  
  public static String getSimpleElementText (Element node) {
    // The children of this node should be simply
    // text nodes holding the values.
    StringBuffer sb = new StringBuffer();

    // Only direct Text children, including CDATA sections, are joined, so text inside nested
    // elements is ignored. The result is trimmed: for <div>  spork <b>x</b> </div> this gives
    // "spork".
    NodeList children = node.getChildNodes();
    for(int i=0; i<children.getLength(); i++) {
      Node child = children.item(i);
      if(child instanceof Text) {
        sb.append(child.getNodeValue());
      }
    }

    return sb.toString().trim();
  }

  //---------------------------------------------------------------------------

  public static String formatElementAndTest (Element pElement, String[] pTest) 
  {
    StringBuffer buff = new StringBuffer();
    buff.append("<");
    buff.append(pElement.getNodeName());
    buff.append(" "); 
    
    // append any attributes.  
    NamedNodeMap nnm = pElement.getAttributes();
    for (int ii=0; ii<nnm.getLength(); ii++){
      Node nn = nnm.item(ii);
      buff.append( nn.getNodeName());
      buff.append("=\"");
      buff.append( nn.getNodeValue());
      buff.append("\" ");
    }

    buff.append(">");
    // The trimmed direct text is shown, then the test row, giving for example <div
    // class="atg:role:version" >3</div>, test: <div class="atg:role:version">3</div>.
    buff.append( getSimpleElementText(pElement));
    buff.append( "</"+pElement.getNodeName()+">");
    buff.append(", test: ");
    buff.append(formatTest(pTest));
    
    return buff.toString();
  }
  
  //---------------------------------------------------------------------------

  public boolean validateElements (String[][] pValues, List pErrors) 
    throws org.w3c.dom.DOMException
  {
    // String[] containing { elementName,                                        //  0
    //                        optionalTestAttributeName,optionalTestAttributeValue, //   1,2
    //                        optionalMatchAttributeName,elementMatchValue
    //                      }
    // Validate: find  <elementName optionalTestAttributeName="optionalTestAttributeValue" optionalMatchAttributeName='elementMatchValue'/>

    boolean valid = true;
    
    // Collect errors for every test.  

    for (int tt=0; tt<pValues.length; tt++){
      String[] test = pValues[tt];
      // getElementsByTagName searches the whole document in document order, so a row can match an
      // element with that tag at any depth.
      NodeList nodes = getDocument().getElementsByTagName(test[0]);
      if ( (nodes != null) && (nodes.getLength() > 0) ){
        // Match one.  
        boolean found = false;
        // The loop stops at the first passing element. validateElement never writes to pErrors, so
        // a row either passes or adds exactly one "Couldn't match" entry.
        for (int ii=0; !found && ii<nodes.getLength(); ii++){
          Element element = (Element)nodes.item(ii);
          found = validateElement(test, element, pErrors);
        }
        if (!found){
          pErrors.add( new Object[]{this, "Couldn't match: "+formatTest(test)});
        }
        // valid is ANDed once per row, so every row is still checked and reported after a failure.
        // An empty pValues returns true.
        valid &= found;
      } else {
        pErrors.add( new Object[]{this, "Found no elemets named: "+test[0]});
        // A tag missing from the document fails the row outright, without the attribute tests
        // being tried.
        valid = false;
      }
    }
    
    return valid;
  }

  //---------------------------------------------------------------------------
  
  public boolean validateElement (String[] pTest, 
                                  Element pElement, 
                                  List pErrors) 
    throws org.w3c.dom.DOMException
  {    
    boolean found = true;
    // A null filter name skips the filter, and pTest[2] is then not read. Otherwise pTest[2] must
    // be non-null because equals is called on it.
    if (pTest[1] != null){
      found = pTest[2].equals(pElement.getAttribute(pTest[1]));
    }
    
    // With pTest[4] null the row only filters, so any element passing the filter matches.
    // Otherwise the value comes from attribute pTest[3], or from the trimmed direct text when
    // pTest[3] is null. For example, {"div","class","atg:role:version",null,"3"} matches <div
    // class="atg:role:version"> 3 </div>.
    if (found && pTest[4] != null) {
      String value = pTest[3] == null ? 
        getSimpleElementText(pElement)
        :
        pElement.getAttribute( pTest[3]);
      found = pTest[4].equals(value);
    }
    
    return found;
  }

  //---------------------------------------------------------------------------
  
  public static String formatTest (String[] pTest) 
  {
    StringBuffer buff = new StringBuffer();
    buff.append("<");
    buff.append(pTest[0]);
    if (pTest[1] != null){
      buff.append(" ");
      buff.append(pTest[1]);
      buff.append("=\"");
      buff.append(pTest[2]);
      buff.append("\"");
    }
    
    // A null match attribute renders the expected value as element text, otherwise as a second
    // attribute. For example, {"title",null,null,null,"spork"} gives <title>spork</title>.
    if (pTest[3] == null){
      buff.append(">");
      buff.append( pTest[4]);
      buff.append("</");
      buff.append( pTest[0]);
      buff.append(">");
    } else {
      buff.append(" ");
      buff.append(pTest[3]);
      buff.append("=\"");
      buff.append(pTest[4]);
      buff.append("\"");
      buff.append(">");
    }
    
    return buff.toString();
  }
  
  //---------------------------------------------------------------------------

  public boolean validateElementsXX (String[][] pValues, List pErrors) 
    throws org.w3c.dom.DOMException
  {
    // String[] containing { elementName, optionalTestAttributeName, optionalTestAttributeValue,
    //                        optionalMatchAttributeName, elementMatchValue }

    // Find  <elementName optionalTestAttributeName="optionalTestAttributeValue" optionalMatchAttributeName='elementMatchValue'/>

    boolean valid = true;

    // Collect errors for every test.  
    for (int yy=0; yy<pValues.length; yy++){
      // Unlike validateElements, this method treats an empty node list as a failed match. It also
      // needs pValues[yy][4] to be non-null, and on failure it lists the attributes of every
      // element it tried.
      NodeList nl = getDocument().getElementsByTagName(pValues[yy][0]);
      boolean found = false;
      if (nl != null){
        for (int ii=0; !found && ii<nl.getLength(); ii++){
          Element element = (Element)nl.item(ii);  
          if( pValues[yy][1] == null ||
              pValues[yy][2].equals(element.getAttribute( pValues[yy][1]))){
            String optAttrName = pValues[yy][3];
            String value = optAttrName == null ? 
              getSimpleElementText(element) 
              :
              element.getAttribute( optAttrName);
            found = pValues[yy][4].equals(value);
          }
        }
        if (!found){
          StringBuffer buff = new StringBuffer();
          for(int ii=0; ii<nl.getLength(); ii++){
            Element elem = (Element)nl.item(ii);
            NamedNodeMap attrs = elem.getAttributes();
            buff.append("{");
            for (int at=0; at<attrs.getLength(); at++){
              Node nn = attrs.item(at);
              buff.append( nn.toString());
              buff.append(" ");
            }
            buff.append("} ");
          }
        
          pErrors.add( new Object[]{this, 
                                    "Couldn't match: <"+pValues[yy][0]+" "+
                                    pValues[yy][1]+"=\""+pValues[yy][2]+"\" "+ 
                                    pValues[yy][3]+"=\""+pValues[yy][4]+"\">"+
                                    " tried: "+buff.toString()});
        }   
      } else {
        pErrors.add( new Object[]{this, "Found no elemets named: "+pValues[yy][0]});
      }
      
      valid &= found;
    }
    
    return valid;
  }
  
  //---------------------------------------------------------------------------

  public static void main (String[] pArgs)
    throws ParserConfigurationException, IOException, SAXException
  {
    // Each argument is read as a file path and validated on its own. An exception inside the try
    // is printed and the loop moves on to the next file.
    for( int ii=0; ii<pArgs.length; ii++){
      
      BufferedReader in = null; 
      FileReader fr = null;
      try {
        fr = new FileReader( pArgs[ii]);
        in = new BufferedReader(fr);
        StringBuffer buffer = new StringBuffer();
        String line;
        // readLine drops line terminators, so a newline is appended after each line.
        while( (line = in.readLine()) != null ){
          buffer.append(line);
          buffer.append('\n');
        }
        // The reader is closed here and again in finally; closing a BufferedReader a second time
        // has no effect.
        in.close();
        
        IndexDocument doc = new IndexDocument(  buffer.toString());
        List errors = new LinkedList();
        // Each error's message, which is element 1 of its Object[], goes to stderr, and a valid or
        // invalid verdict per file goes to stdout.
        boolean valid = doc.validateElements(new String[][]{
                               {"title", null,null, null, "spork"},
                               { "meta", "name", "atg:string:$repository.repositoryName", "content", "EPubTestRepository"},
                               { "meta", "name", "atg:string:$developmentLineId", "content", "10500"},
                               { "div", "class", "atg:role:displayName", null, "spork"},
                               { "div", "class", "atg:role:version", null, "3"}
                             }, errors);
        for (int jj=0; jj<errors.size(); jj++){
          System.err.println(pArgs[ii]+": "+((Object[])errors.get(jj))[1]);
        }
        System.out.println(pArgs[ii]+": "+(valid ? "valid" : "invalid"));
      } catch (Exception ee) {
        System.err.println("error: "+ee);
        ee.printStackTrace();
      } finally {
        // The nested finally closes the FileReader even if closing the BufferedReader throws.
        try {
          if(in!=null) {
            in.close();
          }
        } finally {
          if(fr!=null) {
            fr.close();
          }
        }
      }
    }
  }
} // end class
