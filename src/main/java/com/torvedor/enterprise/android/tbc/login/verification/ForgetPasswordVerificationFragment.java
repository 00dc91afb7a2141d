/*
 * Runs the forgot-password screen, where the user enters the SMS code handled by the base
 * verification fragment and a new password. The verify button becomes clickable only once the code
 * is complete and the new password passes its patterns. A submit builds a ResetPasswordRequest and
 * queues it through Volley with ResetPasswordCallback and SessionErrorListener, and a successful
 * reset finishes the host activity. A resend of the SMS goes through the same queue with
 * SmsResendCallback and restarts the verification from the response. Failures open the error page
 * with request code 1 for a reset or 2 for a resend, and onRetry repeats the matching call.
 */
package com.torvedor.enterprise.android.tbc.login.verification;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.torvedor.enterprise.android.tbc.AppConfig;
import com.torvedor.enterprise.android.tbc.ConfigKeys;
import com.torvedor.enterprise.android.tbc.base.activity.BaseActivity;
import com.torvedor.enterprise.android.tbc.base.entity.ValidationPattern;
import com.torvedor.enterprise.android.tbc.base.error.BaseFragment;
import com.torvedor.enterprise.android.tbc.base.error.GeneralErrorFragment;
import com.torvedor.enterprise.android.tbc.base.ui.widget.InputLayoutView;
import com.torvedor.enterprise.android.tbc.base.ui.widget.TBCBaseEditText;
import com.torvedor.enterprise.android.tbc.base.ui.widget.TBCRoundCornerButton;
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys;
import com.torvedor.enterprise.android.tbc.common.utils.NullSafeInvokers;
import com.torvedor.enterprise.android.tbc.network.ApiRequest;
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest;
import com.torvedor.enterprise.android.tbc.network.NetworkError2;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;
import com.torvedor.enterprise.android.tbc.network.volley.SessionErrorListener;
import com.torvedor.enterprise.android.tbc.network.request.reader.ResetPasswordRequest;
import com.torvedor.enterprise.android.tbc.network.request.reader.SMSForgetPasswordResendRequest;
import com.torvedor.enterprise.android.tbc.network.response.reader.SMSForgetPasswordResendResponse;
import com.tbcstory.app.android.R;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ForgetPasswordVerificationFragment extends BaseVerificationFragment implements GeneralErrorFragment.ResultListener {
   /**
    * Shared factory instance; the marker argument only selects the public Factory constructor,
    * which delegates to the private one.
    */
   public static final ForgetPasswordVerificationFragment.Factory factory = new ForgetPasswordVerificationFragment.Factory((DefaultConstructorMarker)null);
   /**
    * Set in bindViews and read from setupValidation onward, so bindViews has to run first or those
    * calls dereference null.
    */
   private InputLayoutView newPasswordInput;
   /**
    * Created lazily and maps a view id to the view found under the fragment's root; filled by
    * findCachedView and emptied by clearViewCache.
    */
   private HashMap viewCache;

   /**
    * Forwards to the private submitResetPassword so the anonymous listeners set up in
    * setupValidation can start a submit.
    */
   public static final void triggerSubmit(ForgetPasswordVerificationFragment fragment) {
      fragment.submitResetPassword();
   }

   /**
    * Returns focusCodeInput's result, that is whether the code is complete and the new password is
    * valid; the verify button's clickable condition calls it.
    */
   public static final boolean checkFormValid(ForgetPasswordVerificationFragment fragment) {
      return fragment.focusCodeInput();
   }

   @Override
   public String getScreenName() {
      // Looks up this screen's name in the configured map; a missing entry gives an empty string
      // instead of null.
      String name = (String)AppConfig.getScreenNames().get(ConfigKeys.getForgetPasswordVerificationKey());
      if(name == null) {
         name = "";
      }

      return name;
   }

   @Override
   protected int getLayoutResId() {
      return R.layout.fragment_forget_password_verification;
   }

   @Override
   protected void bindViews(View rootView) {
      super.bindViews(rootView);
      View view = rootView.findViewById(R.id.ilvNewPasswordInput);
      this.newPasswordInput = (InputLayoutView)view;
   }

   /**
    * Reads newPasswordInput, so it depends on bindViews having run; it adds the password rules and
    * points the keyboard action and the verify button at the same submit path.
    */
   @Override
   protected void setupValidation() {
      super.setupValidation();
      // Both patterns join the input's validation list, which focusCodeInput consults through
      // isValid.
      this.newPasswordInput.getValidationPatterns().add(new ValidationPattern.NewPasswordPattern());
      this.newPasswordInput.getValidationPatterns().add(new ValidationPattern.NewPasswordLengthPattern());
      TBCBaseEditText newPasswordText = (TBCBaseEditText)this.newPasswordInput.findViewById(R.id.etInputContent);
      // Any editor action on the password field, such as the keyboard's done key, attempts a
      // submit; returning false leaves the action unconsumed, so the default keyboard handling
      // still runs.
      newPasswordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
         @Override
         public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            ForgetPasswordVerificationFragment.triggerSubmit(ForgetPasswordVerificationFragment.this);
            return false;
         }
      });
      TBCRoundCornerButton verifyButton = this.getBtnVerification();
      // The condition given to the button is checkFormValid, boxed into a Boolean to fit
      // Function0; it is bound to the password text field.
      verifyButton.bindClickableCondition((EditText)newPasswordText, new Function0() {
         @Override
         public Object invoke() {
            return Boolean.valueOf(this.isSubmittable());
         }

         public final boolean isSubmittable() {
            return ForgetPasswordVerificationFragment.checkFormValid(ForgetPasswordVerificationFragment.this);
         }
      });
      // A tap attempts a submit, and submitResetPassword checks the form again, so a tap on an
      // invalid form sends nothing.
      this.getBtnVerification().setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            ForgetPasswordVerificationFragment.triggerSubmit(ForgetPasswordVerificationFragment.this);
         }
      });
      // Starts unclickable until onCodeCompleted finds both the code and the password acceptable.
      this.getBtnVerification().setClickable(false);
   }

   /**
    * Called when the code input fills up; the button follows the full form check, so a complete
    * code with an invalid password keeps it unclickable.
    */
   @Override
   public void onCodeCompleted() {
      this.getBtnVerification().setClickable(this.focusCodeInput());
      // Once the code is complete, focus moves to the new-password field so it can be typed next.
      if(this.isCodeComplete()) {
         ((TBCBaseEditText)this.newPasswordInput.findViewById(R.id.etInputContent)).requestFocus();
      }

   }

   /**
    * An incomplete code disables the button whatever the password holds.
    */
   @Override
   public void onCodeIncomplete() {
      this.getBtnVerification().setClickable(false);
   }

   @Override
   public void onRetry(int requestCode, Bundle args) {
      // The request codes match the ones given to promptErrorPage: 1 comes from a failed reset, 2
      // from a failed SMS resend.
      switch(requestCode) {
      case 1:
         this.submitResetPassword();
         break;
      case 2:
         // The resend retry needs the country code and phone number that requestResend's failure
         // handler stored in args; with null args nothing is retried.
         if(args != null) {
            String countryCode = args.getString("KEY_COUNTRY_CODE");
            String phoneNumber = args.getString("KEY_PHONE_NUMBER");
            this.requestResend(countryCode, phoneNumber);
         }
         break;
      default:
         break;
      }

   }

   /**
    * Cancelling the error page does nothing for either request code.
    */
   @Override
   public void onCancel(int requestCode, Bundle args) {
   }

   /**
    * Checks both parts of the form without moving focus: true only when the verification code is
    * complete and the new-password input is valid.
    */
   private final boolean focusCodeInput() {
      if(this.isCodeComplete()) {
         if(this.newPasswordInput.isValid()) {
            return true;
         }
      }

      return false;
   }

   private final void submitResetPassword() {
      // An invalid form returns here without showing progress or sending anything.
      if(this.focusCodeInput()) {
         InputLayoutView input = this.newPasswordInput;
         // String.valueOf gives the text's string form; for a null text it gives the four-letter
         // string null.
         String newPassword = String.valueOf(((TBCBaseEditText)input.findViewById(R.id.etInputContent)).getText());
         String verificationCode = this.getVCodeVerification().getVerificationCode();
         // The four values go to invokeIfAllFourNotNull together with a lambda whose Object
         // arguments are cast back to String and handed to send.
         NullSafeInvokers.INSTANCE.invokeIfAllFourNotNull(this.getCountryCode(), this.getPhoneNumber(), newPassword, verificationCode, new Function4() {
            @Override
            public Object invoke(Object countryCode, Object phoneNumber, Object password, Object code) {
               this.send((String)countryCode, (String)phoneNumber, (String)password, (String)code);
               return Unit.INSTANCE;
            }

            public final void send(String safeCountryCode, String safePhoneNumber, String safeNewPassword, String safeVerificationCode) {
               BaseFragment fragment = ForgetPasswordVerificationFragment.this;
               ApiRequest request = new ResetPasswordRequest(safeCountryCode, safePhoneNumber, safeNewPassword, safeVerificationCode);
               VolleyNetworkUtil.Callback<Object> responseCallback = new VolleyNetworkUtil.Callback<Object>() {
                  // An expired session reaching this callback is shown like any other failure.
                  @Override
                  public void onSessionExpired(NetworkError2 error) {
                     this.onFail(error);
                  }

                  // A successful reset finishes the host activity and so leaves this screen; with
                  // no host activity attached nothing happens.
                  @Override
                  public void onRespond(Object response) {
                     android.support.v4.app.FragmentActivity hostActivity = ForgetPasswordVerificationFragment.this.getHostActivity();
                     if(hostActivity != null) {
                        hostActivity.finish();
                     }

                  }

                  // Opens the error page with request code 1, so its retry calls
                  // submitResetPassword again; no args are needed because the form is read afresh.
                  @Override
                  public void onFail(NetworkError2 error) {
                     ForgetPasswordVerificationFragment.this.promptErrorPage(error, false, 1, null, true);
                  }
               };
               // Any earlier error view is hidden and a progress indicator shown before the call;
               // the wrapper built next hides that progress again on each outcome it receives.
               fragment.hideErrorView();
               BaseActivity activity = fragment.getBaseActivity();
               activity.showProgress("");
               Context context = (Context)activity;
               // With showLoading true, ResetPasswordCallback hides the progress before handing
               // each outcome to responseCallback.
               VolleyNetworkUtil.Callback<Object> callbackWrapper = new ResetPasswordCallback(activity, true, responseCallback);
               VolleyNetworkUtil networkUtil = VolleyNetworkUtil.INSTANCE;
               // Sends the request again once an expired session has been renewed
               Function0 sender = new ResetPasswordSender(request, context, callbackWrapper);
               RequestQueue requestQueue = networkUtil.getRequestQueue(context);
               // Without a request queue only a debug line is logged and no request is sent.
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
                  // Successes go through ResetPasswordResponseListener; errors go to
                  // SessionErrorListener, which also receives sender for sending the request again
                  // after an expired session.
                  TBCBaseVolleyRequest volleyRequest = new TBCBaseVolleyRequest(request, new ResetPasswordResponseListener(callbackWrapper), new SessionErrorListener(request, sender, context, callbackWrapper));
                  // Zero automatic retries and a backoff multiplier of 0, so each attempt waits
                  // once, up to the request's timeout.
                  volleyRequest.setRetryPolicy(new DefaultRetryPolicy(request.getTimeout(), 0, 0.0F));
                  volleyRequest.setShouldCache(false);
                  // Cancellation by this request's tag happens before the add, so it cannot cancel
                  // the new request itself.
                  networkUtil.cancelAll(context, volleyRequest.getTag().toString());
                  networkUtil.prepareRequest(request, false);
                  requestQueue.add(volleyRequest);
               }

            }
         });
      }

   }

   /**
    * Follows the same sending steps as the reset, but wraps the callback in SmsResendCallback,
    * parses successes with SmsResendResponseListener and reports failures under request code 2.
    */
   @Override
   public void requestResend(final String countryCode, final String phoneNumber) {
      ApiRequest request = new SMSForgetPasswordResendRequest(countryCode, phoneNumber);
      // Success restarts the verification with the returned country code, phone number and
      // countdown. Failure offers a retry on the error page.
      VolleyNetworkUtil.Callback<SMSForgetPasswordResendResponse> responseCallback = new VolleyNetworkUtil.Callback<SMSForgetPasswordResendResponse>() {
         @Override
         public void onRespond(SMSForgetPasswordResendResponse response) {
            // The fields are taken in order through the response's component1 to component3.
            // countDownSec is an Integer and may be null.
            String code = response.component1();
            String number = response.component2();
            Integer countDownSec = response.component3();
            ForgetPasswordVerificationFragment.this.initVerification(code, number, countDownSec);
         }

         @Override
         public void onSessionExpired(NetworkError2 error) {
            this.onFail(error);
         }

         @Override
         public void onFail(NetworkError2 error) {
            ForgetPasswordVerificationFragment fragment = ForgetPasswordVerificationFragment.this;
            // The numbers are stored under the keys onRetry reads back for request code 2.
            Bundle args = new Bundle();
            args.putString("KEY_COUNTRY_CODE", countryCode);
            args.putString("KEY_PHONE_NUMBER", phoneNumber);
            fragment.promptErrorPage(error, false, 2, args, true);
         }
      };
      this.hideErrorView();
      BaseActivity activity = this.getBaseActivity();
      activity.showProgress("");
      Context context = (Context)activity;
      VolleyNetworkUtil.Callback callbackWrapper = new SmsResendCallback(activity, true, responseCallback);
      VolleyNetworkUtil networkUtil = VolleyNetworkUtil.INSTANCE;
      // Sends the request again once an expired session has been renewed
      Function0 sender = new SmsResendSender(request, context, callbackWrapper);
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
         // Errors go to SessionErrorListener with SmsResendSender as the action that resends after
         // an expired session.
         TBCBaseVolleyRequest volleyRequest = new TBCBaseVolleyRequest(request, new SmsResendResponseListener(callbackWrapper), new SessionErrorListener(request, sender, context, callbackWrapper));
         volleyRequest.setRetryPolicy(new DefaultRetryPolicy(request.getTimeout(), 0, 0.0F));
         volleyRequest.setShouldCache(false);
         networkUtil.cancelAll(context, volleyRequest.getTag().toString());
         networkUtil.prepareRequest(request, false);
         requestQueue.add(volleyRequest);
      }

   }

   /**
    * Returns the view for an id, looking it up under the fragment's root only when the cache holds
    * nothing for it.
    */
   @Override
   public View findCachedView(int id) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(Integer.valueOf(id));
      // A miss, including an id cached with a null view, falls through to a fresh findViewById.
      if(view == null) {
         View root = this.getView();
         // Before the view exists or after it is gone, null is returned and nothing is cached.
         if(root == null) {
            view = null;
         } else {
            view = root.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
         }
      }

      return view;
   }

   @Override
   public void clearViewCache() {
      // Does nothing when the cache was never created.
      if(this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // The cached views belong to the destroyed hierarchy; clearing them makes findCachedView
      // look up the new views once the view is created again.
      this.clearViewCache();
   }

   public static final class Factory {
      private Factory() {
      }

      /**
       * Only delegates to the private constructor; the marker argument is ignored, and the shared
       * instance passes null for it.
       */
      public Factory(DefaultConstructorMarker constructorMarker) {
         this();
      }

      /**
       * The bundle carries the country code, phone number and resend countdown that the
       * verification screen reads.
       */
      public final ForgetPasswordVerificationFragment newInstance(String countryCode, String phoneNumber, int countDownSec) {
         ForgetPasswordVerificationFragment fragment = new ForgetPasswordVerificationFragment();
         // The country code, phone number and countdown go into the bundle through
         // buildPhoneVerificationBundle, with null for its fourth argument.
         fragment.setArguments(BundleKeys.bundleFactory.buildPhoneVerificationBundle(countryCode, phoneNumber, countDownSec, null));
         return fragment;
      }
   }
}
