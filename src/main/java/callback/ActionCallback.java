/*
 * Callback with no arguments and no result.
 */
package callback;

/** A no-argument action, such as a button of the duplicate-bill prompt. */
public interface ActionCallback {
    void invoke();
}
