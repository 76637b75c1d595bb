/*
 * Turns off the reimbursement switch on the settings' switch page and checks both of its effects.
 * The drawer row of the still-open MainActivity hides, and the server stores baoxiaoon as 0 in the
 * user's config. The row is fetched before the switch changes, so the checks watch that same view.
 */
package com.brarara.qianji.ui.settings;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.CompoundButton;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;
import com.brarara.qianji.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 33: a switch turned off in "功能开关" hides its row in the drawer and is kept in the server's user config. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSwitchTest extends AppTest {

    @Test
    public void reimbursementSwitchOffHidesDrawerRow() {
        String account = logInNewUser(false);
        MainActivity main = openDrawer();
        View row = main.findViewById(R.id.maindraw_baoxiao);
        assertEquals(View.VISIBLE, row.getVisibility());

        main.findViewById(R.id.maindraw_settings).performClick();
        SettingsActivity settings = startNext(SettingsActivity.class);
        settings.findViewById(R.id.settings_switch_view).performClick();
        CommonFragActivity switches = startNext(CommonFragActivity.class);
        AppTest.<CompoundButton>view(switches, R.id.settings_reimbursement_onoff_switcher).setChecked(false);
        // Waits for two separate effects, the row hiding and the key reaching the server, before
        // asserting either one.
        settle(() -> row.getVisibility() == View.GONE && server.userConfig(account).has("baoxiaoon"), 100);

        assertEquals(View.GONE, row.getVisibility());
        assertEquals(0, server.userConfig(account).get("baoxiaoon").getAsInt());
    }
}
