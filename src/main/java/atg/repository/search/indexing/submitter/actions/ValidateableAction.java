/*
 * Declares the check each recorded action implements: compare itself with caller-supplied expected
 * data and add errors to pErrors on a mismatch.
 */
package atg.repository.search.indexing.submitter.actions;

import java.util.List;

public interface ValidateableAction 
{
  public static
    String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/submitter/actions/ValidateableAction.java#3 $$Change: 1174377 $";

  public boolean validate (Object data, List pErrors);
}
