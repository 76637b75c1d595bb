package com.brarara.arc.http.response;

import java.util.List;

/**
 * Response whose parsed data is a list of D.
 */
public class ListResponse<D> extends BaseResponse<List<D>> {
}
