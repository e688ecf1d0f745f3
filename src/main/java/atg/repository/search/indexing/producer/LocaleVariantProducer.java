/*
 * Walks through the configured locales as indexing variants, setting the context's current
 * document locale and a locale unique parameter for each one. It also handles the request side.
 * updateContextToReflectRequest copies the user's formatting locale into the context and
 * parameters. updateRequestStateFromParameterMap puts the parameter's locale onto the request and
 * returns a token. restoreRequestState uses that token to undo the change, so the two must be
 * called as a pair with the returned object.
 */
package atg.repository.search.indexing.producer;

import atg.core.i18n.LocaleTools;
import atg.core.i18n.LocaleUtils;
import atg.nucleus.GenericService;
import atg.repository.RepositoryItem;
import atg.repository.search.indexing.Context;
import atg.repository.search.indexing.IndexingOutputConfig;
import atg.repository.search.indexing.VariantProducer;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.RequestLocale;

import java.util.Locale;
import java.util.Map;

public class LocaleVariantProducer
  extends GenericService
  implements VariantProducer, UpdateFromRequestVariantProducer
{
  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/repository/search/indexing/producer/LocaleVariantProducer.java#4 $$Change: 1179550 $";

  /**
   * These sentinels are compared by identity (==) in restoreRequestState, so only these exact
   * instances are recognised.
   */
  static final String NO_UPDATE = "NO_UPDATE";
  static final String DELETE_REQUEST_LOCALE = "DELETE_REQUEST_LOCALE";
  
  //-------------------------------------
  // property: Locales
  Locale[] mLocales;
  public void setLocales(Locale[] pLocales) { mLocales = pLocales; }
  public Locale[] getLocales() { return mLocales; }
  //-------------------------------------
  // property: LocaleUniqueParamName
  String mLocaleUniqueParamName = "locale";
  public void setLocaleUniqueParamName(String pLocaleUniqueParamName) { mLocaleUniqueParamName = pLocaleUniqueParamName; }
  public String getLocaleUniqueParamName() { return mLocaleUniqueParamName; }
  //-------------------------------------

  public void doStartService()
  {
    // When no locales are configured, a single en_US entry is used, so prepareNextVariant always
    // has an array to index.
    if(mLocales == null)
    {
      mLocales = new Locale[] { RequestLocale.getCachedLocale("en_US") };
    }
  }

  public boolean prepareNextVariant(Context pContext,
                                    String pPropertyName,
                                    RepositoryItem pItem,
                                    int pIndex,
                                    Map pUniqueParams)
  {
    // Past the last locale, the document locale is cleared and false ends the sequence. With two
    // locales, indexes 0 and 1 succeed and index 2 stops.
    if(pIndex >= mLocales.length)
    {
      setDocumentLocale(pContext, null);
      return false;
    }
    setDocumentLocale(pContext, mLocales[pIndex]);
    // A null entry is allowed; it clears the document locale and stores a null parameter instead
    // of calling toString.
    if(mLocales[pIndex] == null)
      pUniqueParams.put(getLocaleUniqueParamName(), null);
    else
      pUniqueParams.put(getLocaleUniqueParamName(), mLocales[pIndex].toString());
    return true;
  }  
  
  /**
   * This is a protected hook, so subclasses can change how the locale reaches the context.
   */
  protected void setDocumentLocale(Context pContext, Locale pLocale)
  {
    pContext.setCurrentDocumentLocale(pLocale);
  }
  
  /**
   * Updates to locale stuff from the request.
   * 
   * @param The current context
   * @param The request object to augment
   * @param The current unique params map
   **/
  public void updateContextToReflectRequest(Context pContext,
                                            DynamoHttpServletRequest pRequest,
                                            Map<String, String> pUniqueParams)
  {
    // The locale comes from the user formatting helper, not from the request argument.
    Locale localeCur = LocaleTools.getInstance().getUserFormattingLocaleHelper().getLocale();
    pContext.setCurrentDocumentLocale(localeCur);
    pUniqueParams.put(getLocaleUniqueParamName(), localeCur.toString());
  }
  
  /**
   * Updates the request to reflect the locale for a single iteration of searching.
   * 
   * @param The request object to augment
   * @param The indexing output config.
   * @param The current unique params map, determining what request state to set.
   * @return An object that can be passed to <code>restoreRequestState</code>, 
   * to restore the request to what it was before this call.
   **/
  public Object updateRequestStateFromParameterMap(DynamoHttpServletRequest pRequest, 
                                                   IndexingOutputConfig pIndexingOutputConfig,
                                                   Map<String, String> pUniqueParams)
  {
    String strLocale = pUniqueParams.get(getLocaleUniqueParamName());
    // With no locale parameter, the request is left alone, and the sentinel tells
    // restoreRequestState to do nothing.
    if(strLocale == null)
      return NO_UPDATE;
    
    Locale localeNew = LocaleUtils.getCachedLocale(strLocale);
    
    RequestLocale reqLocale = pRequest.getRequestLocale();
    
    // If the request already has a RequestLocale, its previous locale is returned so it can be put
    // back. That locale may be null, which restoreRequestState handles as its own case.
    if(reqLocale != null)
    {
      Locale localeRestore = reqLocale.getLocale();
    
      reqLocale.setLocale(localeNew);
      return localeRestore;
    }
    else
    {
      // Otherwise a new RequestLocale is installed, and the sentinel tells restoreRequestState to
      // remove it again.
      reqLocale = new RequestLocale();
      reqLocale.setLocale(localeNew);
      
      pRequest.setRequestLocale(reqLocale);
      return DELETE_REQUEST_LOCALE;
    }
  }  
  
  /** Restores the locale on the request */
  public void restoreRequestState(DynamoHttpServletRequest pRequest, 
                                                 Object pRestoreObject)
  {
    if(NO_UPDATE == pRestoreObject)
      return;
    // A null token means the earlier locale was null, so the request locale is reset to null.
    if(null == pRestoreObject)
    {
      if(pRequest.getRequestLocale() != null)
        pRequest.getRequestLocale().setLocale(null);
      return;
    }
    if(DELETE_REQUEST_LOCALE == pRestoreObject)
      pRequest.setRequestLocale(null);
    
    // In the remaining case the token is the earlier Locale, which is set back onto the request's
    // RequestLocale if one is present.
    RequestLocale reqLocale = pRequest.getRequestLocale();
    if(reqLocale != null)
    {
      reqLocale.setLocale((Locale)pRestoreObject);
    }
  }
    
}
