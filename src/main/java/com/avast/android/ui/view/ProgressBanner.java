/*
 * A vertical banner showing a message, left and right labels, a progress bar and up to two action
 * buttons, styled by a banner type read from XML. Construction inflates the layout, then applies
 * the type, which sets colors and text appearance and creates fresh dismissive and confirming
 * buttons, and then applies the text attributes. The progress getters and setters forward directly
 * to the embedded AnimatedProgressBar, and the button setters hide a button whose title is empty.
 */
package com.avast.android.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.widget.TextViewCompat;

import com.avast.android.ui.R;
import com.avast.android.ui.utils.AttrsUtils;
import com.avast.android.ui.utils.ColorUtils;
import com.google.android.material.button.MaterialButton;

public class ProgressBanner extends LinearLayout {

    private TextView labelLeft;
    private TextView labelRight;
    /**
     * Progress values live only here; the banner keeps no copy of its own.
     */
    private AnimatedProgressBar progressBar;
    private TextView messageText;
    private Button dismissiveButton;
    private Button confirmingButton;
    private LinearLayout actionButtonContainer;

    /**
     * Type chosen at construction; it decides which button style and progress colors
     * applyBannerType uses.
     */
    private BannerType bannerType;

    public ProgressBanner(Context context) {
        this(context, null);
    }

    public ProgressBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Views must be found before readAttributes, since applying the type and texts writes into
        // them.
        inflateViews(context);
        readAttributes(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProgressBanner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateViews(context);
        readAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void inflateViews(Context context) {
        inflate(context, R.layout.ui_view_progress_banner, this);

        labelLeft = findViewById(R.id.progress_banner_label_left);
        labelRight = findViewById(R.id.progress_banner_label_right);
        progressBar = findViewById(R.id.progress_banner_progress_bar);
        messageText = findViewById(R.id.progress_banner_text);
        actionButtonContainer = findViewById(R.id.progress_banner_action_button_container);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressBanner, defStyleAttr, defStyleRes);

        // -1 is passed on when the attribute is absent, so BannerType.forId decides the fallback
        // type.
        int typeId = a.getInt(R.styleable.ProgressBanner_uiBannerType, -1);
        applyBannerType(BannerType.forId(typeId));

        setOrientation(VERTICAL);
        setLabelLeft(a.getString(R.styleable.ProgressBanner_uiProgressBannerLabelLeft));
        setLabelRight(a.getString(R.styleable.ProgressBanner_uiProgressBannerLabelRight));
        setText(a.getString(R.styleable.ProgressBanner_uiProgressBannerText));
        // The XML title goes to the confirming button with no listener; a missing or empty title
        // leaves that button gone.
        setButtonActionConfirming(a.getString(R.styleable.ProgressBanner_uiProgressBannerButtonTitle), null);

        a.recycle();
    }

    private void applyBannerType(@NonNull BannerType bannerType) {
        this.bannerType = bannerType;

        // Background color comes from a theme attribute of the type, so it follows the current
        // theme.
        setBackgroundColor(ColorUtils.resolveColor(getContext(), bannerType.getBackgroundAttr()));

        // The message and both labels share one appearance, falling back to 0 when the attribute
        // is unresolved.
        int textAppearance = AttrsUtils.resolveStyle(getContext(), bannerType.getMessageTextAppearanceAttr(), 0);
        TextViewCompat.setTextAppearance(messageText, textAppearance);
        TextViewCompat.setTextAppearance(labelLeft, textAppearance);
        TextViewCompat.setTextAppearance(labelRight, textAppearance);

        // Buttons are recreated on each call, so any titles or listeners on the previous buttons
        // are discarded.
        actionButtonContainer.removeAllViews();

        int buttonStyleAttr = R.attr.uiBannerDefaultButtonStyle;

        int progressBarForegroundAttr = R.attr.colorAccentHighContrast;
        int progressBarBackgroundAttr = R.attr.colorOnBackgroundLight;

        // Only URGENT switches to the urgent button style and attention colors; every other type
        // keeps the defaults set above.
        if (bannerType == BannerType.URGENT) {
            buttonStyleAttr = R.attr.uiBannerUrgentButtonStyle;

            progressBarForegroundAttr = R.attr.colorOnAttention;
            progressBarBackgroundAttr = R.attr.colorOnAttentionLight;
        }

        progressBar.setProgressColor(ColorUtils.resolveColor(getContext(), progressBarForegroundAttr));
        progressBar.setProgressBackgroundColor(ColorUtils.resolveColor(getContext(), progressBarBackgroundAttr));

        MaterialButton dismissiveButton = new MaterialButton(getContext(), null, buttonStyleAttr);
        // INVISIBLE keeps its space until a dismissive action is set, at which point it becomes
        // visible or gone depending on its title.
        dismissiveButton.setVisibility(INVISIBLE);
        actionButtonContainer.addView(dismissiveButton);
        this.dismissiveButton = dismissiveButton;

        MaterialButton confirmingButton = new MaterialButton(getContext(), null, buttonStyleAttr);
        actionButtonContainer.addView(confirmingButton);
        this.confirmingButton = confirmingButton;
    }

    @IntRange(from = 0)
    public int getProgressBarMax() {
        return progressBar.getProgressBarMax();
    }

    @IntRange(from = 0)
    public int getProgressBarValue() {
        return progressBar.getProgressBarValue();
    }

    public void setButtonActionConfirming(@Nullable View.OnClickListener onClickListener) {
        // Reuses the current title so only the listener changes; an empty title still keeps the
        // button gone.
        CharSequence title = confirmingButton.getText();
        setButtonActionConfirming(title, onClickListener);
    }

    public void setButtonActionConfirming(@Nullable CharSequence title, @Nullable View.OnClickListener onClickListener) {
        confirmingButton.setText(title);
        // Empty or null titles hide the button entirely rather than leaving an empty button.
        confirmingButton.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        confirmingButton.setOnClickListener(onClickListener);
    }

    public void setButtonActionDismissive(@Nullable View.OnClickListener onClickListener) {
        // Keeps the existing title; while none is set the button switches from INVISIBLE to GONE.
        CharSequence title = dismissiveButton.getText();
        setButtonActionDismissive(title, onClickListener);
    }

    public void setButtonActionDismissive(@Nullable CharSequence title, @Nullable View.OnClickListener onClickListener) {
        dismissiveButton.setText(title);
        dismissiveButton.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        dismissiveButton.setOnClickListener(onClickListener);
    }

    public void setLabelLeft(@Nullable CharSequence text) {
        labelLeft.setText(text);
    }

    public void setLabelRight(@Nullable CharSequence text) {
        labelRight.setText(text);
    }

    public void setProgressBarMax(@IntRange(from = 0) int maxValue) {
        progressBar.setProgressBarMax(maxValue);
    }

    public void setProgressBarValue(@IntRange(from = 0) int value) {
        progressBar.setProgressBarValue(value);
    }

    public void setProgressBarValueAnimated(@IntRange(from = 0) int value) {
        // Passes no listener, so no progress callbacks are delivered.
        progressBar.setProgressBarValueAnimated(value, null);
    }

    public void setProgressBarValueAnimated(@IntRange(from = 0) int value, @Nullable AnimatedProgressBar.OnProgressChangeListener listener) {
        progressBar.setProgressBarValueAnimated(value, listener);
    }

    public void setText(@StringRes int textId) {
        messageText.setText(textId);
    }

    public void setText(@Nullable CharSequence text) {
        messageText.setText(text);
    }
}
