package com.brarara.arc.http;

import app.net.BeanRequest;

/**
 * Adds caller-specific headers to a request after the built-in ones.
 */
public interface HeaderAppender {

    void appendHeaders(BeanRequest request);

}
