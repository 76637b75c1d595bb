/*
 * Feeds the horizontal image strip of the bill detail sheet. Each item displays the small variant
 * of its source URL, built by Bill.parseSmallImage. Tapping an item rebuilds the whole list as
 * large variants through Bill.parseLargeImage and opens ImagePreviewActivity at that item's index.
 */
package com.brarara.qianji.bill.detail;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.Image;
import com.brarara.qianji.ui.imagepreview.ImagePreviewActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class BillImageAdapter extends RecyclerView.Adapter<ImageViewHolder> {
    /**
     * The list passed in is kept as given; the item count and every preview read it at the time
     * they run.
     */
    private final List<String> sourceUrls;

    public BillImageAdapter(List<String> list) {
        Intrinsics.checkParameterIsNotNull(list, "sourceUrls");
        this.sourceUrls = list;
    }

    @Override
    public int getItemCount() {
        return this.sourceUrls.size();
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // The holder shows the small variant, while the click below uses large variants, so the
        // strip and the preview can load different URLs for one image.
        String parseSmallImage = Bill.parseSmallImage(this.sourceUrls.get(position));
        Intrinsics.checkExpressionValueIsNotNull(parseSmallImage, "Bill.parseSmallImage(sourceUrls[position])");
        holder.show(parseSmallImage);
        holder.getIv().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Preview all images in full size, starting at the tapped one
                ArrayList<Image> arrayList = new ArrayList<>();
                for (String str : BillImageAdapter.this.sourceUrls) {
                    arrayList.add(new Image(Bill.parseLargeImage(str)));
                }
                Intrinsics.checkExpressionValueIsNotNull(view, "it");
                // getAdapterPosition is read at click time rather than capturing the bound
                // position, so the preview starts at the holder's current index.
                ImagePreviewActivity.start(view.getContext(), arrayList, holder.getAdapterPosition(), "", true);
            }
        });
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        // Every item uses the same layout; viewType is ignored.
        View inflateForHolder = ViewAnimUtils.inflateForHolder(viewGroup, R.layout.listitem_bill_image_for_preview);
        Intrinsics.checkExpressionValueIsNotNull(inflateForHolder, "ViewAnimUtils.inflateForHol\u2026m_bill_image_for_preview)");
        return new ImageViewHolder(inflateForHolder);
    }
}
