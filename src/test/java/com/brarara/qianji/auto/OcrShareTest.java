/*
 * Walks a shared payment screenshot from the system share sheet into a prefilled add screen. A new
 * user without VIP starts the trial from the auto-record home screen, and the test waits for the
 * trial status before turning on the OCR switch in its settings and confirming. A bundled PNG is
 * then copied into the cache and wrapped in an ACTION_SEND intent. The intent must resolve to
 * OcrShareActivity through the manifest, and once launched that screen must start AddBillActivity
 * with the recognised amount filled in.
 */
package com.brarara.qianji.auto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;
import com.brarara.qianji.auto.ocr.OcrAutoRecordSettingsActivity;
import com.brarara.qianji.auto.ocr.OcrShareActivity;
import com.brarara.qianji.bill.add.AddBillActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import tc.AutoServiceManager;

/** Job 27: with the trial running, a payment screenshot shared to the app is read by the OCR engine and opens the add screen's draft. */
@RunWith(RobolectricTestRunner.class)
public class OcrShareTest extends AppTest {

    @Test
    public void sharedScreenshotOpensTheDraftWithItsAmount() throws Exception {
        logInNewUser(false);
        // The trial starts from the auto-record home screen, as a user without VIP starts it.
        Robolectric.buildActivity(QianjiAutoHomeActivity.class).setup().get().findViewById(R.id.home_swicth).performClick();
        // Waits up to 100 for the trial status type to read 0, the state the OCR settings switch
        // below is used in.
        settle(() -> AutoServiceManager.getTrialStatus().getType() == 0, 100);
        OcrAutoRecordSettingsActivity settings = Robolectric.buildActivity(OcrAutoRecordSettingsActivity.class).setup().get();
        // The switch opens a dialog, and its positive button is what turns the setting on.
        settings.findViewById(R.id.container_switch).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Runs whatever the confirmation posted to the main looper before the share is made.
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        // A payment screenshot: "Starbucks" above "¥32.50".
        File shot = new File(app.getCacheDir(), "shot.png");
        // The resource is looked up next to this test class's package. A missing resource gives a
        // null stream, and then the copy throws.
        try (InputStream in = getClass().getResourceAsStream("payment.png")) {
            // Files.copy with no options throws if shot.png already exists in the cache.
            Files.copy(in, shot.toPath());
        }
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shot));
        // Resolution goes through the manifest's intent filters, so the assertion below checks
        // that an image/png share reaches OcrShareActivity. If nothing matched, target would be
        // null.
        ResolveInfo target = app.getPackageManager().resolveActivity(share, 0);
        assertEquals(OcrShareActivity.class.getName(), target.activityInfo.name);

        // The resolved class name makes the intent explicit, so the screen gets exactly the share
        // intent that was checked above.
        Robolectric.buildActivity(OcrShareActivity.class, share.setClassName(app, target.activityInfo.name)).setup();
        AddBillActivity add = startNext(AddBillActivity.class);
        // The screenshot's "¥32.50" is expected to show without the currency sign or the trailing
        // zero.
        assertEquals("32.5", AppTest.<TextView>view(add, R.id.add_money_text).getText().toString());
    }
}
