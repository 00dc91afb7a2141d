/*
 * Resends an ApiRequest with the current session token when invoked as a Kotlin Function0, and
 * reports the result through the given callback. invoke delegates to retryWithToken. That method
 * swaps the token header interceptor, logs the request and wraps it in a TBCBaseVolleyRequest with
 * RetryResponseListener and RetryErrorListener. It then adds the request to the Volley queue. The
 * request, context and callback are fixed at construction, so every invocation resends the same
 * request object.
 */
package com.torvedor.enterprise.android.tbc.search.activity;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.torvedor.enterprise.android.tbc.login.request.LoginManager;
import com.torvedor.enterprise.android.tbc.network.ApiRequest;
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest;
import com.torvedor.enterprise.android.tbc.network.headers.HeaderInterceptor;
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.Charsets;

public final class RetryRequestAction extends Lambda implements Function0 {

  @Override
  public Object invoke() {
    retryWithToken();
    // Function0 must return a value; Unit.INSTANCE stands for no result.
    return Unit.INSTANCE;
  }

  public final void retryWithToken() {
    // The old interceptor is removed by tag before a new one is added. Without the removal, a
    // repeated retry could leave more than one token interceptor on the same request.
    request.removeHeaderInterceptorByTag("TokenHeaderInterceptor");
    request.addHeaderInterceptor((HeaderInterceptor) new TokenHeaderInterceptor(
        LoginManager.INSTANCE.getToken(context)));
    VolleyNetworkUtil volleyNetworkUtil = VolleyNetworkUtil.INSTANCE;
    RequestQueue requestQueue = volleyNetworkUtil.getRequestQueue(context);
    // With no queue the retry is only logged and the callback never fires, so the caller sees no
    // outcome.
    if (requestQueue == null) {
      volleyNetworkUtil.getNetworkLog().debug("requestQueue is null");
    } else {
      volleyNetworkUtil.getNetworkLog().debug(
          "==================================Start Request==================================\n\n");
      volleyNetworkUtil.getNetworkLog().debug("VolleyNetworkUtil url >>> " + request.getUrl());
      volleyNetworkUtil.getNetworkLog()
          .debug("VolleyNetworkUtil Method >>> " + request.getRequestMethodName());
      volleyNetworkUtil.getNetworkLog()
          .debug("VolleyNetworkUtil param >>> " + request.getUrlParamsForGet());
      // Header values carry the session token, so they are not written to the log.
      volleyNetworkUtil.getNetworkLog().debug("VolleyNetworkUtil header >>> [hidden]");
      volleyNetworkUtil.getNetworkLog()
          .debug("VolleyNetworkUtil body >>> " + request.getRequestBodyByteArray());
      byte[] requestBodyByteArray = request.getRequestBodyByteArray();
      if (requestBodyByteArray != null) {
        volleyNetworkUtil.getNetworkLog()
            .debug(new String(requestBodyByteArray, Charsets.UTF_8) + "\n\n");
      }
      volleyNetworkUtil.getNetworkLog()
          .debug("VolleyNetworkUtil apiModule >>> " + request.getAPIModule());
      volleyNetworkUtil.getNetworkLog()
          .debug("VolleyNetworkUtil requestTag >>> " + request.getRequestTag());
      volleyNetworkUtil.getNetworkLog().debug(
          "==================================End Request==================================\n\n");
      TBCBaseVolleyRequest volleyRequest = new TBCBaseVolleyRequest(request,
          new RetryResponseListener(callback),
          new RetryErrorListener(request, null, context, callback));
      // Volley's DefaultRetryPolicy with zero retries and a zero backoff multiplier makes a single
      // attempt, bounded by the request's own timeout.
      volleyRequest.setRetryPolicy(new DefaultRetryPolicy(request.getTimeout(), 0, 0));
      volleyRequest.setShouldCache(false);
      volleyNetworkUtil.cancelAll(context, String.valueOf(volleyRequest.getTag()));
      volleyNetworkUtil.prepareRequest(request, false);
      requestQueue.add(volleyRequest);
    }
  }

  public RetryRequestAction(final ApiRequest request,
      final Context context,
      final VolleyNetworkUtil.Callback callback) {
    super(0);
    this.request = request;
    this.context = context;
    this.callback = callback;
  }

  final ApiRequest request;
  final Context context;
  final VolleyNetworkUtil.Callback callback;
}
