/*
 * Chooses themes from ThemesActivity's list and checks the colorPrimary that a freshly built
 * MainActivity resolves, once for a VIP user and once for a user whose VIP pick must be refused.
 * The header image test goes from settings to SetThemeActivity, writes a PNG, and answers the
 * picker and crop requests by hand with their results. It then checks that the image URL kept on
 * the device matches the one in the server's config for the account, and that the server holds the
 * uploaded file.
 */
package com.brarara.qianji.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;
import com.brarara.qianji.app.theme.ThemeColors;
import com.brarara.qianji.config.UserSwitch;
import com.brarara.qianji.ui.base.view.image.crop.CropImageActivity;
import com.brarara.qianji.ui.main.MainActivity;
import com.brarara.qianji.ui.settings.SettingsActivity;
import com.brarara.qianji.ui.theme.SetThemeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** Job 34: a theme chosen in ThemesActivity, VIP themes behind their gate, and the user's own header image. */
@RunWith(RobolectricTestRunner.class)
public class ThemesTest extends AppTest {

    /** Picks the theme row at the position in ThemesActivity, then starts the app's screens anew. */
    private static MainActivity chooseThemeAndRestart(int position) {
        ThemesActivity themes = Robolectric.buildActivity(ThemesActivity.class).setup().get();
        RecyclerView list = view(themes, R.id.theme_recyclerview);
        // Rows off screen have no view holder, so the list is scrolled to the position and settle
        // waits, with a limit of 10, for the holder to exist.
        list.scrollToPosition(position);
        settle(() -> list.findViewHolderForAdapterPosition(position) != null, 10);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Finishing the list and resetting the helper before MainActivity is built makes the new
        // screen take its theme from what was stored.
        themes.finish();
        ThemeHelper.INSTANCE.resetTheme(); // as CoreApp does on start
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static int colorPrimary(Activity activity) {
        // The color is resolved from the activity's theme, so the check sees what the screen
        // actually uses.
        return ThemeColors.getThemeColor(activity, androidx.appcompat.R.attr.colorPrimary);
    }

    // A VIP user's rows: auto dark, then dark, blue, white, 水浅葱, 桃 (5), ...
    @Test
    public void chosenThemeIsUsedAfterRestart() {
        logInNewUser(true);
        MainActivity main = chooseThemeAndRestart(5);
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.theme_tao), colorPrimary(main));
    }

    // Without VIP a VIP row comes first, so 桃 is row 6; the pick is refused and blue stays.
    @Test
    public void vipThemeIsRefusedWithoutVip() {
        logInNewUser(false);
        MainActivity main = chooseThemeAndRestart(6);
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.theme_blue), colorPrimary(main));
    }

    @Test
    public void ownHeaderImageIsUploadedAndKept() throws Exception {
        String account = logInNewUser(false);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_vip_subscribe_view).performClick();
        SetThemeActivity set = startNext(SetThemeActivity.class);
        RecyclerView presets = view(set, R.id.recyclerview2);
        // The preset list fills asynchronously, so its size is checked only once it has items.
        settle(() -> presets.getAdapter().getItemCount() > 0, 100);
        assertEquals(4, presets.getAdapter().getItemCount());

        // A real 400 by 300 PNG in the cache dir gives the pick result a file URI that can be
        // read.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The choose button starts a picker for a result, which the test answers with RESULT_OK
        // and the file's URI as the data.
        set.findViewById(R.id.choose_button).performClick();
        ShadowActivity shadow = shadowOf(set);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Handling the pick starts the crop screen for a result; its intent is used to build
        // CropImageActivity.
        Intent cropIntent = shadow.getNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        // The confirm button is reached by position, the second child of the content root's second
        // child, so a change to the crop layout moves it.
        ViewGroup root = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(1)).getChildAt(1).performClick(); // "确定"
        // The crop screen's own result code and data are handed back to the set-theme screen.
        shadow.receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // settle waits until a header image is kept on the device.
        settle(() -> UserSwitch.getHeaderImg() != null, 100);

        String url = server.userConfig(account).get("headerimg").getAsString();
        assertEquals(url, UserSwitch.getHeaderImg());
        // 7 is the length of /files/, so the rest of the URL names the file the server must have
        // received.
        assertNotNull(server.uploadedFile(url.substring(url.indexOf("/files/") + 7)));
    }
}
