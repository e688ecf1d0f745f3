// Stand-in for the host platform's atg.nucleus.PostStartupAction, written from this project's calls.
package atg.nucleus;

/** Work that Nucleus runs once, after every registered component has started. */
public interface PostStartupAction {
  void performAction();
}
