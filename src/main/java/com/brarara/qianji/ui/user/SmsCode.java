/*
 * Holds an encoded SMS code with its expiry time and an optional phone, and is passed between
 * components as a Parcelable. validate checks entered input by encoding phone and code in the same
 * way, comparing the result and then checking the expiry.
 */
package com.brarara.qianji.ui.user;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.device.vendor.StringUtils;

public class SmsCode implements Parcelable {

    private String phone;
    private String encodeCode;
    private long expireTime;

    /**
     * Reads fields in the same order writeToParcel writes them; changing one order without the
     * other mixes up the fields.
     */
    protected SmsCode(Parcel in) {
        phone = in.readString();
        encodeCode = in.readString();
        expireTime = in.readLong();
    }

    public SmsCode(String encodeCode, long expireTime) {
        this.encodeCode = encodeCode;
        this.expireTime = expireTime;
    }

    public String getEncodeCode() {
        return encodeCode;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phone);
        dest.writeString(encodeCode);
        dest.writeLong(expireTime);
    }

    public static final Creator<SmsCode> CREATOR = new Creator<SmsCode>() {
        @Override
        public SmsCode createFromParcel(Parcel in) {
            return new SmsCode(in);
        }

        @Override
        public SmsCode[] newArray(int size) {
            return new SmsCode[size];
        }
    };

    public static String encodeSmsCodeForClientV2(String phone, String code) {
        // Phone, the fixed separator and code are joined before encoding, so a match needs both
        // the same phone and the same code.
        String encode = StringUtils.encode(phone + "&_8" + code);
        return encode;
    }

    /**
     * Returns false for a null smsCode, a mismatched encoding or an expired code; with expireTime
     * 1000 and now 1000 the difference is 0, so the code is rejected.
     */
    public static boolean validate(SmsCode smsCode, String phone, String code) {
        boolean ret = false;
        if (smsCode != null) {
            String encode = encodeSmsCodeForClientV2(phone, code);
            if (TextUtils.equals(smsCode.encodeCode, encode)) {
                // expireTime is in seconds
                long now = System.currentTimeMillis() / 1000;
                if (smsCode.expireTime - now > 0) {
                    ret = true;
                }
            }
        }

        return ret;
    }
}
