/*
 * Holds a verification code and its expiry, filled from JSON keys "v" and "expire" through Gson
 * annotations, and checks user input against it. validate joins account and input, passes the
 * result through StringUtils.encrypt, and compares it with the stored code. Instances move between
 * Android components as a Parcelable.
 */
package com.brarara.qianji.ui.user;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.log.Logger;
import app.device.vendor.StringUtils;

import com.google.gson.annotations.SerializedName;

public class VerifyCode implements Parcelable {

    /**
     * Not mapped from JSON. It is set only through setSource or read from a parcel.
     */
    private String source;

    @SerializedName("v")
    private String code;

    @SerializedName("expire")
    private long expireTime;

    public VerifyCode(String code, long expireTime) {
        this.code = code;
        this.expireTime = expireTime;
    }

    /**
     * The account is joined in, so it becomes part of the compared value.
     */
    private static String encryptCode(String inputAccount, String inputCode) {
        String code = inputAccount + "&_8" + inputCode;
        code = StringUtils.encrypt(code);
        return code;
    }

    /**
     * 验证验证码是否匹配
     */
    public static boolean validate(VerifyCode verifyCode, String inputAccount, String inputCode) {
        // A null inputCode is not rejected here. String concatenation turns it into the text
        // "null".
        if (inputAccount == null || verifyCode == null) {
            return false;
        }

        // Both the code and the expiry must pass. An expire of 1000 checked at second 1000 gives
        // 0, which is not above 0, so it fails.
        inputCode = encryptCode(inputAccount, inputCode);
        if (Logger.isDebug()) {
            Logger.d("TEST", "dev-----加密后的验证码是 " + inputCode);
        }
        // expireTime is in seconds
        return TextUtils.equals(verifyCode.code, inputCode) && verifyCode.expireTime - System.currentTimeMillis() / 1000 > 0;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public static final Parcelable.Creator<VerifyCode> CREATOR = new Parcelable.Creator<VerifyCode>() {
        @Override
        public VerifyCode createFromParcel(Parcel source) {
            return new VerifyCode(source);
        }

        @Override
        public VerifyCode[] newArray(int size) {
            return new VerifyCode[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (source, code, expireTime) must match the read order in the Parcel
        // constructor.
        dest.writeString(this.source);
        dest.writeString(this.code);
        dest.writeLong(this.expireTime);
    }

    protected VerifyCode(Parcel in) {
        this.source = in.readString();
        this.code = in.readString();
        this.expireTime = in.readLong();
    }
}
