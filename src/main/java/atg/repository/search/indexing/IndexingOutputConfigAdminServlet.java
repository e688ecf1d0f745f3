package atg.repository.search.indexing;

import atg.core.i18n.LayeredResourceBundle;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceAdminServlet;
import atg.repository.search.indexing.specifier.OutputItemSpecifier;
import atg.service.dynamo.LangLicense;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet used in the Nucleus administration pages to preview output objects or 
 * manually queue items for indexing.  The servlet handles requests from the IndexingOutputConfig
 * component.
 */
public class IndexingOutputConfigAdminServlet extends ServiceAdminServlet
{

	public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/IndexingOutputConfigAdminServlet.java#3 $$Change: 1174377 $";
	public static final long serialVersionUID = CLASS_VERSION.hashCode();

	static final String MY_RESOURCE_NAME = "atg.search.Resources";
	static ResourceBundle sResourceBundle =
		LayeredResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());
	//---------------------------------------------------------------
	//  Constants for HTML strings
	//---------------------------------------------------------------
	static final String HTML_HEADER_TEST_DOCUMENT_GENERATION =
		"html.header.testDocumentGeneration";
	static final String HTML_INPUT_ENTER_REPOSITORY_ID = "html.input.enterRepositoryId";
	static final String HTML_TEXT_GENERATE_XHTML_DOCUMENT = "html.text.generateXHTMLDocument";
	static final String HTML_INPUT_ID = "html.input.id";
	static final String HTML_BUTTON_GENERATE = "html.button.generate";
	static final String HTML_HEADER_VALIDATION_MESSAGES = "html.header.validationMessages";
	static final String HTML_COLUMN_TYPE = "html.column.type";
	static final String HTML_COLUMN_MESSAGE = "html.column.message";
	static final String HTML_HEADER_MANUALLY_REINDEX = "html.header.manuallyReindex";
	static final String HTML_COLUMN_PARAMETER = "html.column.parameter";
	static final String HTML_COLUMN_DESCRIPTION = "html.column.description";
	static final String HTML_COLUMN_VALUE = "html.column.value";
	static final String HTML_BUTTON_SUBMIT = "html.button.submit";
	//---------------------------------------------------------------

	private static String MANUAL_INDEX_REQUEST_NAME = "manualIndexRequestName";

	private IndexingOutputConfig mOutputConfig;
	private List<AdminError> mErrors = new ArrayList<>();


	protected IndexingOutputConfig getIndexingOutputConfig()
	{
		return mOutputConfig;
	}
	
	public IndexingOutputConfigAdminServlet(Object pService, Nucleus pNucleus)
	{
		super( pService, pNucleus );
		mOutputConfig = (IndexingOutputConfig)pService;
	}

	/**
	 * (non-Javadoc)
	 * @see atg.nucleus.ServiceAdminServlet#printAdmin(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, javax.servlet.ServletOutputStream)
	 */
	@Override
	protected void printAdmin(HttpServletRequest pRequest, HttpServletResponse pResponse, ServletOutputStream pOut) throws ServletException, IOException 
	{
		synchronized (mErrors)
		{
			this.printTestDocumentGeneration(pRequest, pResponse, pOut);
			this.handleTestDocumentGeneration(pRequest, pResponse, pOut);
			this.printValidationMessages(pRequest, pResponse, pOut);
			this.printManualIndexRequests(pRequest, pResponse, pOut);
			this.handleManualIndexRequest(pRequest, pResponse, pOut);
			this.showErrors(pOut);
		}
	}

	/**
	 * Renders a form that lets the user enter the id of a top-level item and generate
	 * a test document for it.  If the document level differs from the top level, both
	 * item descriptor names are shown.
	 * 
	 * @param pRequest
	 * @param pResponse
	 * @param pOut The OutputStream used to write data back to the servlet.
	 */
	protected void printTestDocumentGeneration(HttpServletRequest pRequest,
			HttpServletResponse pResponse, ServletOutputStream pOut) throws IOException 
	{
		OutputItemSpecifier outputSpecifier;
		OutputItemSpecifier topLevelSpecifier = this.getIndexingOutputConfig().getOutputItemSpecifier();

		if (topLevelSpecifier != null)
		{
			outputSpecifier = topLevelSpecifier.getDocumentLevelOutputItemSpecifier();

			//Title for the section:
			String msg = ResourceUtils.getMsgResource(HTML_HEADER_TEST_DOCUMENT_GENERATION, MY_RESOURCE_NAME, sResourceBundle);
			pOut.println("<h1>" + msg + "</h1>");

			//Begin a form so the user may choose an item and view the generated document:
			pOut.println("<form method=\"POST\" action=\"" + formatServiceName(pRequest.getPathInfo(), pRequest) + "\">");

			//Display eventual name of document to be produced:
			if (topLevelSpecifier != outputSpecifier)
			{
				Object[] args = {"<strong>" + topLevelSpecifier.getItemDescriptorName()  + "</strong>", "<strong>" + outputSpecifier.getItemDescriptorName() + "</strong>"};
				msg = ResourceUtils.getMsgResource(HTML_INPUT_ENTER_REPOSITORY_ID, MY_RESOURCE_NAME, sResourceBundle, args);			
				pOut.println(msg);
			}
			else
			{
				Object[] args = {"<strong>" + outputSpecifier.getItemDescriptorName()  + "</strong><br/>"};
				msg = ResourceUtils.getMsgResource(HTML_TEXT_GENERATE_XHTML_DOCUMENT, MY_RESOURCE_NAME, sResourceBundle, args);
				pOut.println(msg);
			}

			//Render line to allow user to enter ID of top-level item:
			pOut.println("<br /><strong>");
			pOut.println(topLevelSpecifier.getItemDescriptorName());
			msg = ResourceUtils.getMsgResource(HTML_INPUT_ID, MY_RESOURCE_NAME, sResourceBundle);
			pOut.println("</strong> " +  msg + " &nbsp;");
			pOut.println("  <input type=\"text\" size=\"30\" name=\"itemId\"></input> ");
			msg = ResourceUtils.getMsgResource(HTML_BUTTON_GENERATE, MY_RESOURCE_NAME, sResourceBundle);
			pOut.println("  <input type=\"submit\" size=\"30\" value=\""+ msg +"\"></input> ");
			pOut.println("</form>");			
		}
	}

	/**
	 * User has entered a repository id of a given item.  Generates the test document for that item
	 * and renders its lines with the angle brackets escaped.
	 * @param pRequest
	 * @param pResponse
	 * @param pOut The OutputStream used to write data back to the servlet.
	 * @throws IOException
	 */
	protected void handleTestDocumentGeneration(HttpServletRequest pRequest, HttpServletResponse pResponse, ServletOutputStream pOut) throws IOException 
	{
		List<String> output = null;

		String itemId = pRequest.getParameter("itemId");
		if (!StringUtils.isBlank(itemId))
		{
			output = this.getIndexingOutputConfig().generateTestDocument(itemId);
		}

		if (output != null)
		{
			pOut.println("<pre>");
			for(String line : output) 
			{
				pOut.println("<p>");
				line = line.replaceAll(">", "&gt;").replaceAll("<", "&lt;");
				pOut.println(line);
				pOut.println("</p>");
			}
			pOut.println("</pre>");
		}
	}

	/**
	 * Display any errors found during validation.
	 * 
	 * @param pRequest
	 * @param pResponse
	 * @param pOut The OutputStream used to write data back to the servlet.
	 * @throws IOException
	 */
	protected void printValidationMessages(HttpServletRequest pRequest, HttpServletResponse pResponse, ServletOutputStream pOut) throws IOException 
	{
		List<String[]> messages = this.getIndexingOutputConfig().getValidationMessages();

		if (messages.size() > 0)
		{
			//Display title:
			String msg = ResourceUtils.getMsgResource(HTML_HEADER_VALIDATION_MESSAGES, MY_RESOURCE_NAME, sResourceBundle);
			pOut.println("<h1>" + msg + "</h1>");

			//Render all messages into the following table:
			pOut.println("<table border>");
			msg = ResourceUtils.getMsgResource(HTML_COLUMN_TYPE, MY_RESOURCE_NAME, sResourceBundle);
			String msg2 = ResourceUtils.getMsgResource(HTML_COLUMN_MESSAGE, MY_RESOURCE_NAME, sResourceBundle);
			pOut.println("  <tr><th>"+ msg + "</th><th>"+ msg2 + "</th></tr>");

			int c = 0;
			for (String[] message : messages)
			{
				pOut.println("  <tr class=\"" + ((c % 2 == 0) ? "even" : "odd") + "\">");

				for (String value : message)
				{
					pOut.println("    <td>" + value + "</td>");
				}

				pOut.println("  </tr>");

				c++;
			}

			pOut.println("</table>");
			pOut.println("<br /><br />");
		}

	}

	/**
	 * Display all the required information to allow the user to manually queue items for indexing.
	 * @param pRequest
	 * @param pResponse
	 * @param pOut - The ServletOutputStream used to write data back to the servlet.
	 * @throws IOException
	 */
	protected void printManualIndexRequests(HttpServletRequest pRequest, HttpServletResponse pResponse, ServletOutputStream pOut) throws IOException 
	{
		ManualIndexRequest[] manualIndexRequests = this.getIndexingOutputConfig().getManualIndexRequests();
		String msg = null;

		if (manualIndexRequests == null || manualIndexRequests.length == 0)
		{
			return;
		}

		//Print all possible manual (re-)indexing requests for the given indexing output configuration:
		for (int i=0;i<manualIndexRequests.length;i++)
		{
			ManualIndexRequest manualIndexRequest = manualIndexRequests[i];
			String itemDescName = manualIndexRequest.getItemDescriptorName();
			//Only generate the header once, using the first request's item descriptor name:
			if (i==0)
			{
				Object[] args = {itemDescName};
				msg = ResourceUtils.getMsgResource(HTML_HEADER_MANUALLY_REINDEX, MY_RESOURCE_NAME, sResourceBundle, args);
				pOut.println("<h1>" + msg + "</h1>");
			}

			// Identifies this request when the form is submitted
			String name = manualIndexRequest.getName();

			String description = manualIndexRequest.getDescription();
			pOut.println("<h2>" + description + "</h2>");
			pOut.println("<form method=\"POST\" action=\"" + formatServiceName(pRequest.getPathInfo(), pRequest) + "\">");

			//Print table with the parameters to this call:
			pOut.println("<input type=\"hidden\" name=\"" + MANUAL_INDEX_REQUEST_NAME + "\" value=\""+ name +"\"/>");
			List<String> paramNames = manualIndexRequest.getParameterNames();
			if ( paramNames != null && paramNames.size() > 0 )
			{

				Map<String, String> paramDescriptionMap = manualIndexRequest.getParameterDescriptions();
				pOut.println("<table border>");
				msg = ResourceUtils.getMsgResource(HTML_COLUMN_PARAMETER, MY_RESOURCE_NAME, sResourceBundle);
				String msg1 = ResourceUtils.getMsgResource(HTML_COLUMN_DESCRIPTION, MY_RESOURCE_NAME, sResourceBundle);
				String msg2 = ResourceUtils.getMsgResource(HTML_COLUMN_VALUE, MY_RESOURCE_NAME, sResourceBundle);
				pOut.println("  <tr><th>" + msg + "</th><th>" + msg1 + "</th><th>" + msg2 + "</th></tr>");

				//Loop over the description and parameter names, and render rows into the table:
				for (String paramName : paramNames)
				{
					String paramDescription = paramDescriptionMap != null ? paramDescriptionMap.get(paramName) : "";

					pOut.println("  <tr><td>" + paramName + "</td><td>" + paramDescription
							+ "</td><td><input type=\"text\" size=\"50\" name=\"" + paramName + "\"/></td></tr>");
				}

				pOut.println("</table>");
			}

			//Print submit button:
			msg = ResourceUtils.getMsgResource(HTML_BUTTON_SUBMIT, MY_RESOURCE_NAME, sResourceBundle);
			pOut.println("<input type=\"submit\" size=\"30\" value=\"" + msg + "\"/> ");
			pOut.println("</form>");
		}

	}

	/**
	 * The user has clicked submit to queue items for incremental indexing.
	 * @param pRequest
	 * @param pResponse
	 * @param pOut - The ServletOutputStream used to write data back to the servlet.
	 * @throws IOException
	 */
	protected void handleManualIndexRequest(HttpServletRequest pRequest, HttpServletResponse pResponse, ServletOutputStream pOut) throws IOException {
		try
		{
			String manualIndexRequestName = pRequest.getParameter(MANUAL_INDEX_REQUEST_NAME);
			// need to qualify the manual index request to determine if we can do the queue

			if (!StringUtils.isBlank(manualIndexRequestName)) 
			{
				ManualIndexRequest[] manualIndexRequests = this.getIndexingOutputConfig().getManualIndexRequests();

				for (int i=0;i<manualIndexRequests.length;i++)
				{
					ManualIndexRequest manualIndexRequest = manualIndexRequests[i];

					// Match the submitted request name against each configured request
					String name = manualIndexRequest.getName();
					if (manualIndexRequestName.equals(name))
					{
						List<String> args = new ArrayList<String>();
						List<String> paramNames = manualIndexRequest.getParameterNames();
						if (paramNames != null)
						{
							for (String paramName : paramNames)
							{
								String paramValue = pRequest.getParameter(paramName);
								args.add(paramValue);
							}
						}

						try 
						{
							long numItemsQueued = manualIndexRequest.queueItems(args);
							pOut.println ("<b>"+ numItemsQueued +" items were queued for incremental indexing");
						} catch (IndexingException e) {
							this.addError(e, "Error trying to manually queue items for incremental indexing.  Query args: " + args);
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			this.addError(e, "Error trying to manually queue items for incremental indexing.");
		}

	}

	/**
	 * Stacks up a list of errors to be rendered during the current request.
	 * @param pError - Exception thrown during processing
	 * @param pMessage - Message to render along with exception information
	 */
	private void addError(Exception pError, String pMessage) 
	{
		this.mErrors.add(new AdminError(pMessage, pError));
	}

	/**
	 * Stacks up a list of errors to be rendered during the current request.
	 * @param pMessage - Message to render along with exception information
	 */
	private void addError(String pMessage) 
	{
		this.addError(null, pMessage);
	}

	/**
	 * Render all stacked up errors.
	 * @param pOut
	 * @throws IOException
	 */
	private void showErrors(ServletOutputStream pOut) throws IOException 
	{
		if (!this.mErrors.isEmpty())
		{
			pOut.println("<h2>Errors</h2>");

			//Render errors and their causes in a table:
			pOut.println("<table>");
			for (AdminError e : this.mErrors) 
			{
				pOut.println("<tr><td><b>" + escapeHtml(e.toString()) + "</b></td></tr>");
				Throwable cause = e.getCause();

				while (cause != null) 
				{
					pOut.println("<tr><td>&nbsp;&nbsp;&nbsp;&nbsp;" + escapeHtml(cause.toString()) + "</td></tr>");
					cause = cause.getCause();
				}

				if (this.getIndexingOutputConfig().isLoggingError())
				{
					// Log the error
					this.getIndexingOutputConfig().logError(e);
				}
			}
			pOut.println("</table>");
			this.mErrors.clear();
		}
	}

	/**
	 * Internal helper class used for collecting information on errors.
	 */
	static class AdminError extends Exception 
	{
		public static final long serialVersionUID = CLASS_VERSION.hashCode();
		protected AdminError(String pMessage) 
		{
			super(pMessage);
		}

		protected AdminError(Throwable pCause)
		{
			super(pCause);
		}

		protected AdminError(String pMessage, Throwable pCause)
		{
			super(pMessage, pCause);
		}

		protected AdminError()
		{
			super();
		}
	}
}
