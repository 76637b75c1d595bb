/*
 * Shows one bill and its node details as text, and lets the user share that text or send it as an
 * error report. A caller opens the screen through the companion's start method, which puts the
 * bill in the intent. onCreate reads the bill back into billInfo. buildInfoText then turns that
 * field into the text used for the display, the share menu item and the feedback submission. The
 * feedback screen opens through a launcher created in the constructor, and a successful result
 * from it closes this screen too.
 */
package com.brarara.qianji.auto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.peldelix.sdk.model.FeedbackType;
import com.google.android.material.appbar.MaterialToolbar;
import com.mivelia.qianji.auto.model.BillInfo;
import com.brarara.qianji.R;
import com.brarara.qianji.ui.feedback.submit.FeedbackSubmitActivity;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import utils.DialogUtils;

public final class AutoNodeInfoActivity extends AppCompatActivity {
    public static final Companion Companion = new Companion(null);
    public static final String EXTRA_BILL_INFO = "extra_bill_info";
    /**
     * Stays null if the launching intent had no bill extra; every reader here handles that case.
     */
    public BillInfo billInfo;
    public TextView nodeInfoTextView;
    /**
     * Made in the constructor because activity result launchers must be registered before the
     * activity reaches the started state.
     */
    public final ActivityResultLauncher resultLauncher;

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }

        public final void start(Context context, BillInfo billInfo) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(billInfo, "billInfo");
            Intent intent = new Intent(context, (Class<?>) AutoNodeInfoActivity.class);
            intent.putExtra(AutoNodeInfoActivity.EXTRA_BILL_INFO, billInfo);
            // This flag lets a context that is not an Activity, such as a service, start this
            // screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public AutoNodeInfoActivity() {
        // The callback passes the feedback screen's result to handleLaunchResult, which decides
        // whether this screen closes.
        ActivityResultLauncher registerForActivityResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback() {
            @Override
            public final void onActivityResult(Object result) {
                AutoNodeInfoActivity.handleLaunchResult(AutoNodeInfoActivity.this, (ActivityResult) result);
            }
        });
        Intrinsics.checkNotNullExpressionValue(registerForActivityResult, "registerForActivityResult(...)");
        this.resultLauncher = registerForActivityResult;
    }

    /**
     * Builds two labelled sections, the bill's own toString output and then its node text. For
     * example, a bill whose node text is "abc" produces the first label, the bill string, a
     * newline, the second label and "abc".
     */
    public final String buildInfoText() {
        BillInfo billInfo = this.billInfo;
        // A missing bill shows as the text "null" in the bill part, while missing node info
        // falls back to an empty string in the node part.
        String billInfo2 = billInfo != null ? billInfo.toString() : null;
        BillInfo billInfo3 = this.billInfo;
        String M = billInfo3 != null ? billInfo3.getNodeInfoText() : null;
        if (M == null) {
            M = "";
        }
        return "账单信息：" + billInfo2 + "\n节点信息：" + M;
    }

    public static final void handleLaunchResult(AutoNodeInfoActivity autoNodeInfoActivity, ActivityResult activityResult) {
        Intrinsics.checkNotNullParameter(autoNodeInfoActivity, "this$0");
        // -1 is Activity.RESULT_OK, so this screen closes only after feedback was submitted; a
        // cancelled feedback screen leaves it open.
        if (activityResult.getResultCode() == -1) {
            autoNodeInfoActivity.finish();
        }
    }

    public static final void onFeedbackClick$lambda$0(AutoNodeInfoActivity autoNodeInfoActivity, View view) {
        Intrinsics.checkNotNullParameter(autoNodeInfoActivity, "this$0");
        autoNodeInfoActivity.submitFeedback();
    }

    public final void submitFeedback() {
        String buildInfoText = buildInfoText();
        BillInfo billInfo = this.billInfo;
        // The list stays null, not empty, when there is no bill or no screenshot path, so the
        // feedback screen receives no attachment entry.
        ArrayList list = billInfo != null && billInfo.getScreenshotFilePath() != null ? CollectionsKt.arrayListOf(this.billInfo.getScreenshotFilePath()) : null;
        // The feedback is filed as an error, with the same text this screen displays.
        FeedbackSubmitActivity.Companion.startWith(this, buildInfoText, FeedbackType.ERROR, list, this.resultLauncher, false);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.act_auto_node_info);
        setTitle(R.string.auto_node_info_title);
        this.nodeInfoTextView = (TextView) findViewById(R.id.tv_node_info);
        // The bill must be read before buildInfoText runs below, or the text would show a null
        // bill.
        this.billInfo = (BillInfo) getIntent().getParcelableExtra(EXTRA_BILL_INFO);
        TextView textView = this.nodeInfoTextView;
        // findViewById returns null when the layout lacks that id, and this then throws rather
        // than failing later with a plain null dereference.
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("nodeInfoTextView");
            textView = null;
        }
        textView.setText(buildInfoText());
        ((TextView) findViewById(R.id.tv_feedback)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AutoNodeInfoActivity.onFeedbackClick$lambda$0(AutoNodeInfoActivity.this, view);
            }
        });
        MaterialToolbar materialToolbar = findViewById(R.id.toolbar);
        materialToolbar.inflateMenu(R.menu.menu_auto_node_info);
        materialToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Only the item with this id is handled; returning false passes any other item on
                // to normal menu handling.
                if (menuItem == null || R.id.action_padding != menuItem.getItemId()) {
                    return false;
                }
                // Shares the freshly built text, so it matches what is on screen.
                DialogUtils.share(AutoNodeInfoActivity.this, AutoNodeInfoActivity.this.buildInfoText(), "", null);
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Let the auto-record feature show its floating window again
        Intent intent = new Intent("qianji_auto.SHOW_AUTO_WINDOW");
        // A local broadcast reaches only receivers registered in this app's own process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "item");
        // Only the toolbar's home button closes the screen here; every other item goes to the
        // default handling.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        return true;
    }
}
