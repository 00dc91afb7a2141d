/*
 * Sends an ApiRequest again once its session has been renewed, as the zero-argument function given
 * to the error listener. Each call puts the current login token on the request, then queues the
 * same request through Volley with no automatic retries. Success goes to RetryResponseListener and
 * errors to a ResetPasswordErrorListener without a sender, both reporting to the same callback.
 */
package com.torvedor.enterprise.android.tbc.login.verification;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.torvedor.enterprise.android.tbc.login.request.LoginManager;
import com.torvedor.enterprise.android.tbc.network.ApiRequest;
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest;
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ResetPasswordSender extends Lambda implements Function0 {
   final ApiRequest request;
   final Context context;
   final VolleyNetworkUtil.Callback callback;

   @Override
   public Object invoke() {
      // Returns Unit because Kotlin's Function0 must return a value.
      this.sendRequest();
      return Unit.INSTANCE;
   }

   // Replaces the token header with the current token and sends the request again
   public final void sendRequest() {
      // The interceptor tagged TokenHeaderInterceptor is removed before a new one is added, so the
      // request carries the token LoginManager holds at this moment, after auto login.
      this.request.removeHeaderInterceptorByTag("TokenHeaderInterceptor");
      this.request.addHeaderInterceptor(new TokenHeaderInterceptor(LoginManager.INSTANCE.getToken(this.context)));
      ApiRequest request = this.request;
      Context context = this.context;
      VolleyNetworkUtil.Callback callback = this.callback;
      VolleyNetworkUtil networkUtil = VolleyNetworkUtil.INSTANCE;
      RequestQueue requestQueue = networkUtil.getRequestQueue(context);
      if(requestQueue == null) {
         networkUtil.getNetworkLog().debug("requestQueue is null");
      } else {
         networkUtil.getNetworkLog().debug("==================================Start Request==================================\n\n");
         networkUtil.getNetworkLog().debug("VolleyNetworkUtil url >>> " + request.getUrl());
         networkUtil.getNetworkLog().debug("VolleyNetworkUtil Method >>> " + request.getRequestMethodName());
         networkUtil.getNetworkLog().debug("VolleyNetworkUtil param >>> " + request.getUrlParamsForGet());
         // Headers and body content may carry credentials and are not logged
         networkUtil.getNetworkLog().debug("VolleyNetworkUtil body >>> " + request.getRequestBodyByteArray());
         networkUtil.getNetworkLog().debug("VolleyNetworkUtil apiModule >>> " + request.getAPIModule());
         networkUtil.getNetworkLog().debug("VolleyNetworkUtil requestTag >>> " + request.getRequestTag());
         networkUtil.getNetworkLog().debug("==================================End Request==================================\n\n");
         // The error listener gets null for sender, so a 401 on this resend is classified and
         // reported instead of starting another auto login.
         TBCBaseVolleyRequest volleyRequest = new TBCBaseVolleyRequest(request, new RetryResponseListener(callback), new ResetPasswordErrorListener(request, null, context, callback));
         // Zero retries and no backoff: one attempt, bounded by the request's timeout.
         volleyRequest.setRetryPolicy(new DefaultRetryPolicy(request.getTimeout(), 0, 0.0F));
         volleyRequest.setShouldCache(false);
         // Cancelling by this request's tag happens before the add, so it cannot cancel the resend
         // itself.
         networkUtil.cancelAll(context, volleyRequest.getTag().toString());
         networkUtil.prepareRequest(request, false);
         requestQueue.add(volleyRequest);
      }
   }

   public ResetPasswordSender(ApiRequest request, Context context, VolleyNetworkUtil.Callback callback) {
      // Arity 0 for Kotlin's Lambda base class, matching Function0.invoke.
      super(0);
      this.request = request;
      this.context = context;
      this.callback = callback;
   }
}
