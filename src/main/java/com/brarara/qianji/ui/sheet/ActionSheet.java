/*
 * Bottom-sheet fragment that lists tappable options, each row built from parallel lists indexed by
 * position. Titles come from titles if given, otherwise from titleResIds; icons come from
 * iconResIds, otherwise from iconUrls loaded with Glide; descriptions come from descResIds,
 * otherwise from descTexts. initViews hands all these lists and the listener to ItemAdapter, which
 * binds the rows and reports each tap to ActionSheetListener. The header text is shown only when
 * it is non-empty.
 */
package com.brarara.qianji.ui.sheet;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import com.brarara.qianji.R;

import app.ui.dialog.CollectionUtils;

import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;
import com.gartedor.free2017.view.sheet.BaseSheetFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ActionSheet extends BaseSheetFragment {
    /**
     * Takes priority over titleResIds for both the row text and the row count. When null, the
     * click callback passes a null title.
     */
    private final List<CharSequence> titles;
    private final List<Integer> titleResIds;
    private final List<Integer> iconResIds;
    private final String header;
    private ActionSheetListener callback;
    /**
     * Set through setOptionDescStrs, and read only when descResIds is empty.
     */
    private ArrayList<String> descTexts;
    /**
     * An entry of -1 hides that row's description; any other value is shown as a string resource.
     */
    private final List<Integer> descResIds;
    private ArrayList<String> iconUrls;
    private HashMap _$_findViewCache;

    public final void setIconUrls(ArrayList<String> iconUrls) {
        this.iconUrls = iconUrls;
    }

    public final void setOptionDescStrs(ArrayList<String> descTexts) {
        this.descTexts = descTexts;
    }

    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Returns null while the sheet has no view. Otherwise it finds and caches the view, and
     * retries any id whose earlier lookup gave null.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache after the view is destroyed keeps views from an old layout out of the
        // next one.
        _$_clearFindViewByIdCache();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.action_sheet;
    }

    public ActionSheet() {
        // 63 = 1+2+4+8+16+32 sets every mask bit, so all six arguments become null: with no titles
        // the list has zero rows, and the header is hidden.
        this(null, null, null, null, null, null, 63, null);
    }

    // default-arguments constructor: each set bit in the mask replaces that argument with null
    public ActionSheet(List titles, List titleResIds, List iconResIds, String header, ActionSheetListener actionSheetListener, List descResIds, int mask, DefaultConstructorMarker marker) {
        // For example, mask 48 (16+32) keeps the titles, titleResIds, icons and header, but nulls
        // the listener and descResIds.
        this((mask & 1) != 0 ? null : titles, (mask & 2) != 0 ? null : titleResIds, (mask & 4) != 0 ? null : iconResIds, (mask & 8) != 0 ? null : header, (mask & 16) != 0 ? null : actionSheetListener, (mask & 32) != 0 ? null : descResIds);
    }

    public ActionSheet(List<? extends CharSequence> titles, List<Integer> titleResIds, List<Integer> iconResIds, String header, ActionSheetListener actionSheetListener, List<Integer> descResIds) {
        // The unchecked cast lets a list of any CharSequence subtype be stored; the sheet only
        // ever reads from it.
        this.titles = (List<CharSequence>) titles;
        this.titleResIds = titleResIds;
        this.iconResIds = iconResIds;
        this.header = header;
        this.callback = actionSheetListener;
        this.descResIds = descResIds;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // An empty or null header hides the header view instead of showing blank text.
        boolean hasHeader = !TextUtils.isEmpty(this.header);
        RecyclerView recyclerView = fview(R.id.action_sheet_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter receives the list references as they stand now, so setIconUrls and
        // setOptionDescStrs take effect only if they are called before this runs.
        recyclerView.setAdapter(new ItemAdapter(this, this.titles, this.titleResIds, this.descResIds, this.descTexts, this.iconResIds, this.iconUrls, this.callback));
        if (hasHeader) {
            ((TextView) fview(R.id.header_title)).setText(this.header);
        } else {
            fview(R.id.header_title).setVisibility(View.GONE);
        }
    }

    /**
     * Binds one row per title, choosing for each part the first non-empty source. It sets every
     * view's visibility explicitly, because rows are recycled between positions.
     */
    private static final class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        private ActionSheetListener callback;
        private ActionSheet sheet;
        private final List<CharSequence> titles;
        private final List<Integer> titleResIds;
        private final List<Integer> descResIds;
        private final List<String> descTexts;
        private final List<Integer> iconResIds;
        private final List<String> iconUrls;

        public ItemAdapter(ActionSheet actionSheet, List<? extends CharSequence> titles, List<Integer> titleResIds, List<Integer> descResIds, List<String> descTexts, List<Integer> iconResIds, List<String> iconUrls, ActionSheetListener actionSheetListener) {
            Intrinsics.checkParameterIsNotNull(actionSheet, "sheet");
            this.sheet = actionSheet;
            this.titles = (List<CharSequence>) titles;
            this.titleResIds = titleResIds;
            this.descResIds = descResIds;
            this.descTexts = descTexts;
            this.iconResIds = iconResIds;
            this.iconUrls = iconUrls;
            this.callback = actionSheetListener;
        }

        // default-arguments constructor: each set bit in the mask replaces that argument with null
        public ItemAdapter(ActionSheet actionSheet, List titles, List titleResIds, List descResIds, List descTexts, List iconResIds, List iconUrls, ActionSheetListener actionSheetListener, int mask, DefaultConstructorMarker marker) {
            // Mask bits start at 2 because the sheet argument is never replaced. For example, mask
            // 130 (2+128) drops the titles and the listener, leaving titleResIds to supply the
            // rows.
            this(actionSheet, (mask & 2) != 0 ? null : titles, (mask & 4) != 0 ? null : titleResIds, (mask & 8) != 0 ? null : descResIds, (mask & 16) != 0 ? null : descTexts, (mask & 32) != 0 ? null : iconResIds, (mask & 64) != 0 ? null : iconUrls, (mask & 128) != 0 ? null : actionSheetListener);
        }

        @Override
        public int getItemCount() {
            // The row count follows the title source: titles when set, otherwise titleResIds,
            // otherwise 0. For example, null titles and three titleResIds give 3 rows.
            List list = this.titles;
            if (list == null) {
                List list2 = this.titleResIds;
                if (list2 == null) {
                    return 0;
                }
                list = list2;
            }
            return list.size();
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.action_sheet_item, viewGroup, false);
            Intrinsics.checkExpressionValueIsNotNull(inflate, "view");
            return new ItemViewHolder(inflate);
        }

        private final void bindDesc(ItemViewHolder itemViewHolder, int position) {
            // Every non-empty list here is read at the row's position, so it needs an entry for
            // each row. descResIds wins over descTexts even when both are set.
            if (CollectionUtils.notEmpty(this.descResIds)) {
                TextView descView = itemViewHolder.getDescView();
                Intrinsics.checkExpressionValueIsNotNull(descView, "holder.descView");
                descView.setVisibility(View.VISIBLE);
                List<Integer> list = this.descResIds;
                if (list == null) {
                    Intrinsics.throwNpe();
                    throw null;
                } else if (list.get(position).intValue() != -1) {
                    TextView descView2 = itemViewHolder.getDescView();
                    Intrinsics.checkExpressionValueIsNotNull(descView2, "holder.descView");
                    descView2.setVisibility(View.VISIBLE);
                    TextView descView3 = itemViewHolder.getDescView();
                    List<Integer> list2 = this.descResIds;
                    if (list2 != null) {
                        descView3.setText(list2.get(position).intValue());
                    } else {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                } else {
                    TextView descView4 = itemViewHolder.getDescView();
                    Intrinsics.checkExpressionValueIsNotNull(descView4, "holder.descView");
                    descView4.setVisibility(View.GONE);
                }
            } else if (CollectionUtils.notEmpty(this.descTexts)) {
                TextView descView5 = itemViewHolder.getDescView();
                Intrinsics.checkExpressionValueIsNotNull(descView5, "holder.descView");
                descView5.setVisibility(View.VISIBLE);
                TextView descView6 = itemViewHolder.getDescView();
                Intrinsics.checkExpressionValueIsNotNull(descView6, "holder.descView");
                List<String> list3 = this.descTexts;
                if (list3 != null) {
                    descView6.setText(list3.get(position));
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            } else {
                // With neither list, the description is hidden; this matters because a recycled
                // row may have shown one.
                TextView descView7 = itemViewHolder.getDescView();
                Intrinsics.checkExpressionValueIsNotNull(descView7, "holder.descView");
                descView7.setVisibility(View.GONE);
            }
        }

        private final void bindIcon(ItemViewHolder itemViewHolder, int position) {
            // Resource icons win over URLs. Each branch sets visibility, because the holder may
            // come from a row that hid or showed its icon.
            if (CollectionUtils.notEmpty(this.iconResIds)) {
                ImageView iconView = itemViewHolder.getIconView();
                Intrinsics.checkExpressionValueIsNotNull(iconView, "holder.iconView");
                iconView.setVisibility(View.VISIBLE);
                ImageView iconView2 = itemViewHolder.getIconView();
                List<Integer> list = this.iconResIds;
                if (list != null) {
                    iconView2.setImageResource(list.get(position).intValue());
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            } else if (CollectionUtils.notEmpty(this.iconUrls)) {
                ImageView iconView3 = itemViewHolder.getIconView();
                Intrinsics.checkExpressionValueIsNotNull(iconView3, "holder.iconView");
                iconView3.setVisibility(View.VISIBLE);
                View view = itemViewHolder.itemView;
                Intrinsics.checkExpressionValueIsNotNull(view, "holder.itemView");
                RequestManager requestManager = Glide.with(view.getContext());
                List<String> list2 = this.iconUrls;
                if (list2 != null) {
                    // DiskCacheStrategy.ALL keeps both the downloaded and the transformed image on
                    // disk, and circleCrop clips the icon to a circle.
                    Object target = requestManager.load(list2.get(position)).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).circleCrop().into(itemViewHolder.getIconView());
                    Intrinsics.checkExpressionValueIsNotNull(target, "Glide.with(holder.itemVi\u2026   .into(holder.iconView)");
                    return;
                }
                Intrinsics.throwNpe();
                throw null;
            } else {
                ImageView iconView4 = itemViewHolder.getIconView();
                Intrinsics.checkExpressionValueIsNotNull(iconView4, "holder.iconView");
                iconView4.setVisibility(View.GONE);
            }
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder itemViewHolder, int position) {
            Intrinsics.checkParameterIsNotNull(itemViewHolder, "holder");
            bindIcon(itemViewHolder, position);
            // When titles is null, titleResIds must be set; getItemCount returns 0 when both are
            // null, so no row is bound in that case.
            if (this.titles != null) {
                TextView titleView = itemViewHolder.getTitleView();
                Intrinsics.checkExpressionValueIsNotNull(titleView, "holder.titleView");
                titleView.setText(this.titles.get(position));
            } else {
                TextView titleView2 = itemViewHolder.getTitleView();
                List<Integer> list = this.titleResIds;
                if (list != null) {
                    titleView2.setText(list.get(position).intValue());
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            }
            bindDesc(itemViewHolder, position);
            // Each binding installs a new listener, replacing the one from the row's previous
            // position.
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ActionSheetListener listener = ItemAdapter.this.callback;
                    if (listener != null) {
                        ActionSheet actionSheet = ItemAdapter.this.sheet;
                        Intrinsics.checkExpressionValueIsNotNull(view, "it");
                        // The position is read at click time rather than taken from the bound position, so the row
                        // reports its current place after list changes.
                        listener.onItemClick(actionSheet, view,
                                ItemAdapter.this.titles != null ? ItemAdapter.this.titles.get(itemViewHolder.getAdapterPosition()) : null,
                                itemViewHolder.getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Holds the icon, title and description views of one action_sheet_item row.
     */
    private static final class ItemViewHolder extends BaseViewHolder {
        /**
         * These initializers run after super(view) returns, so the lookups work on the view the
         * holder was built with.
         */
        private ImageView iconView = (ImageView) fview(R.id.action_item_icon);
        private TextView titleView = ((TextView) fview(R.id.action_item_title));
        private TextView descView = ((TextView) fview(R.id.action_item_desc));

        public final TextView getDescView() {
            return this.descView;
        }

        public final ImageView getIconView() {
            return this.iconView;
        }

        public final TextView getTitleView() {
            return this.titleView;
        }

        public final void setDescView(TextView textView) {
            this.descView = textView;
        }

        public final void setIconView(ImageView imageView) {
            this.iconView = imageView;
        }

        public final void setTitleView(TextView textView) {
            this.titleView = textView;
        }

        public ItemViewHolder(View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "itemView");
        }
    }
}
