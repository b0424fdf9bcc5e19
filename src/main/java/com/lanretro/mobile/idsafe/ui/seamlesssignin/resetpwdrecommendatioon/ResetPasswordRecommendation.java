/*
 * Shows a prompt that offers three choices: set a new password now, defer, or learn more. Taps on
 * these are reported as analytics pings, and all navigation out of the screen goes through the
 * host activity's SliderPanelEventListener. Set-password starts biometric authentication on the
 * shared BiometricManager with authListener. On SUCCESS the listener opens the reset-password
 * screen through navigationWrapper. On lockout or NO_BIOMETRIC it shows a toast and sends event 30
 * to the host. Views are bound in onActivityCreated, after onCreateView has produced the view, and
 * onDestroy unregisters authListener and cancels any authentication still running.
 */
package com.lanretro.mobile.idsafe.ui.seamlesssignin.resetpwdrecommendatioon;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanretro.biometric.AuthenticationListener;
import com.lanretro.biometric.AuthenticationResult;
import com.lanretro.biometric.BiometricManager;
import com.lanretro.biometric.exception.NoBiometricSupportedException;
import com.lanretro.idsc.IdscPreference;
import com.lanretro.mobile.idsafe.R;
import com.lanretro.mobile.idsafe.ping.PingImplement;
import com.lanretro.mobile.idsafe.ui.SliderbarManager;
import com.lanretro.mobile.idsafe.wrapper.ReactNativeNavigationWrapper;
import com.lanretro.mobile.idsafe.wrapper.ReactWrapperManager;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.idsc.shared.logging.SecureLogger2;

import java.util.logging.Level;

@Deprecated
public class ResetPasswordRecommendation extends Fragment {
    private Button setPasswordButton;
    private TextView deferTextView;
    private TextView learnMoreTextView;
    /**
     * The host activity, cast in onAttach; every exit from this screen (defer, learn more, failed
     * authentication) is an onEvent call on it.
     */
    private SliderbarManager.SliderPanelEventListener listener;
    private Activity activity;
    public static final String IS_FROM_RESET_UI_RECOMMENDATION = "is_from_reset_ui_recommendation";

    private ReactNativeNavigationWrapper navigationWrapper;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binding happens here rather than in onCreateView because bindViews calls getView(),
        // which returns the view only after onCreateView has returned it.
        setupView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Both casts share one try, so the host must be both a SliderPanelEventListener and an
            // Activity; either failed cast is rethrown as a ClassCastException with a message
            // naming the context.
            listener = (SliderbarManager.SliderPanelEventListener) context;
            activity = (Activity) context;
            navigationWrapper = ReactWrapperManager.getWrapper(ReactNativeNavigationWrapper.class);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params are not resolved against the
        // container; the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.reset_pwd_recommendation, null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters authListener and cancels authentication so that the shared BiometricManager
        // does not call back into a destroyed fragment.
        cancelBiometric();
    }

    private void setupView() {
        bindViews();
        bindClickListeners();
    }

    private void bindViews() {
        setPasswordButton = getView().findViewById(R.id.set_password_now);
        deferTextView = getView().findViewById(R.id.i_will_do_this_later);
        learnMoreTextView = getView().findViewById(R.id.reset_recommendation_learn_more);

        // The key is the prefix followed by the value of IdscPreference.getNaGuid(), so a separate
        // launch count is read for each such id; this class only reads the count and never
        // increments it.
        String launchCountOfResetUIKey = "reset_ui_launch_count_prefix" + IdscPreference.getNaGuid();
        int launchCountOfResetUI = ConfigurationManager.getInstance().getLaunchCountOfResetUI(launchCountOfResetUIKey);
        // The defer option is hidden once the reset screen has been shown three times
        if (launchCountOfResetUI >= 3) {
            deferTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Held in a field so that authenticate, removeAuthenticationListener and cancelBiometric all
     * use the same object reference.
     */
    private AuthenticationListener authListener = new AuthenticationListener() {
        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            // 7 and 9 are the lockout error codes
            if (errMsgId == 7 || errMsgId == 9 ) {
                showBiometricErrorToast(true, true);
                listener.onEvent(30, null);
            }
        }
        @Override
        public void onAuthenticationResult(AuthenticationResult result) {
            // Navigation runs before the listener is removed, so if getInstance throws
            // NoBiometricSupportedException the reset screen has already been opened when the
            // error toast and event 30 follow.
            if(result.equals(AuthenticationResult.SUCCESS)){
                try {
                    navigationWrapper.openNewResetPassword();
                    BiometricManager.getInstance(getContext()).removeAuthenticationListener(authListener);
                    PingImplement.getInstance().vaultPwdResetScreenShown(activity);
                } catch (NoBiometricSupportedException e) {
                    showBiometricErrorToast(false,false);
                    listener.onEvent(30, null);
                }
            }
            else if(result.equals(AuthenticationResult.NO_BIOMETRIC)){
                showBiometricErrorToast(false,false);
                listener.onEvent(30, null);
            }
        }
    };

    private void bindClickListeners() {
        setPasswordButton.setOnClickListener(this::onSetPasswordClicked);
        deferTextView.setOnClickListener(this::onDeferClicked);
        learnMoreTextView.setOnClickListener(this::onLearnMoreClicked);
    }

    private void onSetPasswordClicked(View view) {
        // The ping is sent even when startBiometricAuth swallowed a NoBiometricSupportedException,
        // so it records the tap, not a started authentication.
        startBiometricAuth();
        PingImplement.getInstance().sendSeamlessPing(activity, "37", "D", "reset_password_recommendation_reset_selected");
    }

    /**
     * isLockedOut takes priority and gives the failed-attempt text; otherwise the enable text is
     * used when isStopped is false. Callers here pass only (true, true) for lockout and (false,
     * false) for every other failure. Each call also sends the "G" ping.
     */
    public void showBiometricErrorToast(boolean isStopped, boolean isLockedOut){
        String message = null;
        if (isLockedOut){
            message = this.getResources().getString(R.string.reset_vault_password_settings_error_failed_attempt);
        }else if(!isStopped){
            message = this.getResources().getString(R.string.reset_vault_password_settings_error_enable);
        }
        Toast.makeText(this.activity, message, Toast.LENGTH_LONG).show();
        PingImplement.getInstance().sendSeamlessPing(activity, "37", "G", "reset_password_recommendation_authentication_failed");
    }

    private void onDeferClicked(View view) {
        listener.onEvent(30, null);
        PingImplement.getInstance().sendSeamlessPing(activity, "37", "H", "reset_password_recommendation_reset_deferred");
    }

    private void onLearnMoreClicked(View view){
        listener.onEvent(126, null);
        PingImplement.getInstance().sendSeamlessPing(activity, "37", "B", "reset_password_recommendation_detailed_screen_shown");
    }

    private void startBiometricAuth() {
        try {
            BiometricManager.getInstance(activity).authenticate(authListener,null);
        } catch (NoBiometricSupportedException e) {
            // Without biometric support the failure is only logged: no toast appears and the user
            // stays on this screen.
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "biometricAuthentication", e.getMessage());
        }
    }

    private void cancelBiometric(){
        try{
            // The listener is removed before cancel; both calls share one try, so if getInstance
            // throws, neither runs.
            BiometricManager.getInstance(activity).removeAuthenticationListener(authListener);
            BiometricManager.getInstance(activity).cancel();
        } catch (NoBiometricSupportedException e) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "onDestroyView", e.getMessage());
        }
    }
}
