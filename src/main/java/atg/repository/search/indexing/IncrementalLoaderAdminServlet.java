/*
 * Extends the base admin page of an incremental loader with two HTML sections: a per-config
 * listing of monitored properties and a table of insert, update and delete counts per monitored
 * item descriptor. The managed service is cast to IncrementalLoaderImpl both to reach its analyzer
 * and to reach its monitor statistics. The analyzer maps run from repository path and item name,
 * to property, to config paths. They are inverted so that each config path gets its own table. The
 * property listing appears only when the request asks for it; otherwise a link to request it is
 * printed.
 */
package atg.repository.search.indexing;

import atg.nucleus.Nucleus;
import atg.repository.ItemDescriptorImpl;
import atg.repository.RepositoryItemDescriptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet used to assist the administrative console in displaying indexing
 * information relating to the indexing process.
 * 
 */
public class IncrementalLoaderAdminServlet 
extends LoaderAdminServlet
{
    //---------------------------------------
    /** Class version string. */
    public static String CLASS_VERSION =
        "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/IncrementalLoaderAdminServlet.java#4 $$Change: 1179550 $";

    /**
     * Derived from the hash of the version string, so the serial ID changes whenever that string
     * changes.
     */
    public static final long serialVersionUID = CLASS_VERSION.hashCode ();

    /** Request parameter name for the boolean indicating whether we should show the monitored properties. */
    public static final String PARAM_SHOW_MONITORED = "showMonitored";

    //---------------------------------------
    /**
     * Constructor
     * 
     * @param pService
     *            the component this servlet is performing administration for.
     * @param pNucleus
     *            the nucleus the component being managed is running in.
     */
    public IncrementalLoaderAdminServlet (Object pService, Nucleus pNucleus)
    {
        super (pService, pNucleus);
    }


    //-------------------------------------
    /**
     * Adds the monitored properties and monitored item descriptor statistics
     * to the standard admin output.
     */
    @Override
    protected void printAdmin(HttpServletRequest pRequest,
                              HttpServletResponse pResponse,
                              ServletOutputStream pOut)
        throws ServletException, IOException
    {
        // The base output comes first, then the monitored-properties section (or its link), then
        // the statistics table.
        super.printAdmin(pRequest, pResponse, pOut);

        // print out monitored properties
        printMonitoredProperties(pRequest, pResponse, pOut);

        
        // print out monitored item information
        IncrementalLoaderImpl il = (IncrementalLoaderImpl) mService;
        // Only the keys drive the rows here; each key's counts are fetched again through
        // getMonitorInfoFor.
        Map<RepositoryItemDescriptor, List<MonitorInfo>> monitored =
            il.getMonitoredItemDescriptors();

        pOut.println("<h1>Monitored ItemDescriptor Statistics</h1>");

        pOut.println("<table border>");
        pOut.println("  <tr>");
        pOut.println("    <th>Repository</th>");
        pOut.println("    <th>Item Descriptor</th>");
        pOut.println("    <th>Inserts</th>");
        pOut.println("    <th>Updates</th>");
        pOut.println("    <th>Deletes</th>");
        pOut.println("  </tr>");

        // Counts the rows printed so far, so that row styles alternate.
        int rowCounter = 0;
        Iterator<RepositoryItemDescriptor> ii = monitored.keySet().iterator();
        while(ii.hasNext()) {
            // The cast requires every key to be an ItemDescriptorImpl; any other implementation
            // throws ClassCastException.
            ItemDescriptorImpl idi = (ItemDescriptorImpl)ii.next();
            List<MonitorInfo> mil = il.getMonitorInfoFor(idi);

            // Totals are summed over all MonitorInfo entries for the descriptor. For example,
            // entries with 3 and 2 inserts show 5, and an empty list shows zeros.
            int insertCount = 0;
            int updateCount = 0;
            int deleteCount = 0;
            for (MonitorInfo mi : mil) {
                insertCount += mi.getInsertCount();
                updateCount += mi.getUpdateCount();
                deleteCount += mi.getDeleteCount();
            }

            // The post-increment tests the old value: the first row (0) is "even", the second (1)
            // is "odd", and so on.
            String tableRowClass = (rowCounter++ % 2 == 0) ? "even" : "odd";
            pOut.println("  <tr class=\"" + tableRowClass + "\">");
            pOut.println("    <td>" + idi.getRepository().getRepositoryName() + "</td>");
            pOut.println("    <td>" + idi.getItemDescriptorName() + "</td>");
            pOut.println("    <td>" + insertCount + "</td>");
            pOut.println("    <td>" + updateCount + "</td>");
            pOut.println("    <td>" + deleteCount + "</td>");
            pOut.println("  </tr>");
        }
        pOut.println("</table>");
    }


    /**
     * Print out information about the monitored properties
     */
    protected void printMonitoredProperties(HttpServletRequest pRequest,
                                            HttpServletResponse pResponse,
                                            ServletOutputStream pOut)
        throws ServletException, IOException
    {
        // This URL points back to this admin page and is used to build the link that turns the
        // listing on.
        String strBaseURL = formatServiceName(pRequest.getPathInfo(), pRequest);

        // add link to show data if necessary
        if (! "true".equalsIgnoreCase(pRequest.getParameter(PARAM_SHOW_MONITORED))) {
            pOut.println("<p>" + "<a href=\"" + strBaseURL + "?" + PARAM_SHOW_MONITORED + "=true" +
                         "\">Show Monitored Properties</a><p>");
            return;
        }

        // show the monitored properties
        pOut.println("<h1>Monitored Properties</h1>");

        IncrementalLoaderImpl il = (IncrementalLoaderImpl) mService;

        // The analyzer field is read directly. Its shape is repository path and item name, then
        // property name, then the list of config paths monitoring that property.
        Map<DescriptorDependencyAnalyzerImpl.RepositoryPathAndItemName, Map<String, List<String>>> mapRepoAndItemNameToPropertyToConfigs =
                il.getAnalyzer().mRepoAndItemNameToPropertyToConfigs;

        // show the monitored properties
        Map<String, Map<DescriptorDependencyAnalyzerImpl.RepositoryPathAndItemName, List<String>>> iocToRepoPathAndItemToProperties =
                reverseAnalyzerMap(mapRepoAndItemNameToPropertyToConfigs);

        // then the referenced properties
        Map<DescriptorDependencyAnalyzerImpl.RepositoryPathAndItemName, Map<String, List<String>>> mapRepoAndItemNameToItemRefPropertyToConfigs =
                il.getAnalyzer().mRepoAndItemNameToItemRefPropertyToConfigs;
        // The referenced-property map is inverted separately. A config or item may therefore lack
        // an entry here even when it has monitored properties.
        Map<String, Map<DescriptorDependencyAnalyzerImpl.RepositoryPathAndItemName, List<String>>> iocToRepoPathAndItemToRefProperties =
                reverseAnalyzerMap(mapRepoAndItemNameToItemRefPropertyToConfigs);

        // Tables are produced only for configs present in the monitored-property map, sorted in
        // natural string order. A config that appears only among referenced properties gets no
        // table.
        String[] iocs = iocToRepoPathAndItemToProperties.keySet().toArray(new String[0]);
        Arrays.sort(iocs);
        for (String iocPath : iocs)
        {
            pOut.println("<h2>Monitored Properties for " + formatCompleteServiceLink(iocPath, pRequest) + "</h2>");

            pOut.println("<table border>");
            pOut.println("  <tr>");
            pOut.println("    <th>Repository</th>");
            pOut.println("    <th>Item Descriptor</th>");
            pOut.println("    <th>Property Names</th>");
            pOut.println("    <th>Referenced Property Names</th>");
            pOut.println("  </tr>");

            int rowCounter = 0;
            Map<DescriptorDependencyAnalyzerImpl.RepositoryPathAndItemName, List<String>> repoPathAndItemToProperties =
                    iocToRepoPathAndItemToProperties.get(iocPath);
            DescriptorDependencyAnalyzerImpl.RepositoryPathAndItemName[] repoPathAndItemNames =
                    repoPathAndItemToProperties.keySet().toArray(new DescriptorDependencyAnalyzerImpl.RepositoryPathAndItemName[0]);
            // sort the keys
            Arrays.sort(repoPathAndItemNames, new RepositoryPathAndItemNameComparator());
            Map<DescriptorDependencyAnalyzerImpl.RepositoryPathAndItemName, List<String>> repoPathAndItemToRefProperties =
                    iocToRepoPathAndItemToRefProperties.get(iocPath);
            for (DescriptorDependencyAnalyzerImpl.RepositoryPathAndItemName repoPathAndItemName : repoPathAndItemNames)
            {
                String[] propNames = repoPathAndItemToProperties.get(repoPathAndItemName).toArray(new String[0]);
                Arrays.sort(propNames);
                String[] refPropNames = null;
                // When a config or item has no referenced properties, an empty array is used so
                // that the sort and the join still work.
                if (null == repoPathAndItemToRefProperties || null == repoPathAndItemToRefProperties.get(repoPathAndItemName))
                {
                    refPropNames = new String[0];
                } else
                {
                    refPropNames = repoPathAndItemToRefProperties.get(repoPathAndItemName).toArray(new String[0]);
                }
                Arrays.sort(refPropNames);

                String tableRowClass = (rowCounter++ % 2 == 0) ? "even" : "odd";
                pOut.println("  <tr class=\"" + tableRowClass + "\">");
                pOut.println("    <td>" + formatCompleteServiceLink(repoPathAndItemName.getRepositoryPath(), pRequest) + "</td>");
                pOut.println("    <td>" + repoPathAndItemName.getItemName() + "</td>");
                pOut.println("    <td>" + toList(propNames) + "</td>");
                pOut.println("    <td>" + toList(refPropNames) + "</td>");
                pOut.println("  </tr>");
            }
            pOut.println("</table>");
        }
    }

    /**
     * Joins the names with ", " and skips "*" entries. For example, {"*", "name", "price"} gives
     * "name, price", and an array holding only "*" gives an empty cell.
     */
    private String toList(String[] pArray) {
        StringBuilder strbuf = new StringBuilder();
        for (String strCur : pArray) {
            if (strCur.equals("*")) continue;
            if (strbuf.length() != 0) strbuf.append(", ");
            strbuf.append(strCur);
        }
        return strbuf.toString();
    }


    /**
     * Reverse the map into a format that going from the IncrementalLoaderConfigurationPath to a map
     * of RepositoryPathAndItemName to propertyName
     */
    protected Map<String, Map<DescriptorDependencyAnalyzerImpl.RepositoryPathAndItemName, List<String>>> reverseAnalyzerMap(Map<DescriptorDependencyAnalyzerImpl.RepositoryPathAndItemName, Map<String, List<String>>> pAnalyzerMap) {
        // Inverts the map so that each config path leads to its repository/item keys and their
        // property lists. For example, (repoA, product) mapped to {displayName: [cfg1, cfg2]}
        // becomes cfg1 mapped to {(repoA, product): [displayName]}, and the same for cfg2. A
        // property listed twice for one config is added twice.
        Map<String, Map<DescriptorDependencyAnalyzerImpl.RepositoryPathAndItemName, List<String>>> reversedMap = new HashMap<String, Map<DescriptorDependencyAnalyzerImpl.RepositoryPathAndItemName, List<String>>>();

        for (Map.Entry<DescriptorDependencyAnalyzerImpl.RepositoryPathAndItemName, Map<String, List<String>>> entryCur : pAnalyzerMap.entrySet()) {
            DescriptorDependencyAnalyzerImpl.RepositoryPathAndItemName repoPathAndItemName = entryCur.getKey();
            Map<String, List<String>> mapPropertyToCmpns = entryCur.getValue();

            for (Map.Entry<String, List<String>> subEntryCur : mapPropertyToCmpns.entrySet()) {
                String strPropertyName = subEntryCur.getKey();
                List<String> iocPaths = subEntryCur.getValue();
                for (String iocPath : iocPaths)
                {
                    Map<DescriptorDependencyAnalyzerImpl.RepositoryPathAndItemName, List<String>> repoPathAndItemToProperties =
                            reversedMap.get(iocPath);
                    // The inner map for a config path is created on its first occurrence and then
                    // reused for later properties.
                    if (repoPathAndItemToProperties == null) {
                        repoPathAndItemToProperties = new HashMap<DescriptorDependencyAnalyzerImpl.RepositoryPathAndItemName,
                        List<String>>();
                        reversedMap.put(iocPath, repoPathAndItemToProperties);
                    }
                    List<String> props = repoPathAndItemToProperties.get(repoPathAndItemName);
                    // The property list for a repository/item pair is likewise created on first
                    // use, so lists only ever hold names that were actually seen.
                    if (props == null) {
                        props = new ArrayList<String>();
                        repoPathAndItemToProperties.put(repoPathAndItemName, props);
                    }
                    props.add(strPropertyName);
                }
            }
        }

        return reversedMap;
    }


    /**
     * Orders keys case-insensitively by repository path and breaks ties on item name. For example,
     * "/a/Repo" and "/A/repo" tie, so their item names decide the order.
     */
    public static class RepositoryPathAndItemNameComparator implements Comparator<DescriptorDependencyAnalyzerImpl.RepositoryPathAndItemName> {

        @Override
        public int compare(DescriptorDependencyAnalyzerImpl.RepositoryPathAndItemName o1,
                           DescriptorDependencyAnalyzerImpl.RepositoryPathAndItemName o2) {
            int result = String.CASE_INSENSITIVE_ORDER.compare(o1.getRepositoryPath(), o2.getRepositoryPath());
            if (result == 0)
                result = String.CASE_INSENSITIVE_ORDER.compare(o1.getItemName(), o2.getItemName());
            return result;
        }
    }
}
