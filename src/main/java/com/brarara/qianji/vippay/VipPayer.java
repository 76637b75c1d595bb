/*
 * Contract for a payment channel. start buys a VipType and reports through PayCallback, onClose
 * releases resources, and getPayID names the channel. PayTag holds one shared, changeable log tag.
 */
package com.brarara.qianji.vippay;

import android.app.Activity;

import com.brarara.qianji.data.model.VipType;

public interface VipPayer {
    static final PayTag Companion = PayTag.Instance;

    // 根据定义的参数传过来启动支付
    void start(Activity context, VipType vipType, PayCallback callback);

    // 用来关闭一些资源
    void onClose(Activity context);

    String getPayID();

    final class PayTag {
        static final PayTag Instance = new PayTag();

        private PayTag() {
        }

        /**
         * Static, so setTAG changes the tag for every holder; it starts as "PayTag".
         */
        private static String tag;

        static {
            String simpleName = PayTag.class.getSimpleName();
            tag = simpleName;
        }

        public final String getTAG() {
            return tag;
        }

        public final void setTAG(String str) {
            tag = str;
        }
    }
}
