// Stand-in for the host platform's atg.search.routing.utils.Language, written from this project's calls.
package atg.search.routing.utils;

/** Language of a content item's text. The project only passes values on and names no constant. */
public enum Language {
}
