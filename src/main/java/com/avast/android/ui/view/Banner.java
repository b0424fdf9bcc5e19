/*
 * Shows a message with an optional icon and up to two action slots, each slot being a pair of
 * buttons: one styled for the default banner and one for the urgent banner. The banner type picks
 * the background, the message text appearance and which button of each pair may appear. A button
 * is visible only when its slot has non-empty text and its twin type matches the current type.
 * Whenever a slot changes, the inner layout switches between a horizontal row, when exactly one
 * slot is visible, and a vertical stack otherwise. Construction inflates and finds the children
 * first, then applies the XML attributes through the public setters.
 */
package com.avast.android.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.widget.TextViewCompat;

import com.avast.android.ui.R;
import com.avast.android.ui.utils.AttrsUtils;
import com.avast.android.ui.utils.ColorUtils;

/**
 * A banner with a message, an optional icon and optional primary and secondary actions.
 *
 * @attr ref R.styleable#Banner_uiBannerType
 * @attr ref R.styleable#Banner_uiBannerPrimaryButtonTitle
 * @attr ref R.styleable#Banner_uiBannerSecondaryButtonTitle
 * @attr ref R.styleable#Banner_uiBannerSeparatorVisible
 * @attr ref R.styleable#Banner_uiBannerText
 * @attr ref R.styleable#Banner_uiBannerIcon
 * @attr ref R.styleable#Banner_uiBannerDefaultBackgroundDrawable
 * @attr ref R.styleable#Banner_uiBannerUrgentBackgroundDrawable
 */
public class Banner extends LinearLayout {

    /**
     * Inner container whose orientation updateButtonsLayout toggles; the Banner itself stays
     * vertical.
     */
    private LinearLayout rootContainer;
    /**
     * Its layout params are replaced in updateButtonsLayout: a weighted width in the horizontal
     * row, full width in the vertical stack.
     */
    private ViewGroup textContainer;
    private TextView textView;
    private ImageView iconView;
    private View separator;
    /**
     * Default-type button of the primary slot; its urgent twin is urgentActionButton1, and the
     * action setters always give both the same text and listener.
     */
    private Button defaultActionButton1;
    /**
     * Default-type button of the secondary slot, twinned with urgentActionButton2 in the same way.
     */
    private Button defaultActionButton2;
    private Button urgentActionButton1;
    private Button urgentActionButton2;
    /**
     * Read by the action setters to decide which twin to show; it is set by setBannerType, which
     * readAttributes calls before any action setter.
     */
    private BannerType bannerType;

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Views must be found before readAttributes, because every setter it calls uses them.
        initViews(context);
        readAttributes(context, attrs, defStyleAttr, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
        readAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initViews(Context context) {
        View.inflate(context, R.layout.ui_view_banner, this);
        rootContainer = findViewById(R.id.banner_root_container);
        textContainer = findViewById(R.id.banner_text_container);
        textView = findViewById(R.id.banner_text);
        iconView = findViewById(R.id.banner_icon);
        separator = findViewById(R.id.banner_separator);
        defaultActionButton1 = findViewById(R.id.banner_default_action_button_1);
        defaultActionButton2 = findViewById(R.id.banner_default_action_button_2);
        urgentActionButton1 = findViewById(R.id.banner_urgent_action_button_1);
        urgentActionButton2 = findViewById(R.id.banner_urgent_action_button_2);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Banner, defStyleAttr, defStyleRes);
        // forId maps the stored type id, or -1 when the attribute is unset, to a banner type.
        BannerType bannerType = BannerType.forId(a.getInt(R.styleable.Banner_uiBannerType, -1));
        Drawable background = null;

        // Only the background attribute matching the type is read; a null result makes
        // setBannerType fall back to the type's theme color.
        if (bannerType.equals(BannerType.DEFAULT)) {
            background = a.getDrawable(R.styleable.Banner_uiBannerDefaultBackgroundDrawable);
        } else if (bannerType.equals(BannerType.URGENT)) {
            background = a.getDrawable(R.styleable.Banner_uiBannerUrgentBackgroundDrawable);
        }

        // The type comes first so that bannerType is set before the action setters compute
        // visibility.
        setBannerType(bannerType, background);
        setOrientation(VERTICAL);
        setGravity(Gravity.NO_GRAVITY);
        setIconDrawable(a.getDrawable(R.styleable.Banner_uiBannerIcon));
        setText(a.getString(R.styleable.Banner_uiBannerText));
        // Null listeners here only set the text and visibility; click handling is attached later
        // from code.
        setPrimaryButtonAction(a.getString(R.styleable.Banner_uiBannerPrimaryButtonTitle), null);
        setSecondaryButtonAction(a.getString(R.styleable.Banner_uiBannerSecondaryButtonTitle), null);
        // The separator defaults to visible when the attribute is absent.
        setSeparatorVisible(a.getBoolean(R.styleable.Banner_uiBannerSeparatorVisible, true));

        a.recycle();
    }

    private boolean isPrimaryButtonsHidden() {
        return defaultActionButton1.getVisibility() == GONE && urgentActionButton1.getVisibility() == GONE;
    }

    private boolean isSecondaryButtonsHidden() {
        return defaultActionButton2.getVisibility() == GONE && urgentActionButton2.getVisibility() == GONE;
    }

    /**
     * True when exactly one slot has a visible button. For example, primary text set with empty
     * secondary text gives true; both set or both empty gives false.
     */
    private boolean isSingleButtonGroupVisible() {
        return (!isPrimaryButtonsHidden() && isSecondaryButtonsHidden()) ||
                (isPrimaryButtonsHidden() && !isSecondaryButtonsHidden());
    }

    /**
     * Updates the inner buttons layout in case only single button group is visible.
     */
    private void updateButtonsLayout() {
        // With one slot, the text and the buttons share a row, and the text takes the remaining
        // width through zero width and weight 1.
        if (isSingleButtonGroupVisible()) {
            rootContainer.setOrientation(HORIZONTAL);
            rootContainer.setGravity(Gravity.CENTER_VERTICAL);
            textContainer.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        } else {
            rootContainer.setOrientation(VERTICAL);
            rootContainer.setGravity(Gravity.NO_GRAVITY);
            textContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * @param bannerType See {@link BannerType} for all possible banner types
     */
    public void setBannerType(@NonNull BannerType bannerType) {
        setBannerType(bannerType, null);
    }

    /**
     * It's not recommended to call this method directly with a custom drawable, but rather use the
     * uiBannerDefaultBackgroundDrawable or uiBannerUrgentBackgroundDrawable xml attributes.
     * <p>
     * Without a drawable, the background color is resolved from the banner type.
     */
    public void setBannerType(@NonNull BannerType bannerType, @Nullable Drawable background) {
        this.bannerType = bannerType;

        if (background != null) {
            setBackground(background);
        } else {
            // Resolved from a theme attribute of the type, so the color follows the current theme.
            setBackgroundColor(ColorUtils.resolveColor(getContext(), bannerType.getBackgroundAttr()));
        }

        int textAppearanceId = AttrsUtils.resolveStyle(getContext(), bannerType.getMessageTextAppearanceAttr(), 0);
        TextViewCompat.setTextAppearance(textView, textAppearanceId);

        // Shows both twins of the new type regardless of their text and hides the other type's
        // twins. Empty slots are hidden again only when an action setter runs afterwards, as
        // readAttributes does right after this call. The row or stack layout is not recomputed
        // here.
        switch (bannerType) {
            case DEFAULT:
                defaultActionButton2.setVisibility(VISIBLE);
                defaultActionButton1.setVisibility(VISIBLE);
                urgentActionButton2.setVisibility(GONE);
                urgentActionButton1.setVisibility(GONE);
                break;
            case URGENT:
                defaultActionButton2.setVisibility(GONE);
                defaultActionButton1.setVisibility(GONE);
                urgentActionButton2.setVisibility(VISIBLE);
                urgentActionButton1.setVisibility(VISIBLE);
                break;
        }
    }

    public void setIconDrawable(@Nullable Drawable drawable) {
        if (drawable != null) {
            iconView.setImageDrawable(drawable);
            iconView.setVisibility(VISIBLE);
        } else {
            iconView.setVisibility(GONE);
        }
    }

    /**
     * Passes the resolved drawable to setIconDrawable, which hides the icon when it is null.
     */
    public void setIconResource(@DrawableRes int icon) {
        setIconDrawable(AppCompatResources.getDrawable(getContext(), icon));
    }

    /**
     * Reuses the default twin's current text, which always mirrors the urgent twin, and changes
     * only the listener.
     */
    public void setPrimaryButtonAction(@Nullable View.OnClickListener action) {
        setPrimaryButtonAction(defaultActionButton1.getText(), action);
    }

    public void setPrimaryButtonAction(@Nullable CharSequence buttonText, @Nullable View.OnClickListener action) {
        defaultActionButton1.setText(buttonText);
        urgentActionButton1.setText(buttonText);

        // Example: with type URGENT and text "Fix", the default twin is GONE and the urgent twin
        // VISIBLE. With empty or null text, both twins are GONE.
        int defaultBannerVisibility = TextUtils.isEmpty(buttonText) || bannerType != BannerType.DEFAULT ? GONE : VISIBLE;
        defaultActionButton1.setVisibility(defaultBannerVisibility);

        int urgentBannerVisibility = TextUtils.isEmpty(buttonText) || bannerType != BannerType.URGENT ? GONE : VISIBLE;
        urgentActionButton1.setVisibility(urgentBannerVisibility);

        defaultActionButton1.setOnClickListener(action);
        urgentActionButton1.setOnClickListener(action);

        // Needed after every visibility change, since the row or stack choice depends on both
        // slots.
        updateButtonsLayout();
    }

    public void setSecondaryButtonAction(@Nullable View.OnClickListener action) {
        setSecondaryButtonAction(defaultActionButton2.getText(), action);
    }

    public void setSecondaryButtonAction(@Nullable CharSequence buttonText, @Nullable View.OnClickListener action) {
        defaultActionButton2.setText(buttonText);
        urgentActionButton2.setText(buttonText);

        int defaultBannerVisibility = TextUtils.isEmpty(buttonText) || bannerType != BannerType.DEFAULT ? GONE : VISIBLE;
        defaultActionButton2.setVisibility(defaultBannerVisibility);

        int urgentBannerVisibility = TextUtils.isEmpty(buttonText) || bannerType != BannerType.URGENT ? GONE : VISIBLE;
        urgentActionButton2.setVisibility(urgentBannerVisibility);

        defaultActionButton2.setOnClickListener(action);
        urgentActionButton2.setOnClickListener(action);

        updateButtonsLayout();
    }

    public void setSeparatorVisible(Boolean visible) {
        separator.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setText(@StringRes int resId) {
        textView.setText(resId);
    }

    public void setText(@Nullable CharSequence text) {
        textView.setText(text);
    }
}
