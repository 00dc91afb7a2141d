/*
 * Wraps the SMS resend callback: on a response, failure or session expiry it hides the activity's
 * progress indicator when showLoading is set, then forwards the same argument to the wrapped
 * callback, if one is present.
 */
package com.torvedor.enterprise.android.tbc.login.verification;

import com.torvedor.enterprise.android.tbc.base.activity.BaseActivity;
import com.torvedor.enterprise.android.tbc.network.NetworkError2;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public final class SmsResendCallback implements VolleyNetworkUtil.Callback {
   final BaseActivity activity;
   final boolean showLoading;
   /**
    * Raw Callback type, so onRespond forwards the parsed response without a compile-time type
    * check.
    */
   final VolleyNetworkUtil.Callback callback;

   public SmsResendCallback(BaseActivity activity, boolean showLoading, VolleyNetworkUtil.Callback callback) {
      this.activity = activity;
      this.showLoading = showLoading;
      this.callback = callback;
   }

   @Override
   public void onRespond(Object response) throws BadPaddingException, IllegalBlockSizeException {
      // Hiding comes first, so the fragment's handler, which may restart the verification or open
      // the error page, runs after the indicator is gone.
      if(this.showLoading) {
         this.activity.hideProgress();
      }

      VolleyNetworkUtil.Callback callback = this.callback;
      if(callback != null) {
         callback.onRespond(response);
      }

   }

   @Override
   public void onFail(NetworkError2 error) {
      if(this.showLoading) {
         this.activity.hideProgress();
      }

      VolleyNetworkUtil.Callback callback = this.callback;
      if(callback != null) {
         callback.onFail(error);
      }

   }

   @Override
   public void onSessionExpired(NetworkError2 error) {
      if(this.showLoading) {
         this.activity.hideProgress();
      }

      VolleyNetworkUtil.Callback callback = this.callback;
      if(callback != null) {
         callback.onSessionExpired(error);
      }

   }
}
