/*
 * Base for response parsers. It fills the common status fields of a BaseResponse from the JSON,
 * then hands the data object to subclass hooks only when the status is 200. Subclasses supply the
 * bean by overriding either createBean or createResult.
 */
package com.brarara.arc.http.parser;

import com.google.gson.JsonObject;
import com.brarara.arc.http.response.BaseResponse;

public abstract class BaseParser<Bean extends BaseResponse> extends app.parser.BaseParser<Bean> {

    /**
     * Requires ec, em and an object-valued data field to be present in json. hasmore is optional,
     * and only the integer 1 counts as true.
     */
    private void parseCommon(Bean bean, JsonObject json) {
        bean.setEc(json.get("ec").getAsInt());
        bean.setEm(json.get("em").getAsString());

        JsonObject data = json.get("data").getAsJsonObject();
        bean.setDataJson(data);

        if (data.has("hasmore")) {
            bean.setHasmore(data.get("hasmore").getAsInt() == 1);
        }
    }

    @Override
    protected final void fillBean(Bean bean, JsonObject json) {
        // The common fields are set before the check, so a non-200 response still carries ec, em
        // and its data object.
        parseCommon(bean, json);
        if (bean.getEc() == 200) {
            onDataParsed(bean, bean.getDataJson());
        }
    }

    /**
     * By default this routes to fillResult, so overriding either hook works. An override that
     * skips super also skips fillResult.
     */
    protected void onDataParsed(Bean bean, JsonObject data) {
        fillResult(bean, data);
    }

    /**
     * The same hook under the name some parsers override.
     */
    protected void fillResult(Bean bean, JsonObject data) {
    }

    /**
     * Parsers that name their factory createResult override that one instead.
     */
    @Override
    protected Bean createBean() {
        return createResult();
    }

    /**
     * Reached only when neither createBean nor createResult is overridden.
     */
    protected Bean createResult() {
        throw new UnsupportedOperationException(getClass().getName() + " creates no bean");
    }

}
