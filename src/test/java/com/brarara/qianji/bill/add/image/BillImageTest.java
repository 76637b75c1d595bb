/*
 * Follows a bill image from picking to preview. First, a user without VIP who gets past the tips
 * is sent to VipInfoActivity instead of the album. After VIP is granted and the user logs in
 * again, an album pick is answered with a generated PNG, the test waits for the upload spinner to
 * clear, and the bill is saved and synced. The server must then hold the uploaded file named in
 * the stored bill. With the local table cleared, the bill reloads from the server, its detail
 * shows one thumbnail, and tapping it opens ImagePreviewActivity with the image's URL and a
 * one-page pager.
 */
package com.brarara.qianji.bill.add.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.bill.add.AddBillActivity;
import com.brarara.qianji.data.bill.BillRepository;
import com.brarara.qianji.data.model.Image;
import com.brarara.qianji.ui.imagepreview.ImagePreviewActivity;
import com.brarara.qianji.ui.main.MainActivity;
import com.brarara.qianji.ui.user.vip.VipInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 5: a bill image picked on the add screen, uploaded to the stand-in server and kept with the
 * bill, shown in its detail and previewed from there; adding images is for VIP users only.
 */
@RunWith(RobolectricTestRunner.class)
public class BillImageTest extends AppTest {

    @Test
    public void vipUsersBillKeepsAnAttachedImageAndOthersAreSentToVip() throws Exception {
        String account = logInNewUser(false);
        AddBillActivity add = openAdd(openMain());
        add.findViewById(R.id.image_chip).performClick();
        // Past the first tips, a user without VIP is offered VIP instead of the album.
        add.findViewById(R.id.bill_image_ok_btn).performClick();
        add.findViewById(R.id.bill_image_ok_btn).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VipInfoActivity.class.getName(), next.getComponent().getClassName());

        server.grantVip(account);
        // Logging out and back in makes the app pick up the VIP granted on the server.
        AccountManager.getInstance().logout();
        logIn(account);
        MainActivity main = openMain();
        add = openAdd(main);
        enter(add, "餐饮", "35", "发票");
        add.findViewById(R.id.image_chip).performClick();
        // The read permission is granted before the album button is pressed, so the button goes
        // straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        add.findViewById(R.id.btn_image_album).performClick();
        ShadowActivity shadow = shadowOf(add);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "receipt.png");
        // Any decodable image serves, so a blank 64 by 48 PNG is written into the cache to be
        // returned as the pick.
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // This delivers the picked file's URI to the add screen as the picker's result.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The photo shows in the panel with a spinner until it is uploaded.
        RecyclerView photos = add.findViewById(R.id.add_bill_image_recyclerview);
        // Done means at least one photo row exists and none of them still shows a visible
        // loading_view.
        settle(() -> photos.getChildCount() > 0 && find(photos, v -> v.getId() == R.id.loading_view && v.getVisibility() == View.VISIBLE) == null, 100);
        add.findViewById(R.id.image_chip).performClick();
        add.findViewById(R.id.saveView).performClick();
        assertTrue(add.isFinishing());
        String uid = AccountManager.getInstance().getLoginUserID();
        settle(() -> new BillRepository().getUnsyncBillCount(uid) == 0, 50);
        // The stored bill keeps one image name per upload.
        List<String> images = new BillRepository().getDao().loadAll().get(0).getImages();
        assertEquals(1, images.size());
        // The server must hold a file under that exact name.
        assertNotNull(server.uploadedFile(images.get(0)));

        // On another device the bill comes from the server with its image, shown in its detail.
        new BillRepository().getDao().deleteAll();
        main = openMain();
        // main is reassigned above, so the lambdas below capture this effectively final copy.
        MainActivity list = main;
        settle(() -> texts(list.findViewById(R.id.main_recyclerview)).contains("发票"), 50);
        assertTrue(click(main.findViewById(R.id.main_recyclerview), "发票"));
        settle(() -> detail(list) != null, 20);
        RecyclerView thumbnails = detail(main).getView().findViewById(R.id.bill_images_rv);
        thumbnails.measure(0, 0);
        // Laying the thumbnails out creates their child views, so getChildAt(0) has a view to
        // click.
        thumbnails.layout(0, 0, 900, 300);
        assertEquals(1, thumbnails.getAdapter().getItemCount());
        thumbnails.getChildAt(0).performClick();
        Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        ArrayList<Image> shown = preview.getParcelableArrayListExtra("image_list");
        // The URL only has to start with the file's path, so anything appended after the name
        // still passes.
        assertTrue(shown.get(0).url.startsWith(server.getBaseUrl() + "files/" + images.get(0)));
        ImagePreviewActivity opened = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
        // The preview screen has no id to look up, so the test takes the first ViewPager under its
        // decor view and expects one page.
        assertEquals(1, ((ViewPager) find(opened.getWindow().getDecorView(), v -> v instanceof ViewPager)).getAdapter().getCount());
    }
}
