/*
 * Asks for the vault password in an alert dialog, checks it with a background
 * ValidateVaultPassword task and passes the outcome to the caller's listener. showDialog must run
 * first, because it inflates the layout and finds the views that setUpViews, onClick and
 * updatePasswordBorder rely on. The class is its own click listener and its own validation
 * callback. So updateResult is both where the task reports back and where cancel sends its false
 * result. A wrong password, a rate limit or any other error keeps the dialog open with the field
 * cleared; a result without an exception closes the dialog and is forwarded.
 */
package com.lanretro.mobile.idsafe.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.idsc.exception.RatingThresholdException;
import com.lanretro.mobile.idsafe.R;
import com.lanretro.mobile.idsafe.ping.PingImplement;
import com.lanretro.mobile.idsafe.ui.tasks.ValidateVaultPassword;
import com.lanretro.mobile.idsc.shared.util.UiUtil;
import com.lanretro.mobile.idsc.shared.util.Utils;
import com.lanretro.vault.exception.InvalidVaultPasswordException;

import java.io.UnsupportedEncodingException;

public class PasswordProtectedItemDialog implements View.OnClickListener, ValidateVaultPasswordResult {
    private final Activity activity;

    /**
     * Set only by onWrongPassword and cleared on the next text change; it selects the error
     * border.
     */
    private boolean wrongPassword;

    private AlertDialog alertDialog;

    /**
     * This flag only changes the unlock button's label to confirm.
     */
    private final boolean confirmMode;

    private final ValidateVaultPasswordResult resultListener;

    private View passwordContainer;

    private EditText passwordField;

    private ProgressDialog progressDialog;

    private View dialogView;

    private TextInputLayout inputLayout;
    private TextView notificationText;

    public PasswordProtectedItemDialog(Activity activity, boolean confirmMode, ValidateVaultPasswordResult resultListener) {
        super();
        this.activity = activity;
        this.resultListener = resultListener;
        this.confirmMode = confirmMode;
    }

    public PasswordProtectedItemDialog(Activity activity, ValidateVaultPasswordResult resultListener) {
        super();
        this.activity = activity;
        this.resultListener = resultListener;
        this.confirmMode = false;
    }

    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        dialogView = activity.getLayoutInflater().inflate(R.layout.password_protected_item_dialog, null);
        inputLayout = (TextInputLayout) dialogView.findViewById(R.id.text_input_layout);

        // Converts 12 dp to pixels for the current screen density, for example 24 px at density
        // 2.0, as the end icon's minimum size.
        float myDp = 12;
        float myPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, myDp,
                activity.getResources().getDisplayMetrics());
        View iconView = inputLayout.findViewById(R.id.text_input_end_icon);
        iconView.setMinimumHeight((int)myPx);
        iconView.setMinimumWidth((int)myPx);

        builder.setTitle(R.string.require_vault_password);

        builder.setView(dialogView);

        alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.show();

        setUpViews();
        PingImplement.getInstance().requireVaultPasswordShowDialog(activity);
    }

    private void setUpViews() {
        TextView validateButton = (TextView)dialogView.findViewById(R.id.btn_unlock);
        if (confirmMode) {
            validateButton.setText(R.string.confirm);;
        }

        TextView cancelButton = (TextView)dialogView.findViewById(R.id.btn_cancel);
        passwordField = (EditText)dialogView.findViewById(R.id.txt_password);
        passwordContainer = dialogView.findViewById(R.id.password_container);
        notificationText = (TextView) dialogView.findViewById(R.id.notification_text);

        validateButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        passwordField.setTextDirection(View.TEXT_DIRECTION_LOCALE);
        if (Utils.isRTLLayout(activity)) {
            passwordField.setGravity(Gravity.END);
        }

        passwordField.requestFocus();
        UiUtil.openDelayedKeyboard(passwordField, 1000);
        updatePasswordBorder();

        // Any edit clears the wrong password state and hides the notification, so an error from a
        // failed try disappears as soon as the user types.
        passwordField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                wrongPassword = false;
                updatePasswordBorder();
                showNotification(0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Cancel reports false through updateResult with no exception, which also takes the
        // dismiss path there. dismissDialog checks isShowing, so the second dismissal is skipped.
        if (id == R.id.btn_cancel) {
            Utils.closeSoftInputFromWindow(alertDialog);
            dismissDialog();
            updateResult(false, null);

            PingImplement.getInstance().requireVaultPasswordCanelDialog(activity);
        } else if (id == R.id.btn_unlock) {
            String password = passwordField.getText().toString();
            // An empty field shows a message and starts no task.
            boolean emptyCheck = password == null || password.isEmpty();

            if (emptyCheck) {
                showNotification(R.string.empty_vault_password);
                updatePasswordBorder();
            } else {
                updatePasswordBorder();
                Utils.closeSoftInputFromWindow(alertDialog);

                try {
                    // The task calls back into updateResult on this instance. The progress dialog
                    // is shown before execute and closed by dismissProgress at the start of
                    // updateResult. If building the SecureString throws, no task starts and the
                    // password dialog stays open.
                    ValidateVaultPassword task = new ValidateVaultPassword(this, new SecureString(password));
                    showProgressDialog();
                    task.execute();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showNotification(int resId) {
        if (resId == 0) {
            notificationText.setText("");
            notificationText.setVisibility(View.GONE);
        } else {
            notificationText.setText(resId);
            notificationText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateResult(boolean result, Exception e) {
        dismissProgress();
        if (e != null) {
            if (e instanceof InvalidVaultPasswordException) {
                onWrongPassword();
            } else if (e instanceof RatingThresholdException) {
                onRateLimitError();
            } else {
                onGenericError();
            }
        } else {
            dismissDialog();
            if (resultListener != null) {
                resultListener.updateResult(result, null);
            }
            if (result && activity != null) {
                PingImplement.getInstance().requireVaultPasswordSuccess(activity);
            }
        }
    }

    private void onWrongPassword() {
        clearPasswordField();
        wrongPassword = true;
        showNotification(R.string.vault_password_error);
        updatePasswordBorder();

        PingImplement.getInstance().requireVaultPasswordWrongPassword(activity);
    }

    /**
     * Unlike a wrong password, this error leaves the border in its normal state, because
     * wrongPassword is not set.
     */
    private void onRateLimitError() {
        clearPasswordField();
        showNotification(R.string.vault_ratelimt_error);
    }

    /**
     * Only the field is cleared; no message is shown.
     */
    private void onGenericError() {
        clearPasswordField();
    }

    private void dismissDialog() {
        // Dismissal is skipped while the activity is finishing.
        if (!activity.isFinishing() && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    private void clearPasswordField() {
        passwordField.setText("");
    }

    private void showProgressDialog() {
        // No progress dialog is created once the activity is finishing. progressDialog then stays
        // null or holds an earlier dialog that is no longer showing, and dismissProgress guards
        // against both.
        if (null != activity && !activity.isFinishing()) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getResources().getString(R.string.validating_password));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (!activity.isFinishing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * While wrongPassword is set, this uses the error drawable and the danger hint color.
     * Otherwise it uses the focused drawable, with the action color if the field has focus or the
     * primary color if not.
     */
    private void updatePasswordBorder() {
        Drawable input_border_bg;
        int color;
        if (wrongPassword) {
            input_border_bg = ContextCompat.getDrawable(activity, R.drawable.edit_text_border_error);
            color = R.color.danger;
        } else {
            if (passwordField.isFocused()) {
                input_border_bg = ContextCompat.getDrawable(activity, R.drawable.edit_text_border_focused);
                color = R.color.action;
            } else {
                input_border_bg = ContextCompat.getDrawable(activity, R.drawable.edit_text_border_focused);
                color = R.color.color_primary;
            }

        }

        inputLayout.setHintTextColor(ColorStateList.valueOf(activity.getResources().getColor(color)));
        passwordContainer.setBackground(input_border_bg);
    }
}
