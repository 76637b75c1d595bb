/*
 * Maps the messages for failed requests to their Android string resource ids, so code in this
 * package can use them as plain int constants.
 */
package com.brarara.arc.http;

import com.brarara.qianji.R;

/**
 * Messages of failed requests.
 */
public final class HttpStrings {
    public static final int error_invalid_network = R.string.error_invalid_network;
    public static final int error_server_wrong = R.string.error_server_wrong;
    public static final int error_request_failed = R.string.error_request_failed;
}
