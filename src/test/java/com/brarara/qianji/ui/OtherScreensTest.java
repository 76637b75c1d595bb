/*
 * Starts screens directly, either by building the activity with an intent or by calling its start
 * helper from a throwaway host activity, and checks that each shows what its intent and stored
 * data supply. Shared singletons, the FAQ client and the upload manager's submitted list, are
 * filled before a test and put back in a finally block, so later tests find them unchanged even
 * after a failed assertion. Asynchronous loading is waited out with settle before each check.
 */
package com.brarara.qianji.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.bill.imagegallery.BillImageGalleryActivity;
import com.brarara.qianji.book.manager.BookManager;
import com.brarara.qianji.data.bill.BillRepository;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.ui.calendar.CalendarHubPage;
import com.brarara.qianji.ui.feedback.detail.FeedbackDetailActivity;
import com.brarara.qianji.ui.guide.GuideHomeActivity;
import com.brarara.qianji.ui.user.CrackNoticeActivity;
import com.brarara.qianji.ui.video.VideoPlayerActivity;
import com.peldelix.sdk.model.FaqItem;
import com.peldelix.sdk.model.FeedbackType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import a5.UploadManager;
import peldelix.PeldelixClient;
import rd.BillImageGalleryArgs;

/**
 * Job 41: screens that nothing in the app opens, each started by its component (or its own start
 * method) and showing what its intent and the stored data give it.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest extends AppTest {

    /**
     * The Robolectric application, used as the context for the intents built here.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void videoPlayerPlaysTheUrlOfItsIntentAndClosesWithoutOne() {
        String url = "http://127.0.0.1/guide.mp4";
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(app, VideoPlayerActivity.class).putExtra("url", url)).setup().get();
        assertFalse(player.isFinishing());
        // Only the URI handed to the video view is checked, read through the view's shadow.
        assertEquals(url, shadowOf(player.videoView).getVideoURIString());
        // Built with no url extra, the player finishes at once.
        assertTrue(Robolectric.buildActivity(VideoPlayerActivity.class).setup().get().isFinishing());
    }

    @Test
    public void crackNoticeLogsTheUserOut() {
        logInNewUser(false);
        CrackNoticeActivity notice = Robolectric.buildActivity(CrackNoticeActivity.class).setup().get();
        notice.findViewById(R.id.btn_logout_user).performClick();
        // The one click must both end the session and close the notice.
        assertFalse(AccountManager.getInstance().isLogin());
        assertTrue(notice.isFinishing());
    }

    @Test
    public void guideHomeListsTheServiceQuestionsAndSearchesThem() {
        PeldelixClient client = PeldelixClient.Companion.getInstance();
        client.setFaqVersion("2");
        // The second question has 汇率 only in a field other than its title, so the search below can
        // find it only through that field.
        client.setFaqItems(List.of(new FaqItem("q1", "如何导出账单", null, null, null, null, 1),
                new FaqItem("q2", "如何设置本位币", null, null, "汇率", null, 2)));
        try {
            logInNewUser(false);
            GuideHomeActivity guide = Robolectric.buildActivity(GuideHomeActivity.class).setup().get();
            View root = guide.getWindow().getDecorView();
            settle(() -> textView(root, "如何导出账单") != null, 20);
            assertNotNull(textView(root, "如何设置本位币"));

            // Searching 汇率 must keep the second question and drop the first, whose fields lack the
            // word.
            guide.filterQuestions("汇率");
            settle(() -> textView(root, "如何导出账单") == null, 20);
            assertNotNull(textView(root, "如何设置本位币"));
        } finally {
            // Resetting version and items restores the client even when an assertion above fails.
            client.setFaqVersion("0");
            client.setFaqItems(Collections.emptyList());
        }
    }

    @Test
    public void feedbackDetailShowsTheFeedbackOfItsId() {
        logInNewUser(false);
        UploadManager.SubmittedFeedback feedback = new UploadManager.SubmittedFeedback("fb-41", "导出的表格打不开",
                FeedbackType.ERROR, Collections.emptyList());
        // The feedback is added to the submitted list so the detail screen can find it by the id
        // fb-41.
        UploadManager.getInstance().getSubmitted().add(feedback);
        try {
            FeedbackDetailActivity.Companion.startWithId(host(), "fb-41");
            FeedbackDetailActivity detail = startNext(FeedbackDetailActivity.class);
            settle(() -> textView(detail.getWindow().getDecorView(), "导出的表格打不开") != null, 50);
            assertNotNull(textView(detail.getWindow().getDecorView(), "导出的表格打不开"));
        } finally {
            // Removing the same object leaves the list as it was for other tests.
            UploadManager.getInstance().getSubmitted().remove(feedback);
        }
    }

    @Test
    public void calendarHubShowsTheMonthOfItsIntentWithTheDaysBills() {
        logInNewUser(false);
        // Only year and month are set, so day and time come from the current clock; the bill takes
        // its time in seconds.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.YEAR, 2025);
        day.set(Calendar.MONTH, Calendar.MARCH);
        new BillRepository().saveOrUpdateBill(Bill.newInstance(Bill.SPEND, "三月房租", 3000, day.getTimeInMillis() / 1000, null));

        // The month extra is Calendar.MARCH, which is 2, while the toolbar shows 2025.03, so the
        // screen adds one for display.
        CalendarHubPage page = Robolectric.buildActivity(CalendarHubPage.class,
                new Intent(app, CalendarHubPage.class).putExtra("year", 2025).putExtra("month", Calendar.MARCH)).setup().get();
        View root = page.getWindow().getDecorView();
        settle(() -> textView(root, "三月房租") != null, 50);
        assertNotNull(textView(root, "三月房租"));
        assertEquals("2025.03", AppTest.<TextView>view(page, R.id.main_toolbar_current_month).getText().toString());
    }

    @Test
    public void billImageGalleryShowsTheBookImagesAndSearchesThem() {
        logInNewUser(false);
        long now = System.currentTimeMillis() / 1000;
        BillRepository bills = new BillRepository();
        bills.saveOrUpdateBill(Bill.newInstance(Bill.SPEND, "午饭发票", 25, now, new ArrayList<>(List.of("img/lunch.jpg"))));
        // Three images across two bills, with 水果 carrying none, so the subtitle counts images
        // rather than bills.
        bills.saveOrUpdateBill(Bill.newInstance(Bill.SPEND, "打车", 30, now, new ArrayList<>(List.of("img/taxi1.jpg", "img/taxi2.jpg"))));
        bills.saveOrUpdateBill(Bill.newInstance(Bill.SPEND, "水果", 12, now, null));

        BillImageGalleryActivity.Companion.start(host(), new BillImageGalleryArgs(BookManager.getInstance().getCurrentBookId(), "日常账本"));
        BillImageGalleryActivity gallery = startNext(BillImageGalleryActivity.class);
        Toolbar toolbar = view(gallery, R.id.activity_toolbar_id);
        // The subtitle is filled once the images load, so settle waits for it to start with the
        // count.
        settle(() -> String.valueOf(toolbar.getSubtitle()).startsWith("3 张"), 50);
        assertEquals("3 张 · 日常账本", String.valueOf(toolbar.getSubtitle()));

        AppTest.<EditText>view(gallery, R.id.bill_image_gallery_search).setText("打车");
        // A condition that never holds makes settle run its full 2 rounds, giving the search time
        // to apply.
        settle(() -> false, 2);
        // Searching 打车 leaves that bill's two images, and the empty-gallery text must not show.
        assertEquals("2 张 · 日常账本", String.valueOf(toolbar.getSubtitle()));
        assertNull(textView(gallery.getWindow().getDecorView(), "还没有账单图片"));
    }

    /** An activity to start the screen from, as the app would. */
    private static Activity host() {
        // A bare Activity set up only to start the screen from.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }
}
