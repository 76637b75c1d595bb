/*
 * Parses two hand-written JSON replies with VipConfigParser, one accepted and one refused, and
 * checks which parts of the resulting ValueResponse are filled.
 */
package com.brarara.arc.http.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brarara.arc.http.response.ValueResponse;
import com.brarara.qianji.api.vip.VipConfigParser;
import com.brarara.qianji.data.model.VipConfig;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The reply envelope: the parser's bean comes from its createResult, and its data part is read
 * only for code 200.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseParserTest {

  @Test
  public void dataIsReadOnlyFromASuccessfulReply() throws Exception {
    // enable_alipay inside data.config becomes VipConfig.enableAlipay; hasmore sits beside config
    // in data.
    ValueResponse<VipConfig> ok = new VipConfigParser().parse(JsonParser.parseString(
        "{\"ec\":200,\"em\":\"\",\"data\":{\"hasmore\":1,\"config\":{\"enable_alipay\":true}}}").getAsJsonObject());
    assertEquals(200, ok.getEc());
    assertTrue(ok.getData().enableAlipay);

    ValueResponse<VipConfig> refused = new VipConfigParser().parse(JsonParser.parseString(
        "{\"ec\":401,\"em\":\"请先登录\",\"data\":{}}").getAsJsonObject());
    // With ec 401, the code and message still come through.
    assertEquals(401, refused.getEc());
    assertEquals("请先登录", refused.getEm());
    // data stays null even though the reply carries an empty data object.
    assertNull(refused.getData());
  }
}
