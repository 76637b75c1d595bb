/*
 * Parser producing a SingleResponse that holds only the common fields and the raw data object.
 */
package com.brarara.arc.http.parser;

import com.brarara.arc.http.response.SingleResponse;

public class BeanParser extends BaseParser<SingleResponse> {
    @Override
    protected SingleResponse createBean() {
        return new SingleResponse();
    }
}
