/*
 * Sets a passcode through the settings' switch page, then checks that a new MainActivity asks for
 * it through PermitActivity and accepts only the right one. Digits are entered with type, which
 * maps each character to its key button through KEYS, so the array's order must match the digit
 * values. The first MainActivity is kept in a controller so it can be torn down, which is how the
 * test leaves the app.
 */
package com.brarara.qianji.ui.permit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CompoundButton;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;
import com.brarara.qianji.theme.ThemesActivity;
import com.brarara.qianji.ui.main.MainActivity;
import com.brarara.qianji.ui.settings.CommonFragActivity;
import com.brarara.qianji.ui.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Job 35: a passcode set from its switch is asked for on return to the app; a wrong one is refused. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest extends AppTest {

    /**
     * Indexed by digit value, so KEYS[3] must be the 3 key.
     */
    private static final int[] KEYS = {R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4,
            R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9};

    private static void type(Activity activity, String code) {
        // digit - '0' turns '7' into 7. Any character that is not a digit would index outside the
        // array.
        for (char digit : code.toCharArray()) activity.findViewById(KEYS[digit - '0']).performClick();
    }

    @Test
    public void lockRefusesWrongPasscodeAndOpensOnRightOne() {
        logInNewUser(false);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_switch_view).performClick();
        CommonFragActivity switches = startNext(CommonFragActivity.class);
        AppTest.<CompoundButton>view(switches, R.id.settings_permit_switcher).setChecked(true);
        SetPermitActivity set = startNext(SetPermitActivity.class);
        type(set, "1234");
        // The passcode is entered a second time, and the screen finishes only once both entries
        // have been given.
        type(set, "1234");
        assertTrue(set.isFinishing());
        // The theme screen opened and left: the lock is still asked.
        settings.findViewById(R.id.settings_theme_view).performClick();
        // Builds the theme screen from the Intent that settings started, then runs it through its
        // whole lifecycle.
        Robolectric.buildActivity(ThemesActivity.class, shadowOf(settings).getNextStartedActivity()).setup().pause().stop().destroy();

        // Leaving the app locks it; on return MainActivity asks for the passcode.
        first.pause().stop().destroy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The lock screen is started for a result, not as a plain activity.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PermitActivity.class.getName(), asked.intent.getComponent().getClassName());
        PermitActivity permit = Robolectric.buildActivity(PermitActivity.class, asked.intent).setup().get();
        type(permit, "4321");
        // A wrong code leaves the lock screen open.
        assertFalse(permit.isFinishing());
        type(permit, "1234");
        assertTrue(permit.isFinishing());
        // The right code finishes the lock screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(permit).getResultCode());
    }
}
