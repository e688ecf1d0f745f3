package atg.repository.search.indexing;

import atg.adapter.gsa.GSAView;
import atg.core.util.StringUtils;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of ManualIndexRequest that handles executing a query based on a list of ids.
 */
public class ManualIndexRequestIdList extends ManualIndexRequestImpl
{
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/ManualIndexRequestIdList.java#3 $$Change: 1174377 $";

  /**
   * Ids are trimmed and quoted. For example, [" a", "b "] gives ID IN {"a","b"}, and an empty list
   * gives ID IN {}.
   */
  protected String getRql(List<String> pIds) {
    StringBuilder b = new StringBuilder("ID IN {");
    boolean first = true;
    for (String id: pIds) {
      id = id.trim();
      if (first) {
        first = false;
      } else {
        b.append(",");
      }
      b.append("\"").append(id).append("\"");
    }
    b.append("}");
    return b.toString();
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected Query generateQuery(Object[] pArgs)
    throws IndexingException {

    try {
      // Exactly one argument is accepted: a single comma-delimited string of ids.
      if (pArgs == null || pArgs.length != 1) {
        throw new IllegalArgumentException("Expected exactly one argument - a list of comma delimited item ids but was passed " +
                                           pArgs);
      }
      String idStr = (String)pArgs[0];
      if (StringUtils.isBlank(idStr)) {
        throw new IllegalArgumentException("Expected a list of comma delimited item ids but was passed a blank string");
      }

      // split does not trim and drops only trailing empty parts. For example, "a, b,,c," yields
      // "a", " b", "", "c".
      // Each part is trimmed and blank parts are skipped.
      List<String> ids = new ArrayList<String>();
      for (String id : idStr.split(",")) {
        if (!StringUtils.isBlank(id)) {
          ids.add(id.trim());
        }
      }
      String[] idArray = ids.toArray(new String[ids.size()]);

      GSAView view = (GSAView)getRepository().getView(getItemDescriptorName());
      QueryBuilder qb = view.getQueryBuilder();

      Query query = qb.createIdMatchingQuery(idArray);
      // The query is narrowed to the output config's item group when one is set.
      query = appendRepositoryItemGroupQuery(qb, query);
      return query;
    }
    catch (RepositoryException e) {
      throw new IndexingException(e);
    }
  }

  /** 
   * {@inheritDoc}
   * 
   * This variant assumes that the inputs is a list of repository ids 
   * separated by ',' that will be used to find specific items to
   * index.  
   * @see atg.repository.search.indexing.ManualIndexRequestImpl#executeQuery(java.lang.Object[])
   */
  @Override
  public RepositoryItem[] executeQuery(Object[] pArgs)
    throws IndexingException {

    try { 
      // Ids are built into the query itself, so the query runs without separate arguments.
      Query query = generateQuery(pArgs);
      GSAView view = (GSAView)getRepository().getView(getItemDescriptorName());
      RepositoryItem[] items = view.executeQuery(query);
      return items;
    }
    catch (RepositoryException e) {
      throw new IndexingException(e);
    }
  }

}
