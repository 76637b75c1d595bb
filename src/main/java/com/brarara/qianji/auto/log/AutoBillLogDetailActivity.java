/*
 * Shows one auto-billing log entry as a scrollable list of summary, field sections and long text
 * blocks. onCreate reads the entry by the id passed in the intent, builds items from the entry's
 * nativeLog map with buildLogItems and submits them to the adapter. For "saved" entries with a
 * positive bill id, the bill is loaded on a background thread. Its result is stored in currentBill
 * on the UI thread and the list is rebuilt, which adds the saved-bill summary and section. The
 * toolbar share item exports plain text through BillLogFormatter, and the adapter's callback
 * shares single item texts.
 */
package com.brarara.qianji.auto.log;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ed.AutoBillLog;
import ed.AutoBillLogRepository;
import autolog.BillLogFormatter;

import com.brarara.qianji.ui.base.BaseActivity;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.brarara.qianji.R;
import com.brarara.qianji.data.db.dbhelper.BillDbHelper;
import com.brarara.qianji.data.model.Bill;

import app.base.core.thread.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import kotlin.text.StringsKt;

import app.device.vendor.DateUtils;
import utils.DialogUtils;
import app.device.vendor.ToastUtils;

public final class AutoBillLogDetailActivity extends BaseActivity {
    /**
     * Rejects an empty id with a toast instead of opening a screen with nothing to show;
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this activity.
     */
    public static final class Starter {
        public Starter() {
        }

        public final void start(Context context, String logId) {
            if (TextUtils.isEmpty(logId)) {
                ToastUtils.getInstance().show(context, "日志ID不能为空");
                return;
            }
            Intent intent = new Intent(context, AutoBillLogDetailActivity.class);
            intent.putExtra("extra_id", logId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static final Starter Companion = new Starter();
    public BillLogAdapter adapter;
    public AutoBillLog entry;
    public final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Stays null until loadBillById succeeds; buildLogItems reads it both for the summary and for
     * the saved-bill section.
     */
    public Bill currentBill;

    /**
     * 在后台线程读取账单，读取成功后回到主线程刷新列表
     */
    public static final void loadBillById(final AutoBillLogDetailActivity activity, final long billId) {
        // Any Throwable from the lookup is treated as not found, and in that case the list is
        // simply left as first built.
        Bill loaded;
        try {
            loaded = new BillDbHelper().findByBillId(billId, true);
        } catch (Throwable th) {
            loaded = null;
        }
        final Bill bill = loaded;
        if (bill != null) {
            activity.runOnUiThread(() -> onBillLoaded(activity, bill));
        }
    }

    /**
     * Runs on the UI thread; storing the bill before refreshList is what makes the rebuilt list
     * include it.
     */
    public static final void onBillLoaded(AutoBillLogDetailActivity activity, Bill bill) {
        activity.currentBill = bill;
        activity.refreshList();
    }

    /**
     * Returns Unit so it fits the Kotlin function type the adapter callback expects.
     */
    public static final Unit shareText(AutoBillLogDetailActivity activity, String text) {
        DialogUtils.share(activity, text, "", null);
        return Unit.INSTANCE;
    }

    /**
     * Item order is the optional bill summary, basic info, timings, raw text, AI text, saved bill,
     * debug info, BillLog, then NodeInfo. A missing nativeLog is replaced by an empty map, so
     * every lookup below yields null and only the always-present sections remain.
     */
    public final List<LogItem> buildLogItems(AutoBillLog logEntry) {
        Map<String, Object> nativeLog = logEntry.getNativeLog();
        if (nativeLog == null) {
            nativeLog = MapsKt.emptyMap();
        }
        ArrayList items = new ArrayList();
        BillLogCalculator.Summary summary = BillLogCalculator.INSTANCE.calculate(nativeLog, logEntry.getAction(), this.currentBill);
        if (summary != null) {
            // Any action other than "saved", including "canceled", is labelled 草稿 here.
            items.add(new LogItem.BillItem(null, summary, "saved".equals(logEntry.getAction()) ? "保存" : "草稿", 1, null));
        }
        Object matchingModeValue = nativeLog.get("matchingMode");
        // Each nativeLog value is used only when it is a String; values of any other type count as
        // absent.
        String matchingMode = matchingModeValue instanceof String ? (String) matchingModeValue : null;
        Object requestIdValue = nativeLog.get("requestId");
        String requestId = requestIdValue instanceof String ? (String) requestIdValue : null;
        Object errorValue = nativeLog.get("error");
        String error = errorValue instanceof String ? (String) errorValue : null;
        Object sourceValue = nativeLog.get("source");
        String source = sourceValue instanceof String ? (String) sourceValue : null;
        Long billId = logEntry.getBillId();
        // Unknown actions show their raw text, a null bill id shows "-", and any matching mode
        // other than "ai", including none, shows as local recognition.
        ArrayList baseFields = CollectionsKt.arrayListOf(new LogItem.Field[]{new LogItem.Field("日志ID", logEntry.getId(), false, 4, null), new LogItem.Field("日志时间", DateUtils.formatDateTime(logEntry.getTimeMs()), false, 4, null), new LogItem.Field("动作", "saved".equals(logEntry.getAction()) ? "保存" : "canceled".equals(logEntry.getAction()) ? "取消" : "feedback".equals(logEntry.getAction()) ? "反馈" : logEntry.getAction(), false, 4, null), new LogItem.Field("账单ID", billId != null ? billId.toString() : "-", false, 4, null), new LogItem.Field("匹配模式", "ai".equals(matchingMode) ? "AI 识别" : "本地识别", false, 4, null)});
        // Blank sources are omitted; the "android_share_ocr" source is replaced by its localized
        // display string.
        if (source != null && !StringsKt.isBlank(source)) {
            if ("android_share_ocr".equals(source)) {
                source = getString(R.string.source_type_android_share);
            }
            baseFields.add(new LogItem.Field("来源", source, false, 4, null));
        }
        if (requestId != null && !StringsKt.isBlank(requestId)) {
            baseFields.add(new LogItem.Field("AI-Request-ID", requestId, true));
        }
        if (error != null && !StringsKt.isBlank(error)) {
            baseFields.add(new LogItem.Field("错误信息", error, false, 4, null));
        }
        items.add(new LogItem.Section("基础信息", baseFields));
        Object timesValue = nativeLog.get("times");
        String times = timesValue instanceof String ? (String) timesValue : null;
        if (times != null && !StringsKt.isBlank(times)) {
            ArrayList<LogItem.Field> timeFields = new ArrayList<>();
            try {
                // times must be a JSON object string of name to value, e.g. {"ocr":120} gives the
                // field "ocr" with "120 ms". If parsing or getAsString throws, the fields added
                // before the failure stay and a Raw field with the whole string is appended.
                for (Map.Entry<String, JsonElement> timeEntry : JsonParser.parseString(times).getAsJsonObject().entrySet()) {
                    String key = timeEntry.getKey();
                    JsonElement value = timeEntry.getValue();
                    timeFields.add(new LogItem.Field(key, value.getAsString() + " ms", false, 4, null));
                }
            } catch (Throwable th) {
                // 解析失败时展示原始内容
                timeFields.add(new LogItem.Field("Raw", times, false, 4, null));
            }
            items.add(new LogItem.Section("耗时统计", timeFields));
        }
        Object rawTextValue = nativeLog.get("rawText");
        String rawText = rawTextValue instanceof String ? (String) rawTextValue : null;
        // Falls back to ocrText only when rawText is absent or not a String; a blank rawText does
        // not fall back. The title carries the character count, e.g. 42 characters gives
        // "页面原始文本(42)".
        if (rawText == null) {
            Object ocrTextValue = nativeLog.get("ocrText");
            rawText = ocrTextValue instanceof String ? (String) ocrTextValue : null;
        }
        if (rawText != null && !StringsKt.isBlank(rawText)) {
            items.add(new LogItem.Text("页面原始文本(" + rawText.length() + ")", rawText));
        }
        Object aiTextValue = nativeLog.get("aiText");
        String aiText = aiTextValue instanceof String ? (String) aiTextValue : null;
        // Same fallback rule: filteredOcrText is used only when aiText is missing or not a String.
        if (aiText == null) {
            Object filteredOcrTextValue = nativeLog.get("filteredOcrText");
            aiText = filteredOcrTextValue instanceof String ? (String) filteredOcrTextValue : null;
        }
        if (aiText != null && !StringsKt.isBlank(aiText)) {
            items.add(new LogItem.Text("提交 AI 脱敏文本(" + aiText.length() + ")", aiText));
        }
        // Appears only after the background load has set currentBill, so the first build for a
        // saved entry lacks this section.
        if ("saved".equals(logEntry.getAction()) && this.currentBill != null) {
            Bill bill = this.currentBill;
            items.add(new LogItem.Section("最终保存的账单（数据库）", CollectionsKt.listOf(new LogItem.Field[]{new LogItem.Field("金额", String.valueOf(bill.getMoney()), false, 4, null), new LogItem.Field("分类", bill.getCategory() != null ? bill.getCategory().getName() : null, false, 4, null), new LogItem.Field("资产1", bill.getFromact(), false, 4, null), new LogItem.Field("资产2", bill.getTargetact(), false, 4, null), new LogItem.Field("备注", bill.getRemark(), false, 4, null), new LogItem.Field("时间", DateUtils.formatDateTime(bill.timeInSec * 1000L), false, 4, null), new LogItem.Field("类型", String.valueOf(bill.getType()), false, 4, null)})));
        }
        Object systemInfoValue = nativeLog.get("systemInfo");
        String systemInfo = systemInfoValue instanceof String ? (String) systemInfoValue : null;
        // Fallback joins brand and SDK level with a space, e.g. "Google 34".
        if (systemInfo == null) {
            systemInfo = Build.BRAND + ' ' + Build.VERSION.SDK_INT;
        }
        Object billLogValue = nativeLog.get("billLog");
        String billLog = billLogValue instanceof String ? (String) billLogValue : null;
        Object nodeInfoValue = nativeLog.get("nodeInfo");
        String nodeInfo = nodeInfoValue instanceof String ? (String) nodeInfoValue : null;
        if (nodeInfo == null) {
            Object nodeTextValue = nativeLog.get("nodeText");
            nodeInfo = nodeTextValue instanceof String ? (String) nodeTextValue : null;
        }
        // The debug section is always added, even when nativeLog was empty.
        items.add(new LogItem.Section("调试信息", CollectionsKt.arrayListOf(new LogItem.Field[]{new LogItem.Field("systemInfo", systemInfo, true)})));
        if (billLog != null && !StringsKt.isBlank(billLog)) {
            items.add(new LogItem.Text("BillLog", billLog));
        }
        if (nodeInfo != null && !StringsKt.isBlank(nodeInfo)) {
            items.add(new LogItem.Text("NodeInfo", nodeInfo));
        }
        return items;
    }

    /**
     * Loads only for saved entries with a positive bill id and no bill already loaded, so repeated
     * calls do not start duplicate reads.
     */
    public final void loadBillIfSaved() {
        if ("saved".equals(this.entry.getAction())) {
            final Long billId = this.entry.getBillId();
            if (billId == null || billId.longValue() <= 0 || this.currentBill != null) {
                return;
            }
            ThreadUtils.execute(() -> loadBillById(this, billId));
        }
    }

    /**
     * Returns false for other items so they are left unhandled here; the shared text includes
     * currentBill, which may still be null.
     */
    public static final boolean onToolbarMenuItem(AutoBillLogDetailActivity activity, MenuItem menuItem) {
        if (menuItem.getItemId() != R.id.share) {
            return false;
        }
        BillLogFormatter billLogFormatter = BillLogFormatter.INSTANCE;
        DialogUtils.share(activity, billLogFormatter.buildDetailPlainText(activity.entry, activity.currentBill), "", null);
        return true;
    }

    /**
     * Requires entry and adapter to be set, as onCreate does before its first call; the list is
     * rebuilt whole on every call.
     */
    public final void refreshList() {
        this.adapter.submitList(buildLogItems(this.entry));
    }

    @Override
    public int getLayout() {
        return R.layout.activity_auto_bill_log_detail;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String stringExtra = getIntent().getStringExtra("extra_id");
        // A missing extra becomes "", and if the repository finds no entry for the id, the screen
        // shows a toast and closes before any field is used.
        String logId = stringExtra == null ? "" : stringExtra;
        AutoBillLog logEntry = AutoBillLogRepository.INSTANCE.read(logId);
        if (logEntry == null) {
            ToastUtils.getInstance().show(this, "日志不存在");
            finish();
            return;
        }
        this.entry = logEntry;
        this.adapter = new BillLogAdapter(text -> shareText(this, (String) text));
        RecyclerView recyclerView = findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(this.adapter);
        // The list is shown at once without the bill; loadBillIfSaved refreshes it later if the
        // bill is found.
        refreshList();
        loadBillIfSaved();
        View toolbarView = findViewById(R.id.toolbar);
        // The menu and its click handling are attached only when the toolbar view is a
        // MaterialToolbar.
        MaterialToolbar materialToolbar = toolbarView instanceof MaterialToolbar ? (MaterialToolbar) toolbarView : null;
        if (materialToolbar != null) {
            materialToolbar.inflateMenu(R.menu.menu_auto_bill_log_detail);
        }
        if (materialToolbar != null) {
            materialToolbar.setOnMenuItemClickListener(menuItem -> onToolbarMenuItem(this, menuItem));
        }
    }
}
