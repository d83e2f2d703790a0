package com.autonavi.common.network;

import android.content.Context;
import android.os.Looper;

import com.autonavi.cc_networklib.core.AnyConfig;
import com.autonavi.cc_networklib.core.AnyNetwork;
import com.autonavi.cc_networklib.core.AnyNetworkManager;
import com.autonavi.cc_networklib.core.AnyRequest;
import com.autonavi.cc_networklib.core.AnyRequestId;
import com.autonavi.cc_networklib.core.AnyResponse;
import com.autonavi.cc_networklib.core.IAnyAsyncCallback;
import com.autonavi.cc_networklib.core.IAnyAsyncProgressCallback;
import com.autonavi.cc_networklib.core.IAnyService;
import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.common.network.api.RequestManager;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.common.network.api.TokenListener;
import com.autonavi.common.utils.AES;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The envelope rules of RequestManager, with a service that answers a given body. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    public static class Item {
        public String name;
    }

    private String body;
    private List<Item> items;
    private ErrorBean error;
    private final List<String> tokenCalls = new ArrayList<>();

    @Before
    public void setUp() {
        NetworkManager.getInstance().init(RuntimeEnvironment.getApplication(), new TokenListener() {
            @Override
            public void relogin(Context context, NetworkManager.Params params) {
                tokenCalls.add("relogin " + params.url);
            }

            @Override
            public void logout(Context context) {
                tokenCalls.add("logout");
            }
        });
        AnyNetwork network = new AnyNetwork();
        network.setService(new IAnyService() {
            public void setConfig(AnyConfig config) {
            }

            public AnyResponse syncRequest(AnyRequest request) {
                return null;
            }

            public AnyRequestId asyncRequest(AnyRequest request, IAnyAsyncCallback callback) {
                AnyResponse response = new AnyResponse();
                response.setData(body);
                response.setTag(request.getTag());
                callback.onSuccess(response);
                return null;
            }

            public AnyRequestId asyncRequest(AnyRequest r, String path, IAnyAsyncProgressCallback p, IAnyAsyncCallback c) {
                return asyncRequest(r, c);
            }

            public boolean cancelRequest(AnyRequestId requestId) {
                return false;
            }
        });
        AnyNetworkManager.getInstance().setGlobalAnyNetwork(network);
    }

    private void request(String json) {
        body = json;
        items = null;
        error = null;
        RequestManager.getInstance(RuntimeEnvironment.getApplication()).getRequest("https://service.example/x",
                new ResponseListener<Item>() {
                    public void onFinish(List<Item> list, Object tag) {
                        items = list;
                    }

                    public void onError(ErrorBean e, Object tag) {
                        error = e;
                    }
                }, Item.class, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void successShapes() {
        request("{\"success\":true,\"data\":[{\"name\":\"a\"},{\"name\":\"b\"}]}");
        assertEquals("b", items.get(1).name);
        request("{\"success\":true,\"data\":{\"name\":\"c\"}}");
        assertEquals("c", items.get(0).name);
        request("{\"result\":true,\"profile\":{\"name\":\"p\"}}");
        assertEquals("p", items.get(0).name);
        request("{\"message\":\"ok\",\"code\":1,\"data\":{\"name\":\"m\"}}");
        assertEquals("m", items.get(0).name);
        request("{\"rtn\":1,\"data\":{\"name\":\"r\"}}");
        assertEquals("r", items.get(0).name);
        request("{\"success\":true,\"data\":\"null\"}");
        assertEquals(0, items.size());
    }

    @Test
    public void errorShapes() {
        request("{\"success\":false,\"code\":\"7\",\"desc\":\"busy\"}");
        assertEquals("7 提示：busy", error.getCode() + " " + error.getDescription());
        request("{\"message\":\"no\",\"code\":3}");
        assertEquals("3 提示：no", error.getCode() + " " + error.getDescription());
        request("{\"rtn\":0,\"desc\":\"bad\"}");
        assertEquals("0 提示：bad", error.getCode() + " " + error.getDescription());
        request("{\"other\":1}");
        assertEquals("undefined_json", error.getCode());
        request("not json");
        assertEquals(ErrorBean.CODE_EXCEPTION, error.getCode());
        assertTrue(tokenCalls.isEmpty());
    }

    @Test
    public void expiredSessionRelogsInAndCode16LogsOut() {
        request("{\"success\":false,\"code\":\"E2\",\"desc\":\"expired\"}");
        assertNull(items);
        assertNull(error);
        request("{\"result\":false,\"code\":\"16\"}");
        assertEquals("16", error.getCode());
        assertEquals("[relogin https://service.example/x, logout]", tokenCalls.toString());
    }

    @Test
    public void nonJsonDataIsDecrypted() throws Exception {
        request("{\"success\":true,\"data\":\"" + AES.encECBBase64("{\"name\":\"secret\"}", "REPLACE_WITH_KEY") + "\"}");
        assertEquals("secret", items.get(0).name);
    }
}
