/*
 * Callback for pages that react to a click on the host's toolbar.
 */
package com.brarara.qianji.ui.settings;

import android.view.View;

interface ToolbarClickListener {

    void onToolbarClicked(View v);

}
