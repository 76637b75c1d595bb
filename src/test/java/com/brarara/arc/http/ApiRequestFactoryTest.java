/*
 * Runs ApiRequestFactory under Robolectric and checks the Volley request it builds, its behaviour
 * when offline, and how ApiResponseListener routes replies. The listener records the last finished
 * bean and the last error code in one-element arrays, which the anonymous class can write to.
 * JUnit makes a new instance for each test, so both arrays start empty every time.
 */
package com.brarara.arc.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import app.base.context.AppContextHolder;
import app.net.BeanRequest;
import app.net.RequestListener;

import com.android.volley.Request;
import com.brarara.arc.http.parser.BeanParser;
import com.brarara.arc.http.response.SingleResponse;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiRequestFactoryTest {

  private final int[] error = {0};
  private final SingleResponse[] finished = {null};

  private final RequestListener<SingleResponse> listener = new RequestListener<SingleResponse>() {
    @Override public void onFinish(SingleResponse bean) { finished[0] = bean; }
    @Override public void onError(int errorCode, String errorMsg) { error[0] = errorCode; }
  };

  private ApiRequestFactory factory() {
    HashMap<String, String> params = new HashMap<>();
    params.put("uid", "u1");
    params.put("bookid", "3");
    // The URL goes to the request as is, and the two names come back as the ctrl and act headers.
    ApiRequestFactory factory = new ApiRequestFactory("http://127.0.0.1:8080/book/list", "book", "list");
    factory.setParams(params);
    // The appended os value is what the request is asserted to carry under os.
    factory.setHeaderAppender(r -> { r.addHeader("utoken", "T9"); r.addHeader("os", "custom"); });
    return factory;
  }

  @Before
  public void setUp() {
    // Registers Robolectric's application with AppContextHolder before each test.
    AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
  }

  @Test
  public void requestCarriesParamsAndEndpointHeadersWithAppendedHeadersLast() throws Exception {
    // send returns the Volley Request it made, here a BeanRequest, which is cast to read its
    // params and headers.
    Request request = factory().send(new BeanParser(),
        new ApiResponseListener.ListenerFactory<SingleResponse>().createListener(listener));
    BeanRequest bean = (BeanRequest) request;
    assertEquals(Request.Method.POST, bean.getMethod());
    assertEquals("http://127.0.0.1:8080/book/list", bean.getUrl());
    assertEquals("u1", bean.getParams().get("uid"));
    assertEquals("3", bean.getParams().get("bookid"));
    Map<String, String> headers = bean.getHeaders();
    assertEquals("book", headers.get("ctrl"));
    assertEquals("list", headers.get("act"));
    assertEquals("T9", headers.get("utoken"));
    assertEquals("custom", headers.get("os"));
    // reqid is generated per request, so only its presence is checked. tok is then recomputed from
    // it with JNIHelper.signRequest and the same ctrl and act.
    assertNotNull(headers.get("reqid"));
    assertEquals(JNIHelper.signRequest(headers.get("reqid"), "book", "list"), headers.get("tok"));
    // The retry policy starts with a 4000 ms timeout.
    assertEquals(4000, bean.getRetryPolicy().getCurrentTimeout());
  }

  @Test
  public void offlineGivesNoRequestAndReportsTheNetworkError() {
    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    // With no active network info, ConnectivityManager reports the device as offline.
    Shadows.shadowOf(cm).setActiveNetworkInfo(null);
    // Offline, createRequest returns null instead of a request and reports -9000 through the
    // listener's onError.
    assertNull(factory().createRequest(new BeanParser(),
        new ApiResponseListener.ListenerFactory<SingleResponse>().create(listener, true)));
    assertEquals(-9000, error[0]);
  }

  @Test
  public void repliesReachOnFinishOnlyWithCode200AndAnObjectData() {
    ApiResponseListener<SingleResponse> l = new ApiResponseListener.ListenerFactory<SingleResponse>().createListener(listener, true);
    SingleResponse ok = new SingleResponse();
    ok.setEc(200);
    ok.setEm("");
    ok.setDataJson(JsonParser.parseString("{\"v\":1}").getAsJsonObject());
    // Code 200 with object data reaches onFinish with the very same bean.
    l.onResponse(ok);
    assertEquals(ok, finished[0]);

    SingleResponse failed = new SingleResponse();
    failed.setEc(401);
    failed.setEm("token expired");
    failed.setDataJson(JsonParser.parseString("{}").getAsJsonObject());
    // A non-200 code goes to onError with the reply's ec, here 401, even though data is an object.
    l.onResponse(failed);
    assertEquals(401, error[0]);
  }
}
