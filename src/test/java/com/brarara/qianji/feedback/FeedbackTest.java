package com.brarara.qianji.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;
import com.brarara.qianji.auto.AutoRecordSettingsActivity;
import com.brarara.qianji.feedback.list.FeedbackListActivity;
import com.brarara.qianji.ui.feedback.submit.FeedbackSubmitActivity;
import com.brarara.qianji.ui.settings.CommonFragActivity;
import com.brarara.qianji.ui.settings.SettingsActivity;
import com.brarara.qianji.ui.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import a5.UploadManager;
import lib.base.core.prefs.PrefUtils;

/**
 * Job 32: feedback sent from the settings page's feedback row shows in the feedback list; the help
 * row opens the guide page.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends AppTest {

    @Test
    public void feedbackPostedFromSettingsShowsInTheFeedbackList() {
        logInNewUser(false);
        openDrawer().findViewById(R.id.maindraw_settings).performClick();
        SettingsActivity settings = startNext(SettingsActivity.class);

        settings.findViewById(R.id.settings_guide_view).performClick();
        Intent guide = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(guide.getExtras().toString().contains("https://docs.bookkeeping.example"));

        settings.findViewById(R.id.settings_feedback).performClick();
        CommonFragActivity page = startNext(CommonFragActivity.class);
        page.findViewById(R.id.feedback_type_3_txt).performClick();
        AppTest.<EditText>view(page, R.id.feedback_content_edit).setText("记账后首页金额没有刷新");
        page.findViewById(R.id.feedback_mine_list).performClick();
        Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        page.findViewById(R.id.feedback_submit_btn).performClick();
        settle(page::isFinishing, 100);
        assertTrue(page.isFinishing());

        // The feedback centre lists everyone's; its menu opens the user's own.
        FeedbackListActivity all = Robolectric.buildActivity(FeedbackListActivity.class, list).setup().get();
        Toolbar toolbar = view(all, R.id.activity_toolbar_id);
        all.onMenuItemClick(toolbar.getMenu().findItem(R.id.menu_id_my_feedbacks));
        FeedbackListActivity feedbacks = startNext(FeedbackListActivity.class);
        settle(() -> feedbacks.findViewById(R.id.content) != null, 100);
        assertEquals("记账后首页金额没有刷新", AppTest.<TextView>view(feedbacks, R.id.content).getText().toString());
        assertEquals(feedbacks.getString(R.string.v2_28), AppTest.<TextView>view(feedbacks, R.id.type).getText().toString());
    }

    @Test
    public void feedbackIsPostedWhenTheProjectDisablesAttachments() {
        PrefUtils.putString("peldelix_project_config", "{\"feedbackAttachmentEnabled\":false}");
        FeedbackSubmitActivity submit = openSubmit();
        AppTest.<EditText>view(submit, R.id.contentInput).setText("截图附件按钮不见了");
        submitAndCheckSent(submit, "截图附件按钮不见了");
    }

    @Test
    public void feedbackIsPostedAfterAnAttachmentUploadFailed() throws Exception {
        // A plain file where the uploads are kept makes the upload fail.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "peldelix_uploads").createNewFile());
        FeedbackSubmitActivity submit = openSubmit();
        AppTest.<EditText>view(submit, R.id.contentInput).setText("截图上传失败后仍可提交");
        clickItem(view(submit, R.id.attachmentList), 0, false);
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "screen.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity shadow = shadowOf(submit);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        String failed = submit.getString(R.string.feedback_image_upload_failed);
        settle(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 100);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        submitAndCheckSent(submit, "截图上传失败后仍可提交");
    }

    /** The feedback form opened from the auto-record settings. */
    private static FeedbackSubmitActivity openSubmit() {
        AutoRecordSettingsActivity settings = Robolectric.buildActivity(AutoRecordSettingsActivity.class).setup().get();
        settings.findViewById(R.id.autobill_feedback).performClick();
        return startNext(FeedbackSubmitActivity.class);
    }

    /** Submits the form, which closes once the feedback with this text is sent. */
    private static void submitAndCheckSent(FeedbackSubmitActivity submit, String content) {
        submit.findViewById(R.id.submitButton).performClick();
        settle(submit::isFinishing, 50);
        assertTrue(submit.isFinishing());
        assertEquals(content, UploadManager.getInstance().getSubmitted().get(UploadManager.getInstance().getSubmitted().size() - 1).getContent());
    }
}
