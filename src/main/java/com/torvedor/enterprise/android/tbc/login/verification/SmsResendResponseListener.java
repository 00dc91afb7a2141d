/*
 * Handles a successful SMS resend response: logs the raw JSON, parses it with the story Gson into
 * SMSForgetPasswordResendResponse through SmsResendResponseType, and passes it to the callback.
 */
package com.torvedor.enterprise.android.tbc.login.verification;

import com.android.volley.Response;
import com.torvedor.enterprise.android.tbc.network.NetworkError2;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;

public final class SmsResendResponseListener implements Response.Listener<String> {
   final VolleyNetworkUtil.Callback callback;

   public SmsResendResponseListener(VolleyNetworkUtil.Callback callback) {
      this.callback = callback;
   }

   @Override
   public void onResponse(String json) {
      VolleyNetworkUtil.INSTANCE.getNetworkLog().debug("==================================Start Response==================================\n\n");
      VolleyNetworkUtil.INSTANCE.getNetworkLog().debug("VolleyNetworkUtil json >>> " + json);
      VolleyNetworkUtil.INSTANCE.getNetworkLog().debug("==================================End Response==================================");
      // A null body produces no callback call.
      if(json != null) {
         VolleyNetworkUtil networkUtil = VolleyNetworkUtil.INSTANCE;
         VolleyNetworkUtil.Callback callback = this.callback;

         // Both parse errors and exceptions from callback.onRespond land in the catch, which logs
         // them and reports onFail with UnknownError.
         try {
            // The typed result is what the fragment reads through component1 to component3.
            Object response = networkUtil.getStoryGson().fromJson(json, new SmsResendResponseType().getType());
            if(callback != null) {
               callback.onRespond(response);
            }
         } catch (Exception e) {
            networkUtil.getNetworkLog().logThrowable(e);
            if(callback != null) {
               callback.onFail(new NetworkError2.UnknownError());
            }
         }

      }
   }
}
