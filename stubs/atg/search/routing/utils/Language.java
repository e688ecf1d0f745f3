// Stand-in for the host platform's atg.search.routing.utils.Language, written from this project's calls.
package atg.search.routing.utils;

/** Language of a content item's text. */
public enum Language {
  ENGLISH,
  FRENCH,
  GERMAN,
  SPANISH,
  ITALIAN,
  PORTUGUESE,
  DUTCH,
  JAPANESE,
  KOREAN,
  CHINESE
}
