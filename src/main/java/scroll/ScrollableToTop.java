package scroll;

/**
 * A page whose list its screen can scroll back to the top.
 */
public interface ScrollableToTop {
    void scrollToTop();
}
