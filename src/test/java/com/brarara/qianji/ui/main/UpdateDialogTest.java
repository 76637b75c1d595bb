/*
 * Makes the server announce a newer release, then starts MainActivity. It checks that the update
 * dialog lists the release's changes and that the sheet tagged new_version_sheet is added. The
 * release is reset in a finally block so that later tests against the same server see no newer
 * version.
 */
package com.brarara.qianji.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.appcompat.app.AlertDialog;

import com.brarara.qianji.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 40: MainActivity shows the update dialog when client/init names a newer version, and the change log sheet on a new version's first start. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest extends AppTest {

    @Test
    public void newerVersionShowsUpdateDialog() {
        server.releaseVersion(1000, "9.0.0", "预算提醒", "修复同步问题");
        try {
            logInNewUser(false);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            settle(() -> updateDialog() != null, 100);
            AlertDialog dialog = updateDialog();
            assertNotNull(dialog);
            // Two change lines were released, so the dialog lists two items, the second being the
            // second line passed.
            assertEquals(2, dialog.getListView().getCount());
            assertEquals("修复同步问题", dialog.getListView().getItemAtPosition(1));
            assertNotNull(main.getSupportFragmentManager().findFragmentByTag("new_version_sheet"));
        } finally {
            server.releaseVersion(0, ""); // no version newer than the client's
        }
    }

    /** The shown dialog listing the changes (the asset guide dialog may show as well). */
    private static AlertDialog updateDialog() {
        // Takes the first shown AlertDialog that has a list view, since another dialog may be
        // showing at the same time. It returns null when none has shown yet, which keeps the
        // settle above waiting.
        return (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && ((AlertDialog) d).getListView() != null).findFirst().orElse(null);
    }
}
