/*
 * Shows a searchable list of help questions, first from the local FaqStore cache and then, if the
 * server reports a newer set, from PeldelixClient. initViews must run before loadQuestions,
 * because loading writes to the adapter and loading view that initViews creates. The network reply
 * in handleFaqResult replaces the in-memory list, the adapter data, the cache and the stored
 * version together. Search text filters the in-memory list into the adapter. Tapping an item opens
 * its page in WebViewActivity, and the feedback entry opens FeedbackListActivity.
 */
package com.brarara.qianji.ui.guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import faq.FaqAdapter;
import faq.FaqStore;

import kotlin.text.StringsKt;

import com.peldelix.sdk.model.FaqListResponse;
import com.peldelix.sdk.model.Result;
import com.brarara.qianji.R;
import com.brarara.qianji.feedback.list.FeedbackListActivity;
import com.brarara.qianji.ui.webview.WebViewActivity;

import kotlin.collections.CollectionsKt;

import peldelix.PeldelixClient;

import java.util.ArrayList;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;

import com.brarara.qianji.ui.base.BaseActivity2;

import lib.base.core.prefs.PrefUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class GuideHomeActivity extends BaseActivity2 {
    /**
     * Full, unfiltered question list. filterQuestions reads it but never assigns it, so clearing
     * the search can always restore every question. Only cache and network loads replace it.
     */
    public List<FaqItem> questions = CollectionsKt.emptyList();

    public View loadingView;
    public RecyclerView recyclerView;
    public FaqAdapter adapter;

    public static final Launcher Companion = new Launcher(null);

    public static final class Launcher {
        public Launcher() {
        }

        public /* synthetic */ Launcher(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Starts the screen with a plain explicit intent and no extras or flags.
         */
        public final void start(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");

            context.startActivity(new Intent(context, GuideHomeActivity.class));
        }
    }

    private final void initViews() {
        this.loadingView = fview(R.id.loading_layout);

        this.recyclerView = fview(R.id.recyclerView);
        this.adapter = new FaqAdapter((question) -> openFaqUrl(GuideHomeActivity.this, question), () -> openFeedback(GuideHomeActivity.this));
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.setAdapter(this.adapter);

        // Posting defers the binding until after the current main-thread work. If the adapter
        // still has no SearchView at that point, bindSearchView returns and search stays unbound.
        this.recyclerView.post(() -> postBindSearch(GuideHomeActivity.this));
    }

    public final void bindSearchView() {
        androidx.appcompat.widget.SearchView searchView = this.adapter.getSearchView();

        if (searchView == null) {
            return;
        }

        // Both typing and submitting run the same filter. Returning true marks each event as
        // handled.
        searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                filterQuestions(newText);
                return true;

            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                filterQuestions(query);
                return true;
            }
        });
    }

    public final void loadQuestions() {

        // Cached questions are shown at once. The loading view stays visible only when the cache
        // is empty, and handleFaqResult hides it when the network reply arrives.
        List<FaqItem> localQuestions = FaqStore.INSTANCE.loadAll();
        if (!localQuestions.isEmpty()) {
            this.questions = localQuestions;
            this.adapter.setData(this.questions);
            this.loadingView.setVisibility(View.GONE);
        } else {
            this.loadingView.setVisibility(View.VISIBLE);
        }

        // load from net
        String ver = PrefUtils.getString("peldelix_faq_version", "0");
        // The last stored version is sent, with "0" before any successful update. handleFaqResult
        // writes the new version here only when the reply has hasUpdate set.
        PeldelixClient.Companion.getInstance().fetchFaqList(ver, (result) -> handleFaqResult(GuideHomeActivity.this, result));
    }

    public final void filterQuestions(String keyword) {
        // A null or whitespace-only keyword, such as "   ", restores the whole list instead of
        // filtering.
        if (keyword == null || StringsKt.isBlank(keyword)) {
            this.adapter.setData(this.questions);
            return;
        }

        List<FaqItem> filtered = new ArrayList<>();
        // Matching is left to FaqItem.matches, and kept items stay in their original order. With
        // no matches, the adapter receives an empty list.
        for (FaqItem item : this.questions) {
            if (item.matches(keyword)) {
                filtered.add(item);
            }
        }
        this.adapter.setData(filtered);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem != null && menuItem.getItemId() == R.id.id_menu_feedback) {
            FeedbackListActivity.Companion.start(this);
            return true;
        }

        return super.onMenuItemClick(menuItem);
    }

    @Override
    public int getMenuRes() {
        return R.menu.menu_guide_home;
    }

    @Override
    public int getLayout() {
        return R.layout.app_activity_guide_home;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tapping the toolbar scrolls the list back to its first row.
        toolbar.setOnClickListener(v -> onScrollTopClick(GuideHomeActivity.this, v));

        initViews();
        loadQuestions();
    }

    /**
     * Hides the loading view for every outcome. A Success with hasUpdate replaces questions,
     * resets the list shown (dropping any active filter), then saves the cache and version. A
     * Success without an update keeps the cached list. An Error only prints its stack trace. Any
     * other Result subtype throws.
     */
    public static final Unit handleFaqResult(GuideHomeActivity activity, Result result) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(result, "result");

        activity.loadingView.setVisibility(View.GONE);
        
        if (result instanceof Result.Success) {
            FaqListResponse response = (FaqListResponse) ((Result.Success) result).getData();

            if (response.getHasUpdate()) {
                activity.questions = FaqItem.Companion.fromFaqItems(response.getItems());

                activity.adapter.setData(activity.questions);

                FaqStore.INSTANCE.saveAll(activity.questions);
                PrefUtils.putString("peldelix_faq_version", response.getVersion());
            }

        } else if (result instanceof Result.Error) {
            ((Result.Error) result).getException().printStackTrace();
        } else {
            throw new NoWhenBranchMatchedException();
        }

        return Unit.INSTANCE;
    }

    /**
     * Items without a URL are ignored, so tapping them does nothing.
     */
    public static final Unit openFaqUrl(GuideHomeActivity activity, FaqItem question) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(question, "question");

        String faqUrl = question.getUrl();
        if (faqUrl != null) {
            WebViewActivity.start(activity,
                    faqUrl,
                    question.getTitle()
            );
        }

        return Unit.INSTANCE;
    }

    public static final Unit openFeedback(GuideHomeActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        FeedbackListActivity.Companion.start(activity);
        return Unit.INSTANCE;
    }

    public static final void postBindSearch(GuideHomeActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.bindSearchView();
    }

    public static final void onScrollTopClick(GuideHomeActivity activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.recyclerView.smoothScrollToPosition(0);
    }
}
