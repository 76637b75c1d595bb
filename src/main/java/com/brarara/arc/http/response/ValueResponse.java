package com.brarara.arc.http.response;

/**
 * Response carrying a single parsed value of type T.
 */
public class ValueResponse<T> extends BaseResponse<T> {

}
