/*
 * Builds a queryReport XML document from a list of SearchUpdateOutputProperty objects and writes
 * it to a caller's stream and, when a writable destination directory is set, to a file there.
 * generateXMLForProperties drives the flow: it checks its arguments, calls
 * createQueryReportDocument, which nests queryReport, propertyReport and one property element per
 * list entry, then hands the DOM to transformToXML once for each output. The Transformer and
 * DocumentBuilder are created lazily, cached in fields and reused across calls, so instances
 * injected through the setters replace the defaults. Failures while building the DOM or writing it
 * to the caller's stream become SearchUpdateException; failures while writing the file are only
 * logged at debug level.
 */
package atg.repository.search.indexing.config;

import atg.nucleus.GenericService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * this class generates auxiliary index update XML
 * based on a list of {@link SearchUpdateOutputProperty}
 * objects.
 * 
 * <p>it takes this information and creates a query-report
 * with a property-report.  it will write this XML content
 * to a destination file as well as to an output stream that
 * is passed into it.
 * 
 */
public class SearchUpdateXMLGenerator
  extends GenericService {

  /** Class version string. */
  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/config/SearchUpdateXMLGenerator.java#3 $$Change: 1174377 $";

  /** a file representing the destination for files
   * to be exported to. */
  private File mDestinationDirectory = null;

  public File getDestinationDirectory() {
    return mDestinationDirectory;
  }

  public void setDestinationDirectory(File pDestinationDirectory) {
    mDestinationDirectory = pDestinationDirectory;
  }

  /** transformer for output XML. */
  private Transformer mTransformer;

  /**
   * Creates the transformer on first use and sets one shared listener on both the factory and the
   * transformer; it sends errors and fatal errors to the error log and warnings to the warning
   * log. If creation fails, the exception is logged and null is returned; the field stays null, so
   * the next call tries again, and the later transform fails, which generateXMLForProperties
   * reports as SearchUpdateException.
   */
  public Transformer getTransformer() {
    if (mTransformer == null) {
      // Create Error Listener
      final ErrorListener listener = new ErrorListener() {
        public static final String CLASS_VERSION =
          "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/config/SearchUpdateXMLGenerator.java#3 $$Change: 1174377 $";

        public void error(TransformerException e) {
          if (isLoggingError()) {
            logError(e);
          }
        }

        public void fatalError(TransformerException e) {
          if (isLoggingError()) {
            logError(e);
          }
        }

        public void warning(TransformerException e) {
          if (isLoggingWarning()) {
            logWarning(e);
          }
        }
      };
      TransformerFactory factory = TransformerFactory.newInstance();
      // Set Error Listener
      factory.setErrorListener(listener);
      try {
        mTransformer = factory.newTransformer();
        // Set Error Listener
        mTransformer.setErrorListener(listener);
      } catch (TransformerConfigurationException tce) {
        if (isLoggingError()) {
          logError(tce);
        }
      }
    }
    return mTransformer;
  }

  /**
   * method for injecting a transformer into this class.
   * @param pTransformer
   */
  public void setTransformer(Transformer pTransformer) {
    mTransformer = pTransformer;
  }

  /** document builder for creating output documents. */
  private DocumentBuilder mDocumentBuilder;

  public void setDocumentBuilder(DocumentBuilder pDocumentBuilder) {
    mDocumentBuilder = pDocumentBuilder;
  }

  /**
   * Builds a namespace-aware builder on first use; on ParserConfigurationException it logs and
   * returns null, and because the field stays null the next call retries.
   */
  public DocumentBuilder getDocumentBuilder() {
    if (mDocumentBuilder == null) {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);
      try {
        mDocumentBuilder = dbf.newDocumentBuilder();
      } catch (ParserConfigurationException pce) {
        if (isLoggingError()) {
          logError(pce);
        }
      }
    }
    return mDocumentBuilder;
  }

  /**
   * Each call returns a new, empty document from the shared builder, so no state carries over
   * between generated reports.
   */
  protected Document createDocument() {
    return getDocumentBuilder().newDocument();
  }

  // **************************************************

  /**
   * creates a property element 
   * @param pProperty
   * @param pPropertyReportType
   * @param pDocument
   */
  protected void createPropertyElement(SearchUpdateOutputProperty pProperty,
    Element pPropertyReportType, Document pDocument) {
    if (isLoggingDebug()) {
      logDebug("Creating property element.");
    }

    // For outputName "color", type "string", value "red" and key "k1", this yields <property
    // name="color" type="string" value="red">k1</property> under the propertyReport element.
    Element property = pDocument.createElement("property");
    pPropertyReportType.appendChild(property);
    property.setAttribute("name", pProperty.getOutputName());
    property.setAttribute("type", pProperty.getPropertyType());
    property.setAttribute("value", pProperty.getPropertyValue());
    property.appendChild(pDocument.createTextNode(pProperty.getKey()));
  }

  /**
   * creates a property-report element
   * @param pProperties
   * @param pQueryReport
   * @param pDocument
   */
  protected void createPropertyReportElement(List pProperties,
    Element pQueryReport, Document pDocument) {
    Iterator it = null;

    if (isLoggingDebug()) {
      logDebug("Creating property report element.");
    }

    // A null parent is logged and the method returns without adding a propertyReport element to
    // the document.
    if (pQueryReport == null) {
      if (isLoggingError()) {
        logError("QueryReport is null, can't create");
      }
      return;
    }

    Element propertyReport = pDocument.createElement("propertyReport");
    pQueryReport.appendChild(propertyReport);
    // A null or empty list still leaves an empty propertyReport element; each entry is cast to
    // SearchUpdateOutputProperty, so any other type throws ClassCastException.
    if (pProperties != null && pProperties.size() > 0) {
      for (it = pProperties.iterator(); it.hasNext();) {
        createPropertyElement(((SearchUpdateOutputProperty) it.next()),
          propertyReport, pDocument);
      }
    }
  }

  /**
   * creates a query-report element
   * @param pProperties
   * @param pDocument
   */
  protected void createQueryReportElement(List pProperties, Document pDocument) {
    if (isLoggingDebug()) {
      logDebug("Creating query report element.");
    }

    // The comment becomes the first child, ahead of propertyReport; queryReport becomes the
    // document element, after the generation comment already added by createQueryReportDocument.
    Element queryReport = pDocument.createElement("queryReport");
    queryReport.appendChild(pDocument.createComment("Meta-data property list."));
    pDocument.appendChild(queryReport);
    createPropertyReportElement(pProperties, queryReport, pDocument);
  }

  /**
   * creates a query-report document
   * @param pProperties
   * @return document
   */
  Document createQueryReportDocument(List pProperties) {

    if (isLoggingDebug()) {
      logDebug("Creating query report DOM. pProperties:" + pProperties);
    }

    // The leading comment records this component's absolute name and the current time in the
    // default locale's date-time format, and it sits before the root element.
    Document document = createDocument();
    document.appendChild(document.createComment("This query report was automatically "
      + "generated by " + getAbsoluteName() + " " + "at "
      + DateFormat.getDateTimeInstance().format(
        Calendar.getInstance().getTime())
      + ""));
    createQueryReportElement(pProperties, document);
    return document;
  }

  // **************************************************

  protected void transformToXML(Document pDocument, OutputStream pOut) {
    // A TransformerException is logged here and rethrown as an unchecked exception, so callers
    // see every failure as unchecked.
    DOMSource source = new DOMSource(pDocument);
    StreamResult result = new StreamResult(pOut);
    try {
      // Uses the shared transformer with whatever output properties it already has, since none are
      // set here; the stream is not closed here, so the caller keeps ownership of it.
      getTransformer().transform(source, result);
    } catch (TransformerException te) {
      if (isLoggingError()) {
        logError(te);
      }
      throw new RuntimeException(te);
    }
  }

  // **************************************************

  /**
   * takes the provided ID, pProperties and pOut OutputStream
   * and creates a query-report XML document from it, which is
   * output to pOut.  in addition, if a destination directory
   * is specified, this XML will be written out to disk.
   * @param pId
   * @param pProperties
   * @param pOut
   * @throws SearchUpdateException if something goes wrong
   */
  public void generateXMLForProperties(String pId, List pProperties,
    OutputStream pOut) throws SearchUpdateException {

    Document document = null;

    // All three checks run before any work, so nothing reaches pOut when an argument is null.
    if (pId == null) {
      throw new SearchUpdateException("pId is null.");
    }

    if (pProperties == null) {
      throw new SearchUpdateException("pProperties is null.");
    }

    if (pOut == null) {
      throw new SearchUpdateException("pOut is null.");
    }

    if (isLoggingDebug()) {
      logDebug("generateXMLForProperties called.");
      logDebug("pId: " + pId);
      logDebug("pProperties: " + pProperties);
      logDebug("pProperties.size():" + pProperties.size());

      // The debug listing casts each entry as createPropertyElement does, so with debug logging
      // on, a wrong entry type fails here, before the DOM is built.
      for (Iterator it = pProperties.iterator(); it.hasNext();) {
        logDebug(((SearchUpdateOutputProperty) it.next()).toString());
      }

      logDebug("pOut: " + pOut.getClass());
    }

    // Catching Throwable turns any failure, including a cast error or a missing builder, into
    // SearchUpdateException; the new exception carries only the message, and the cause appears
    // only in the log.
    try {
      document = createQueryReportDocument(pProperties);
    } catch (Throwable t) {
      if (isLoggingError()) {
        logError("Failed to create DOM for search update output properties.", t);
      }

      throw new SearchUpdateException(
        "Failed to create DOM for search update output properties.");
    }

    if (isLoggingDebug()) {
      // The node dump walks the whole tree, so it is built only when debug logging is enabled.
      logDebug(getNodeLog(document));
    }

    try {
      // The caller's stream is written first; if that fails, the method throws before the file is
      // attempted.
      transformToXML(document, pOut);
    } catch (Throwable t) {
      if (isLoggingError()) {
        logError("Failed to transform DOM to XML for search update output properties.", t);
      }

      throw new SearchUpdateException(
        "Failed to transform DOM to XML for search update output properties.");
    }

    // Writing to disk is optional: a null, missing or read-only directory is skipped with at most
    // a debug message, and the method still returns normally after the stream output.
    File destinationDirectory = getDestinationDirectory();
    if (destinationDirectory != null) {
      if (destinationDirectory.exists() == true) {
        if (destinationDirectory.canWrite() == true) {
          // For pId "prod123" this names the file aux-update-prod123.xml in the destination
          // directory; FileOutputStream replaces any existing file of that name.
          File destinationFile =
            new File(destinationDirectory, "aux-update-" + pId + ".xml");
          
          FileOutputStream fileStream = null;
          if (isLoggingDebug()) {
            logDebug("Attempting to write search update xml to file: "
              + destinationFile.getAbsolutePath());
          }

          // write output to destination file.
          try {
            fileStream = new FileOutputStream(destinationFile);
            transformToXML(document, fileStream);
          } catch (Throwable t) {
            if (isLoggingDebug()) {
              logDebug("Failed to transform DOM to file stream XML for search update output properties.",
                t);
            }
          } finally {
            // close output stream
            try {
              if (fileStream != null) {
                fileStream.close();
              }
            } catch (IOException ie) {
            }
          }

        } else {
          if (isLoggingDebug()) {
            logDebug("Destination directory is read-only: "
              + destinationDirectory.getAbsolutePath());
          }
        }
      } else {
        if (isLoggingDebug()) {
          logDebug("Destination directory does not exist: "
            + destinationDirectory.getAbsolutePath());
        }
      }
    }
  }

  /**
   * Recursively builds a debug string depth-first: the node's toString, then its attributes in
   * parentheses followed by CRLF, then each child in order. A property element with three
   * attributes yields its own string, "(" plus the three attribute strings plus ")\r\n", then its
   * text child's string.
   */
  private String getNodeLog(Node pNode) {
    String desc = pNode.toString();
    NamedNodeMap attr = pNode.getAttributes();
    if (attr != null && attr.getLength() > 0) {
      desc += "(";
      for (int i = 0; i < attr.getLength(); i++) {
        desc += getNodeLog(attr.item(i));
      }
      desc += ")\r\n";
    }

    NodeList nodes = pNode.getChildNodes();
    if (nodes != null) {
      for (int i = 0; i < nodes.getLength(); i++) {
        desc += getNodeLog(nodes.item(i));
      }
    }

    return desc;
  }

}
