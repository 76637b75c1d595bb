/*
 * Adds a tag group and a tag in TagsManageAct, then renames the tag, each time typing into the
 * name sheet the page opens and waiting for the new text to appear. The activity is then torn down
 * and a fresh one built, which must list the group and the renamed tag again, so the names have to
 * come from stored data and not from the first screen.
 */
package com.brarara.qianji.tag;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;
import com.brarara.qianji.categoryselect.TextInputDialog;
import com.brarara.qianji.tag.manage.TagsManageAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 37: a tag group and a tag added in TagsManageAct go to the server, the tag is renamed by a
 * tap, and after a restart the screen lists them from the stored tag list.
 */
@RunWith(RobolectricTestRunner.class)
public class TagsManageTest extends AppTest {

    @Test
    public void groupAndTagAddedAndRenamedAreListedAfterRestart() {
        logInNewUser(false);
        ActivityController<TagsManageAct> controller = Robolectric.buildActivity(TagsManageAct.class).setup();
        TagsManageAct act = controller.get();
        View root = act.getWindow().getDecorView();
        // A condition that is never true makes settle run all 5 rounds, giving the page time to
        // finish loading before the first click.
        settle(() -> false, 5);

        act.findViewById(R.id.act_tags_manage_addgroup).performClick();
        input(act, "出行");
        settle(() -> textView(root, "出行") != null, 100);
        act.findViewById(R.id.act_tags_manage_addtag).performClick();
        input(act, "打车");
        settle(() -> textView(root, "打车") != null, 100);
        // Tapping the tag opens the same name sheet, so input can be used for the rename too.
        textView(root, "打车").performClick();
        input(act, "出租车");
        settle(() -> textView(root, "出租车") != null, 100);
        // After the rename the old name must be gone, not listed beside the new one.
        assertNull(textView(root, "打车"));

        // The first screen is taken through its whole teardown, so the second one can only show
        // what was kept.
        controller.pause().stop().destroy();
        TagsManageAct again = Robolectric.buildActivity(TagsManageAct.class).setup().get();
        View againRoot = again.getWindow().getDecorView();
        settle(() -> textView(againRoot, "出租车") != null, 100);
        assertNotNull(textView(againRoot, "出行"));
        assertNotNull(textView(againRoot, "出租车"));
    }

    /** Types the name into the page's name sheet and submits it. */
    private static void input(TagsManageAct act, String name) {
        // Idling the main looper lets the sheet opened by the last click attach before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet sits in the child fragment manager of the page fragment tagged f0, under the
        // tag tag_name; if the click opened no sheet the lookup fails here.
        TextInputDialog sheet = (TextInputDialog) act.getSupportFragmentManager().findFragmentByTag("f0")
                .getChildFragmentManager().findFragmentByTag("tag_name");
        ((EditText) sheet.requireView().findViewById(R.id.editText)).setText(name);
        // Submitting through the sheet's own button goes the same way a user's tap would.
        sheet.requireView().findViewById(R.id.btnSubmit).performClick();
    }
}
