package com.brarara.arc.http.response;

/**
 * Raw-typed response that always reports one data item, whatever its data holds.
 */
public class SingleResponse extends BaseResponse {

    @Override
    public int trackDataCount() {
        return 1;
    }

}
