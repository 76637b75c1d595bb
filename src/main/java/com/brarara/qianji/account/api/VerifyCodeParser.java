/*
 * Maps a reply object to a VerifyCode built from its "v" string and its "expire" number.
 */
package com.brarara.qianji.account.api;

import com.google.gson.JsonObject;
import com.brarara.arc.http.parser.ValueParser;
import com.brarara.qianji.ui.user.VerifyCode;

/**
 * 验证码
 */

public class VerifyCodeParser extends ValueParser<VerifyCode> {

    @Override
    protected VerifyCode parseObject(JsonObject obj) {
        // Both keys are required: JsonObject.get returns null for a missing key, and the
        // conversion call on it would then throw.
        String code = obj.get("v").getAsString();
        long expire = obj.get("expire").getAsLong();
        return new VerifyCode(code, expire);
    }

}
