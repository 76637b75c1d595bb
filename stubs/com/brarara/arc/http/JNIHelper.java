// Stand-in for the app's native signing library ("googlefabric"), which cannot be had: the request
// id and its encoding are made here in Java. It replaces src/main/java/com/brarara/arc/http/JNIHelper.java,
// whose System.loadLibrary cannot run on the JVM; signRequest is that file's own rule.
package com.brarara.arc.http;

import app.device.vendor.StringUtils;

import java.util.UUID;

public class JNIHelper {

    /**
     * Encodes a request id: the digest of the id read backwards.
     */
    private static String encreqid(String reqid) {
        return StringUtils.digest(new StringBuilder(String.valueOf(reqid)).reverse().toString());
    }

    /**
     * A new id for every request: time, endpoint, app version and a random part.
     */
    public static String requestId(Object args, String ctrl, String act, int vs) {
        return System.currentTimeMillis() + "-" + ctrl + "-" + act + "-" + vs + "-"
                + UUID.randomUUID().toString().substring(0, 8);
    }

    // request token: digest over the request id, a salt, ctrl, the encoded id and act
    static String signRequest(String reqid, String ctrl, String act) {
        return StringUtils.digest(reqid + "REQUEST_SALT_PLACEHOLDER" + ctrl + encreqid(reqid) + act);
    }
}
