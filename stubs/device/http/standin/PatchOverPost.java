package http.standin;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device's HTTP stack: the JVM's HttpURLConnection under Robolectric refuses the
 * PATCH method that Android's accepts, so a PATCH goes out as POST with "X-HTTP-Method-Override:
 * PATCH", which the stub server takes as PATCH. install() gives the app's shared queue this stack;
 * the start and the tests that send PATCH install it.
 */
public final class PatchOverPost extends HurlStack {

    public static void install(Context context) throws ReflectiveOperationException {
        java.lang.reflect.Field queue = VolleyNetworkUtil.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        queue.set(VolleyNetworkUtil.INSTANCE, Volley.newRequestQueue(context.getApplicationContext(), new PatchOverPost()));
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        if (request.getMethod() != Request.Method.PATCH) {
            return super.executeRequest(request, additionalHeaders);
        }
        Map<String, String> headers = new HashMap<>(additionalHeaders);
        headers.put("X-HTTP-Method-Override", "PATCH");
        return super.executeRequest(new AsPost(request), headers);
    }

    private static final class AsPost extends Request<Object> {
        private final Request<?> patch;

        AsPost(Request<?> patch) {
            super(Method.POST, patch.getUrl(), null);
            this.patch = patch;
            setRetryPolicy(patch.getRetryPolicy());
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return patch.getHeaders();
        }

        @Override
        public String getBodyContentType() {
            return patch.getBodyContentType();
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            return patch.getBody();
        }

        @Override
        protected Response<Object> parseNetworkResponse(NetworkResponse response) {
            return null;
        }

        @Override
        protected void deliverResponse(Object response) {
        }
    }
}
