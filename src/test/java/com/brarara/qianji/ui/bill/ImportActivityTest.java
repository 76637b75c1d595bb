/*
 * Builds ImportActivity from an intent that names it by component, checks that the package
 * declares it, and checks that for a logged-in user it shows its toolbar and stays open.
 */
package com.brarara.qianji.ui.bill;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The import placeholder screen, started by its component: it opens on its layout's toolbar for a
 * logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportActivityTest extends AppTest {

    @Test
    public void theImportScreenStartsByItsComponentOnItsToolbar() {
        logInNewUser(false);
        Context app = RuntimeEnvironment.getApplication();
        // The class is named as a string, so a renamed or moved activity fails the resolve check
        // below.
        Intent intent = new Intent().setComponent(new ComponentName(app, "com.brarara.qianji.ui.bill.ImportActivity"));
        // resolveActivity returns null when no declared activity matches the intent.
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        ImportActivity screen = Robolectric.buildActivity(ImportActivity.class, intent).setup().get();
        assertNotNull(screen.findViewById(R.id.activity_toolbar_id));
        assertFalse(screen.isFinishing());
    }
}
