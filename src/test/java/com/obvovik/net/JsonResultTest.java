/*
 * Covers how JsonResult reads reply bodies, and the error result an AccountRequest posts when the
 * server cannot be reached. It extends AppTest so the backend replacement runs for each test; the
 * second test stops it first.
 */
package com.obvovik.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Message;

import com.obvovik.yunjiapei.AppTest;
import com.obvovik.yunjiapei.dataservice.AccountRequest;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;
import org.junit.Test;

public class JsonResultTest extends AppTest {

    @Test
    public void readsBothKeySpellingsAndKeepsABodyThatIsNotJson() throws Exception {
        // Both capitalised and lower-case keys are present; the capitalised ones are expected to
        // win for every field.
        JsonResult both = JsonResult.loadJsonResult("{\"Data\":1,\"data\":2,\"Status\":200,\"status\":400,"
                + "\"Message\":\"M\",\"message\":\"m\",\"Code\":5,\"code\":6}");
        assertEquals(1, both.data);
        assertEquals(200, both.status);
        assertEquals("M", both.message);
        assertEquals(5, both.code);
        // Lower-case keys alone are also read, and an object under data stays a JSONObject.
        JsonResult lower = JsonResult.loadJsonResult(
                "{\"data\":{\"a\":1},\"status\":401,\"message\":\"密码错误\",\"code\":1002}");
        assertEquals(1, ((JSONObject) lower.data).getInt("a"));
        assertEquals(401, lower.status);
        assertEquals("密码错误", lower.message);
        assertEquals(1002, lower.code);

        // A body that is not JSON gives the JSONException status with the raw body kept as the
        // message.
        JsonResult html = JsonResult.loadJsonResult("<html>502 Bad Gateway</html>");
        assertEquals(JsonResult.JSONException, html.status);
        assertEquals("<html>502 Bad Gateway</html>", html.message);
        // Null input gives no result at all.
        assertNull(JsonResult.loadJsonResult((String) null));
    }

    @Test
    public void refusedConnectionBecomesItsErrorStatus() throws Exception {
        // With the server stopped, the login connection is refused.
        server.stop();
        Message[] got = new Message[1];
        // Records the posted message, which may arrive on a request thread.
        new AccountRequest(new DataServiceListener() {
            @Override
            public void sendMessage(Message msg) {
                got[0] = msg;
            }

            @Override
            public void setHttpHeader(HttpRequestBase httpRequest) {
            }
        }).login(7, "S1002", "222222");
        // Idles the main looper until the message has been recorded.
        waitFor(() -> got[0] != null);
        JsonResult jr = (JsonResult) got[0].obj;
        // what carries back the request code passed to login, 7 here.
        assertEquals(7, got[0].what);
        // httpclient 4.5's DefaultHttpClient throws the refusal as a plain ConnectException (a
        // SocketException); Android's bundled client wrapped it in HttpHostConnectException (10007).
        assertEquals(JsonResult.SocketException, jr.status);
        // The user-facing text expected for a network failure.
        assertEquals("网络不稳定，访问异常", jr.message);
    }
}
