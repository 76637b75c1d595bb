// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by any reachable registry):
// the chart description; the app only ever removes it, so it carries nothing and is not drawn.
package com.github.mikephil.charting.components;

/**
 * Empty in this stub, while MPAndroidChart's Description holds text and a position and draws them.
 */
public class Description extends ComponentBase {
}
