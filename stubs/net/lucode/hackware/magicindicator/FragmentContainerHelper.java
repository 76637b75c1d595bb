/*
 * Stand-in for MagicIndicator (com.github.hackware1993:MagicIndicator, served by no registry).
 * Tells a MagicIndicator which page is selected when the app switches pages itself.
 */
package net.lucode.hackware.magicindicator;

public class FragmentContainerHelper {
    private final MagicIndicator magicIndicator;

    public FragmentContainerHelper(MagicIndicator magicIndicator) {
        this.magicIndicator = magicIndicator;
    }

    public void handlePageSelected(int selectedIndex) {
        handlePageSelected(selectedIndex, true);
    }

    /**
     * An index of -1 selects no title. The strip scrolls smoothly once it has been laid out, so the
     * flag asks for nothing more here.
     */
    public void handlePageSelected(int selectedIndex, boolean smooth) {
        // Passes on repeats of the last index too; the library's helper ignores them.
        magicIndicator.onPageSelected(selectedIndex);
    }
}
