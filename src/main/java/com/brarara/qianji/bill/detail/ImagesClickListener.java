/*
 * Click handler for a bill's images row. It converts every stored URL to its large variant with
 * Bill.parseLargeImage and opens ImagePreviewActivity at index 0, so tapping the row always starts
 * from the first image.
 */
package com.brarara.qianji.bill.detail;

import android.view.View;

import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.Image;
import com.brarara.qianji.ui.imagepreview.ImagePreviewActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;

final class ImagesClickListener implements View.OnClickListener {
    /**
     * The list is held as given and read only at click time.
     */
    final ArrayList images;

    ImagesClickListener(ArrayList arrayList) {
        this.images = arrayList;
    }

    @Override
    public final void onClick(View view) {
        ArrayList<Image> arrayList = new ArrayList<>();
        Intrinsics.checkExpressionValueIsNotNull(this.images, "images");
        Iterator it = this.images.iterator();
        while (it.hasNext()) {
            arrayList.add(new Image(Bill.parseLargeImage((String) it.next())));
        }
        // A null view passes a null context to ImagePreviewActivity.start.
        ImagePreviewActivity.start(view != null ? view.getContext() : null, arrayList, 0, "", true);
    }
}
