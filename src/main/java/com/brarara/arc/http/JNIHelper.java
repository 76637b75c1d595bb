package com.brarara.arc.http;

import app.device.vendor.StringUtils;

public class JNIHelper {

    static {
        System.loadLibrary("googlefabric");
    }

    /**
     * Native; its output feeds the request token.
     */
    private static native String encreqid(String reqid);

    public static native String requestId(Object args, String ctrl, String act, int vs);

    // request token: digest over the request id, a salt, ctrl, the natively encoded id and act
    static String signRequest(String reqid, String ctrl, String act) {
        return StringUtils.digest(reqid + "REQUEST_SALT_PLACEHOLDER" + ctrl + encreqid(reqid) + act);
    }

}
