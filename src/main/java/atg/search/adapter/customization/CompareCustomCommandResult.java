package atg.search.adapter.customization;

import atg.search.adapter.loader.command.CustomizationItemCommand;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Instances are returned from remote invoker calls, so this class and every command stored in the
 * map must stay Serializable.
 */
public class CompareCustomCommandResult implements Serializable{
  public static String CLASS_VERSION = "$Id: //product/DAF/version/11.2/Search/Index/src/classes/atg/search/adapter/customization/CompareCustomCommandResult.java#3 $$Change: 1174377 $";
  private static final long serialVersionUID = 1L;
  
  private boolean mEquals;
  private boolean mTotallyNew;
  /**
   * Keyed by language property. It is null unless a setter filled it; mergeResults fills it only
   * when the merged result is neither equal nor totally new.
   */
  private Map<String, CustomizationItemCommand> mChangedCommandsPerLPMap;
  
  /**
   * @return if this customization is totally new
   */
  public boolean isTotallyNew() {
    return mTotallyNew;
  }

  /**
   * @param pTotallyNew
   */
  public void setTotallyNew(boolean pTotallyNew) {
    mTotallyNew = pTotallyNew;
  }

  /**
   * @return the changed indexing commends on same language property
   */
  public Map<String, CustomizationItemCommand> getChangedCommandsPerLPMap() {
    return mChangedCommandsPerLPMap;
  }

  /**
   * @param pChangedCommandsPerLPMap
   */
  public void setChangedCommandsPerLPMap(
      Map<String, CustomizationItemCommand> pChangedCommandsPerLPMap) {
    mChangedCommandsPerLPMap = pChangedCommandsPerLPMap;
  }

  /**
   * @return if the commands of this customization equals to the 
   * ones from the last index session.
   */
  public boolean isEquals() {
    return mEquals;
  }

  /**
   * @param pEquals
   */
  public void setEquals(boolean pEquals) {
    mEquals = pEquals;
  }
  
  /**
   * This method merges two result into one. The merged result is
   * equal only if both are equal, and totally new if either is
   * totally new; otherwise the changed commands of both are combined.
   * @param pResult1 
   * @param pResult2 
   */
  public static CompareCustomCommandResult mergeResults(CompareCustomCommandResult pResult1, CompareCustomCommandResult pResult2){
    // A null argument acts as "no result", so either side may be missing.
    if(null==pResult1 && null==pResult2){
      return null;
    } else if(pResult1 == null){
      // The argument instance itself is returned, not a copy, so later changes to it are visible
      // through the merged result.
      return pResult2;
    } else if(pResult2 == null){
      return pResult1;
    } else {
      CompareCustomCommandResult result = new CompareCustomCommandResult();
      result.setEquals(pResult1.isEquals()&&pResult2.isEquals());
      if(!result.isEquals()){
        // totallyNew is evaluated only for an unequal result. When both inputs are equal it stays
        // false, whatever the inputs held.
        result.setTotallyNew(pResult1.isTotallyNew() || pResult2.isTotallyNew());
        if(!result.isTotallyNew()){
          // A fresh map keeps both inputs unmodified; a null input map contributes nothing.
          result.setChangedCommandsPerLPMap(new HashMap<String, CustomizationItemCommand>());
          if(pResult1.getChangedCommandsPerLPMap()!=null){
            result.getChangedCommandsPerLPMap().putAll(pResult1.getChangedCommandsPerLPMap());
          }
          
          if(pResult2.getChangedCommandsPerLPMap()!=null){
            // putAll runs second, so on a duplicate language property the command from pResult2
            // wins.
            result.getChangedCommandsPerLPMap().putAll(pResult2.getChangedCommandsPerLPMap());
          }
        }
      }
      
      return result;
    }
    
  }

}
