package com.brarara.arc.http;

/**
 * Shared request parameter names, plus the value sent in the os header to identify Android
 * clients.
 */
public abstract class HttpParams {

    public static final String PARAM_USER_ID = "uid";
    public static final String PARAM_USER_NAME = "name";
    public static final String PARAM_USER_AVATAR = "avatar";

    public static final String PARAM_VALUE = "v";
    public static final String PARAM_FROM = "fr";

    public static final String OS_Android = "1";
}
