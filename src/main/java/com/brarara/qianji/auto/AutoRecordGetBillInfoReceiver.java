/*
 * Handles the bill-info broadcast by reading the BillInfo parcel from the "billInfo" extra and
 * logging its main fields. If auto-recording is allowed, it forwards the bill to
 * AutoBillFloatingService as a foreground service. If it is not allowed, the privilege is revoked
 * and the block is logged. Failure to start the service is logged rather than rethrown.
 */
package com.brarara.qianji.auto;

import androidx.core.content.ContextCompat;

import com.mivelia.qianji.auto.model.BillInfo;
import com.brarara.qianji.auto.floatview.AutoBillFloatingService;

import tc.AutoServiceManager;

import kotlin.jvm.internal.Intrinsics;

import app.log.Logger;

import f9.RecordLogger;

public final class AutoRecordGetBillInfoReceiver extends android.content.BroadcastReceiver {

    @Override
    public void onReceive(android.content.Context context, android.content.Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        // Any other action is ignored before the extra is read.
        if (!Intrinsics.areEqual("com.brarara.qianji.auto.GET_BILL_INFO", intent.getAction())) {
            return;
        }
        BillInfo billInfo;
        // On API 33 and newer, the class-typed getParcelableExtra is used; older versions use the
        // untyped form. Both return null when the extra is missing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            billInfo = (BillInfo) intent.getParcelableExtra("billInfo", BillInfo.class);
        } else {
            // noinspection deprecation
            billInfo = (BillInfo) intent.getParcelableExtra("billInfo");
        }
        Logger.INSTANCE.info("======收到自动记账广播 " + intent.getAction() + " billFrom=" + (billInfo == null ? null : billInfo.getFrom()));
        RecordLogger recordLogger = RecordLogger.INSTANCE;
        String action = intent.getAction();
        // Each field is read null-safely, so a missing extra logs null values instead of throwing.
        String string = billInfo == null ? null : billInfo.getFrom();
        Integer valueOf = billInfo == null ? null : Integer.valueOf(billInfo.getType());
        Double valueOf2 = billInfo == null ? null : Double.valueOf(billInfo.getAmount());
        String string2 = billInfo == null ? null : billInfo.getTimeStr();
        RecordLogger.log$default(recordLogger, context, "RECEIVER",
                "onReceive action=" + action + " from=" + string + " type=" + valueOf + " amount=" + valueOf2 + " time=" + string2,
                null, 8, null);
        // The permission check comes after logging, so blocked broadcasts are still recorded.
        if (!AutoServiceManager.INSTANCE.canUseAutoRecord()) {
            AutoServiceManager.INSTANCE.revokeAutoRecordIfDenied();
            RecordLogger.log$default(recordLogger, context, "RECEIVER", "blocked: privilege denied", null, 8, null);
            return;
        }
        // Any exception from starting the service is caught here, so onReceive never throws; the
        // failure goes to both loggers and the stack trace is printed.
        try {
            android.content.Intent intent2 = new android.content.Intent(context, AutoBillFloatingService.class);
            // The BillInfo is forwarded unchanged, even when it is null.
            intent2.putExtra("billInfo", billInfo);
            ContextCompat.startForegroundService(context, intent2);
            RecordLogger.log$default(recordLogger, context, "RECEIVER", "startForegroundService ok AutoBillFloatingService", null, 8, null);
        } catch (Exception e2) {
            Logger.INSTANCE.error("启动 Activity 失败: " + e2.getMessage());
            RecordLogger.INSTANCE.error(context, "RECEIVER", "startForegroundService failed", e2);
            e2.printStackTrace();
        }
    }
}
