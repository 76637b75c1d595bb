/*
 * Writes a Feedback, including its nested author, client info, custom map, a null field and one
 * image attachment, into an Android Parcel. It then reads the Feedback back through CREATOR and
 * expects an equal object.
 */
package com.peldelix.sdk.model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** Feedback goes between the feedback screens as a Parcelable written by hand. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FeedbackParcelTest {

    @Test
    public void feedbackWithNestedModelsSurvivesAParcel() {
        Author author = new Author("u1", "张三", null);
        Attachment image = new Attachment("a.png", "https://x/a.png", FileType.IMG, null, null);
        Feedback feedback = new Feedback("f1", "闪退", FeedbackStatus.RESOLVED, FeedbackType.ERROR, author, true, 3, 2, 1,
                false, true, "2024-01-02T03:04:05Z", "2024-01-03T03:04:05Z",
                new ClientInfo(100, "4.3.0", "pkg", "android", null, "M1", "B", "14", "34"),
                Collections.singletonMap("k", "v"), null, Collections.singletonList(image));

        Parcel parcel = Parcel.obtain();
        feedback.writeToParcel(parcel, 0);
        // Rewinds the parcel to its start; without this, reading would begin where writing ended.
        parcel.setDataPosition(0);
        Feedback read = Feedback.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // The whole object is compared through Feedback.equals, and the next line checks the
        // nested attachment's enum on its own.
        assertEquals(feedback, read);
        assertEquals(FileType.IMG, read.getAttachments().get(0).getFileType());
    }
}
