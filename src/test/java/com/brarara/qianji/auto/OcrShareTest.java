package com.brarara.qianji.auto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;
import com.brarara.qianji.auto.ocr.OcrAutoRecordSettingsActivity;
import com.brarara.qianji.auto.ocr.OcrShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Job 27: a screenshot shared to the app reaches the OCR screen, which reports that no engine is here. */
@RunWith(RobolectricTestRunner.class)
public class OcrShareTest extends AppTest {

    @Test
    public void sharedScreenshotShowsTheNoEngineError() throws Exception {
        logInNewUser(true);
        OcrAutoRecordSettingsActivity settings = Robolectric.buildActivity(OcrAutoRecordSettingsActivity.class).setup().get();
        settings.findViewById(R.id.container_switch).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        File shot = new File(app.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shot));
        ResolveInfo target = app.getPackageManager().resolveActivity(share, 0);
        assertEquals(OcrShareActivity.class.getName(), target.activityInfo.name);

        OcrShareActivity ocr = Robolectric.buildActivity(OcrShareActivity.class, share.setClassName(app, target.activityInfo.name)).setup().get();
        TextView error = view(ocr, R.id.ocr_error);
        settle(() -> error.getText().length() > 0, 50);
        assertEquals("本机没有可用的文字识别引擎", error.getText().toString());
    }
}
