/*
 * Shows the detailed learn-more screen: two descriptions each rendered as one bulleted paragraph,
 * an HTML-formatted note, a reset button, a details link and a close icon. The reset button runs
 * the same biometric flow as ResetPasswordRecommendation through a shared BiometricManager and
 * authListener, with these differences. Success also sends event 30 after opening the
 * reset-password screen. A lockout sends event 200 instead of 30. The NO_BIOMETRIC and exception
 * paths call stopBiometric before the toast. The details link sends event 127 and the close icon
 * sends event 30, and the reset and details taps are reported as pings.
 */
package com.lanretro.mobile.idsafe.ui.seamlesssignin.resetpwdrecommendatioon;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanretro.biometric.AuthenticationListener;
import com.lanretro.biometric.AuthenticationResult;
import com.lanretro.biometric.BiometricManager;
import com.lanretro.biometric.exception.NoBiometricSupportedException;
import com.lanretro.mobile.idsafe.R;
import com.lanretro.mobile.idsafe.ping.PingImplement;
import com.lanretro.mobile.idsafe.ui.SliderbarManager;
import com.lanretro.mobile.idsafe.util.Utils;
import com.lanretro.mobile.idsafe.wrapper.ReactNativeNavigationWrapper;
import com.lanretro.mobile.idsafe.wrapper.ReactWrapperManager;
import com.lanretro.mobile.idsc.shared.logging.SecureLogger2;

import java.util.logging.Level;

@Deprecated
public class ResetPasswordRecommendationLearnMore extends Fragment {
    private Button setPasswordButton;
    private TextView learnMoreTextView;
    private TextView descOneView, descTwoView, noteView;
    private ImageView closeIconView;
    private SliderbarManager.SliderPanelEventListener listener;
    private Activity activity;
    private static final String TAG = ResetPasswordRecommendation.class.getSimpleName();

    private ReactNativeNavigationWrapper navigationWrapper;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupView needs getView(), which is available only once onCreateView has returned.
        setupView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must be both a SliderPanelEventListener and an Activity; a failed cast of
            // either is rethrown with a message naming the context.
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
        // The null parent means the root's layout params are not resolved against the container.
        return inflater.inflate(R.layout.reset_pwd_learn_more, null);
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
    }

    private void setupView() {
        bindViews();
        bindClickListeners();
    }

    private void bindViews() {
        setPasswordButton = getView().findViewById(R.id.set_password_now);
        learnMoreTextView = getView().findViewById(R.id.reset_recommendation_learn_more);
        descOneView = getView().findViewById(R.id.reset_desc_one);
        descTwoView = getView().findViewById(R.id.reset_desc_two);
        closeIconView = getView().findViewById(R.id.close_icon);
        noteView = getView().findViewById(R.id.reset_recommendation_note);

        //create a spannable with the bullet span
        SpannableString descOne;
        // On Pie and above the three-argument BulletSpan (gap 40, white, radius 10) is used, since
        // the radius constructor exists only from API 28. Below that only the gap is given and
        // color and radius take their defaults.
        if(Utils.isPieAndAbove()){
            descOne = new SpannableString( getString(R.string.reset_recommendation_desc_one) );
            BulletSpan span = new BulletSpan(40, getResources().getColor(android.R.color.white), 10);
            // Spanning 0 to length makes the whole description one bulleted paragraph.
            descOne.setSpan(span, 0, descOne.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            descOne = new SpannableString( getString(R.string.reset_recommendation_desc_one) );
            BulletSpan span = new BulletSpan(40);
            descOne.setSpan(span, 0, descOne.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        SpannableString descTwo;
        if(Utils.isPieAndAbove()){
            descTwo = new SpannableString( getString(R.string.reset_recommendation_desc_two) );
            BulletSpan span = new BulletSpan(40, getResources().getColor(android.R.color.white), 10);
            descTwo.setSpan(span, 0, descTwo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            descTwo = new SpannableString( getString(R.string.reset_recommendation_desc_two) );
            BulletSpan span = new BulletSpan(40);
            descTwo.setSpan(span, 0, descTwo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        descOneView.setText(descOne);
        descTwoView.setText(descTwo);

        // Title and note are joined with a space and then parsed as HTML, so markup in either
        // string resource is rendered and not shown literally.
        final String text = getString(R.string.reset_recommendation_note_title) + " " + getString(R.string.reset_recommendation_note);
        noteView.setText(Html.fromHtml(text));
    }

    private AuthenticationListener authListener = new AuthenticationListener() {
        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            // 7 and 9 are the lockout error codes
            if (errMsgId == 7 || errMsgId == 9 ) {
                showBiometricErrorToast(true, true);
                listener.onEvent(200, null);
            }
        }
        @Override
        public void onAuthenticationResult(AuthenticationResult result) {
            // Order on success: open the reset screen, send event 30 to the host, unregister the
            // listener, then ping that the reset screen was shown.
            if(result.equals(AuthenticationResult.SUCCESS)){
                try {
                    navigationWrapper.openNewResetPassword();
                    listener.onEvent(30, null);
                    BiometricManager.getInstance(getContext()).removeAuthenticationListener(authListener);
                    PingImplement.getInstance().vaultPwdResetScreenShown(activity);
                } catch (NoBiometricSupportedException e) {
                    // Unregisters and cancels before the toast; stopBiometric logs its own
                    // NoBiometricSupportedException instead of throwing it.
                    stopBiometric();
                    showBiometricErrorToast(false, false);
                    listener.onEvent(30, null);
                }
            }
            else if(result.equals(AuthenticationResult.NO_BIOMETRIC)){
                stopBiometric();
                showBiometricErrorToast(false, false);
                listener.onEvent(30, null);
            }
        }
    };

    private void bindClickListeners() {
        setPasswordButton.setOnClickListener(this::onResetClicked);
        learnMoreTextView.setOnClickListener(this::onDetailsClicked);
        closeIconView.setOnClickListener(this::onCloseClicked);
    }

    private void onResetClicked(View view) {
        startBiometricAuth();
        PingImplement.getInstance().sendSeamlessPing(activity, "37", "D", "reset_password_recommendation_reset_selected");
    }

    /**
     * Same message choice as in ResetPasswordRecommendation, but this version sends no ping.
     */
    public void showBiometricErrorToast(boolean isStopped, boolean isLockedOut){
        String message = null;
        if (isLockedOut){
            message = this.getResources().getString(R.string.reset_vault_password_settings_error_failed_attempt);
        }else if(!isStopped){
            message = this.getResources().getString(R.string.reset_vault_password_settings_error_enable);
        }
        Toast.makeText(this.activity, message, Toast.LENGTH_LONG).show();
    }

    private void onCloseClicked(View view) {
        // Closing sends event 30 and, unlike the other actions, sends no ping.
        listener.onEvent(30, null);
    }

    private void onDetailsClicked(View view) {
        listener.onEvent(127, null);
        PingImplement.getInstance().sendSeamlessPing(activity, "37", "C", "reset_password_recommendation_tapped_learn_more_detailed_screen_shown");
    }

    private void startBiometricAuth() {
        try {
            // Without biometric support the exception is only logged, so the screen stays open
            // with no toast.
            BiometricManager.getInstance(activity).authenticate(authListener,null);
        } catch (NoBiometricSupportedException e) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "biometricAuthentication", e.getMessage());
        }
    }

    /**
     * Called only from the failure paths of authListener; removes the listener before cancelling,
     * and both calls are skipped if getInstance throws.
     */
    private void stopBiometric(){
        try{
            BiometricManager.getInstance(activity).removeAuthenticationListener(authListener);
            BiometricManager.getInstance(activity).cancel();
        } catch (NoBiometricSupportedException e) {
            SecureLogger2.log(Level.INFO, this.getClass().getName(), "onDestroyView", e.getMessage());
        }
    }
}
