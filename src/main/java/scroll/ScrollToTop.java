/*
 * Callers invoke scrollToTop on any screen that implements it, without knowing what list it holds.
 */
package scroll;

/**
 * A screen whose list can be scrolled back to its first row, e.g. when its title is tapped.
 */
public interface ScrollToTop {
    void scrollToTop();
}
