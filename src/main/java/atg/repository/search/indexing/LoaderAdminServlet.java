package atg.repository.search.indexing;

import atg.core.net.URLUtils;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceAdminServlet;

import java.io.IOException;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Admin page for a LoaderImpl service. It lists the active update contexts and offers a cancel
 * link for each running context.
 */
public class LoaderAdminServlet
    extends ServiceAdminServlet
{
    public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/LoaderAdminServlet.java#3 $$Change: 1174377 $";

    //-----------------------------------------------------------------
    /**
     * Creates a new <code>{@link LoaderAdminServlet}</code> instance.
     */
    public LoaderAdminServlet(Object pService, Nucleus pNucleus) {
            super(pService, pNucleus);
    }  

    
    //-----------------------------------------------------------------
    protected void printAdmin(HttpServletRequest  pRequest,
                              HttpServletResponse pResponse,
                              ServletOutputStream pOut)
            throws ServletException, IOException
    {        
        // Parse parameters to check if the current uow is being cancelled
        String strCancelPath = pRequest.getParameter("cancelContext");
        // The wrapped service must be a LoaderImpl, otherwise this cast throws ClassCastException.
        LoaderImpl loader = (LoaderImpl)mService;
        // The cancel request is handled before the statuses are read, so the table reflects the
        // state after the cancel call.
        if (strCancelPath != null) {
            loader.cancelActiveContext(strCancelPath);
        }
        ContextStatus[] statuses = loader.getActiveContextStatuses();
        printAdminStatuses(pRequest, pResponse, pOut, statuses, null);
    } // method: printAdmin()

    
    //-----------------------------------------------------------------
    protected void printAdminStatuses(HttpServletRequest pRequest,
                                      HttpServletResponse pResponse,
                                      ServletOutputStream pOut,
                                      ContextStatus[] contextStatuses,
                                      Object additionalData)
            throws ServletException, IOException
    {        
        // Base URL of this admin page; the cancel links add their parameter to it.
        String serviceNameUrl = formatServiceName(pRequest.getPathInfo(),
                                                  pRequest);
        ContextStatus[] statuses = contextStatuses;
        
        pOut.println("<h1>Active Updates</h1>");
        pOut.println("<table border>");
        pOut.println("  <tr>");
        pOut.println("    <th>Output Configuration Path</th>");
        pOut.println("    <th>Content ID</th>");
        pOut.println("    <th>Last activity persisted time</th>");
        pOut.println("    <th>Successes</th>");
        pOut.println("    <th>Failures</th>");
        pOut.println("    <th>Status</th>");
        pOut.println("    <th>Action</th>");
        pOut.println("  </tr>");
        for (int i=0; i<statuses.length; i++)
        {
            ContextStatus status = statuses[i];
            // Rows alternate CSS classes, starting with "even" for the first row.
            String tableRowClass = (i%2==0) ? "even" : "odd";
            pOut.println("  <tr class=\""+tableRowClass+"\">");
            pOut.println("    <td>" + status.getIndexingOutputConfigurationPath() + "</td>");
            pOut.println("    <td>" + status.getIndexInfo().getContentId() + "</td>");
            // The persisted time is taken as milliseconds since the epoch. It is printed by
            // Date.toString in the server's default time zone.
            pOut.println("    <td>" + new Date(status.getLastActivityPersistedTime()) + "</td>");
            pOut.println("    <td>" + status.getNumSuccesses() + "</td>");
            pOut.println("    <td>" + status.getNumFailures() + "</td>");
            pOut.println("    <td>" + status.getStatus() + "</td>");
            pOut.print(  "     <td>");  generateActionContent(pOut, serviceNameUrl, status, additionalData);  pOut.println("</td>");
            pOut.println("  </tr>");
        }
        pOut.println("</table>");
    } // method: printAdminStatuses()
          

    //-----------------------------------------------------------------
    protected void generateActionContent(ServletOutputStream pOut, String serviceNameUrl, ContextStatus status, Object additionalData)
            throws IOException
    {
        // Only running contexts get a link. The other rows print a non-breaking space so the cell
        // is not empty.
        if (status.getStatus() == ContextStatusEnum.RUNNING) {
            StringBuffer strbufURL = new StringBuffer(serviceNameUrl);
            // The configuration path is URL-escaped. A null path adds no parameter, so the link
            // points back at the plain page.
            LoaderAdminServlet.this.appendParam(strbufURL, "cancelContext", status.getIndexingOutputConfigurationPath());
            pOut.print("<a href=\""+strbufURL + "\">Cancel</a>");
        } else {
            pOut.print("&nbsp;");
        }
    }
    
    //-----------------------------------------------------------------
    /**
     * Called prior to appending any param onto the URL.  If the URL already
     * contains the question mark (?), appends an &amp;.  Otherwise appends a ?.
     */
    StringBuffer appendDelim(StringBuffer pBuffer) {
        // The whole buffer is searched for "?". For example, "/svc" becomes "/svc?" and "/svc?a=1"
        // becomes "/svc?a=1&".
        if (pBuffer.indexOf("?") == -1) {
            pBuffer.append("?");
        } else {
            pBuffer.append("&");
        }
        return pBuffer;
    } 

    
    //-----------------------------------------------------------------
    /**
     * Appends the given parameter name and value into the given url string 
     * buffer.  Properly escapes string.  
     * @param pBuffer The Buffer to write the new paramter to
     * @param pName The Name of the parameter
     * @param pValue The value of the parameter
     */
    StringBuffer appendParam(StringBuffer pBuffer, String pName, String pValue) {
        // A null value adds nothing at all, neither delimiter nor name. Only the value is escaped,
        // not the name.
        if (pValue != null) {
            appendDelim(pBuffer)
            .append(pName)
            .append("=")
            .append(URLUtils.escapeUrlString(pValue));
        }
        return pBuffer;
    }
   
      
    //-----------------------------------------------------------------
    /**
     * Copies the named parameter from the given http servlet request to the 
     * given url string buffer.
     * @param pBuffer the string buffer to append the param to
     * @param pRequest the http servlet request to read the param value from
     * @param pName the name of the param to append
     */
    StringBuffer appendParam (StringBuffer pBuffer, 
                              HttpServletRequest pRequest, 
                              String pName) {
        // If the request lacks the parameter, nothing is appended.
        return appendParam(pBuffer, pName, pRequest.getParameter(pName));
    }
    
    
    
} // class: LoaderAdminServlet
