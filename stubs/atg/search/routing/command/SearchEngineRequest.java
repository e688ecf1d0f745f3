// Stand-in for the host platform's atg.search.routing.command.SearchEngineRequest, written from this project's calls.
package atg.search.routing.command;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Base of every request a loader command sends to a search engine. The requests are serializable
 * beans; state used by several kinds of request (the delete flag) lives here.
 */
public abstract class SearchEngineRequest implements Serializable {

  private static final long serialVersionUID = 1L;

  /** Longest value text shown by toString before it is shortened. */
  private static final int sMaxValueLength = 80;

  /** TRUE when the request removes data rather than adding it; null when never set. */
  private Boolean mDelete;

  public Boolean getDelete() {
    return mDelete;
  }

  public void setDelete(Boolean pDelete) {
    mDelete = pDelete;
  }

  /**
   * Lists the values set on this request, for example "TopicLoad[info=true]". Unset (null) values
   * are left out and long texts such as document contents are shortened.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append('[');
    String separator = "";
    for (Class<?> type = getClass(); type != Object.class; type = type.getSuperclass()) {
      for (Field field : type.getDeclaredFields()) {
        if (Modifier.isStatic(field.getModifiers())) {
          continue;
        }
        Object value;
        try {
          field.setAccessible(true);
          value = field.get(this);
        }
        catch (IllegalAccessException | RuntimeException e) {
          value = "?";
        }
        if (value == null) {
          continue;
        }
        String text = String.valueOf(value);
        if (text.length() > sMaxValueLength) {
          text = text.substring(0, sMaxValueLength) + "...(" + text.length() + " chars)";
        }
        sb.append(separator).append(propertyName(field.getName())).append('=').append(text);
        separator = ", ";
      }
    }
    return sb.append(']').toString();
  }

  /** Turns a field name such as "mDocUrl" into its bean property name "docUrl". */
  private static String propertyName(String pFieldName) {
    if (pFieldName.length() > 1 && pFieldName.charAt(0) == 'm' && Character.isUpperCase(pFieldName.charAt(1))) {
      return Character.toLowerCase(pFieldName.charAt(1)) + pFieldName.substring(2);
    }
    return pFieldName;
  }
}
