/*
 * Builds one grid cell from the ui_grid_item layout: an image, a title, an icon and a subtitle,
 * plus a bottom bar with a checkbox that appears only in the extended style. Each constructor
 * inflates the children, reads the inside style and action icon from attributes, then wires the
 * bottom bar, in that order, because the wiring depends on the style it read. A checked flag picks
 * which of two drawables backs the overlay view. setChecked, the checkbox listener and taps on the
 * bottom bar all feed that flag. The checked drawable is built from the theme's high-contrast
 * accent color.
 */
package com.avast.android.ui.view.grid;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.avast.android.ui.R;
import com.avast.android.utils.android.GUIUtils;
import com.avast.android.utils.android.UIUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * An item view for a grid-like layout.
 */
public class GridItemView extends RelativeLayout {

    /**
     * Drawable for the checkbox button; 0 keeps the layout's default.
     */
    @DrawableRes
    private int actionIconRes;

    private CheckBox checkBox;
    /**
     * Built in setupLayout only when the theme defines colorAccentHighContrast; otherwise it stays
     * null and a checked cell's overlay has no background.
     */
    private Drawable checkedOverlay;
    /**
     * Drives updateOverlay. It is kept apart from the checkbox so the overlay also tracks
     * selection in the simple style, where the checkbox is never updated.
     */
    private boolean checked;

    private ViewGroup bottomLayout;
    private ImageView iconView;
    /**
     * One of the Style values; EXTENDED shows the bottom bar and links the checkbox to the checked
     * state.
     */
    private int insideStyle;

    private ImageView imageView;
    private Drawable normalOverlay;
    private ViewGroup overlayView;
    private TextView subtitleView;
    private ViewGroup subtitleContainer;

    private TextView titleView;

    public GridItemView(Context context) {
        this(context, null);
    }

    public GridItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews(context);
        readAttributes(context, attrs, defStyle, 0);
        setupLayout();
    }

    public GridItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initViews(context);
        readAttributes(context, attrs, defStyleAttr, 0);
        setupLayout();
    }

    public ImageView getImage() {
        return imageView;
    }

    public void hideAction() {
        checkBox.setVisibility(GONE);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;

        // In the simple style only the flag and overlay change. In the extended style, setting the
        // checkbox may fire the internal listener, which refreshes the overlay too. The call below
        // covers the case where no listener was installed.
        if (hasExtendedLayout()) {
            checkBox.setChecked(checked);
        }

        updateOverlay();
    }

    public void setIcon(@Nullable Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    public void setIcon(@DrawableRes int drawableRes) {
        setIcon(AppCompatResources.getDrawable(getContext(), drawableRes));
    }

    public void setImage(@Nullable Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    public void setImage(@DrawableRes int drawableRes) {
        setImage(AppCompatResources.getDrawable(getContext(), drawableRes));
    }

    public void setOnCheckedChangeListener(@Nullable CompoundButton.OnCheckedChangeListener listener) {
        if (hasExtendedLayout()) {
            // Replaces the internal listener from setupLayout, so the caller's listener is wrapped
            // rather than set directly and the flag and overlay keep following the checkbox.
            // Nothing happens in the simple style.
            checkBox.setOnCheckedChangeListener((button, isChecked) -> notifyCheckedChanged(listener, button, isChecked));
        }
    }

    public void setSubtitle(@StringRes int stringRes) {
        setSubtitle(getResources().getString(stringRes));
    }

    public void setSubtitle(@Nullable String text) {
        // A null text hides the whole container, while an empty string keeps it visible.
        subtitleContainer.setVisibility(text != null ? VISIBLE : GONE);

        subtitleView.setText(text);
    }

    public void setTitle(@Nullable String text) {
        titleView.setText(text);
    }

    public void setTitleText(@StringRes int stringRes) {
        setTitle(getResources().getString(stringRes));
    }

    public boolean hasExtendedLayout() {
        return insideStyle == Style.EXTENDED;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Sets 4 dp of elevation, passed through UIUtils to get a pixel value.
        ViewCompat.setElevation(this, UIUtils.getPxFromDpi(getContext(), 4));
    }

    private void updateOverlay() {
        overlayView.setBackground(checked ? checkedOverlay : normalOverlay);
    }

    private void initViews(Context context) {
        // Attaches the layout's views to this view so the lookups below can find them; this must
        // run before readAttributes and setupLayout use those fields.
        inflate(context, R.layout.ui_grid_item, this);

        imageView = (ImageView) findViewById(R.id.grid_image);
        titleView = (TextView) findViewById(R.id.grid_title);
        iconView = (ImageView) findViewById(R.id.grid_icon);
        subtitleView = (TextView) findViewById(R.id.grid_info);
        subtitleContainer = (ViewGroup) findViewById(R.id.subtitle_container);
        checkBox = (CheckBox) findViewById(R.id.grid_check);
        overlayView = (ViewGroup) findViewById(R.id.grid_overlay);
        bottomLayout = (ViewGroup) findViewById(R.id.grid_layout_bottom);
        // Unlike checkedOverlay, the normal background always comes from a fixed drawable
        // resource.
        normalOverlay = ContextCompat.getDrawable(getContext(), R.drawable.ui_grid_overlay_normal);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GridItemView, defStyle, defStyleRes);

        insideStyle = ta.getInt(R.styleable.GridItemView_uiGridItemInsideStyle, Style.SIMPLE);

        actionIconRes = ta.getResourceId(R.styleable.GridItemView_uiGridItemActionIcon, 0);

        // The TypedArray must be recycled once its values are read.
        ta.recycle();
    }

    private void setupLayout() {
        bottomLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the bottom bar toggles the checkbox, which in turn runs its
                // change listener.
                getCheckBox().setChecked(!getCheckBox().isChecked());
            }
        });

        bottomLayout.setVisibility(hasExtendedLayout() ? VISIBLE : GONE);

        // A custom action icon applies only in the extended style, where the checkbox is shown.
        if (actionIconRes != 0 && hasExtendedLayout()) {
            checkBox.setButtonDrawable(ContextCompat.getDrawable(getContext(), actionIconRes));
        }

        TypedValue primaryContrastValue = new TypedValue();
        Resources.Theme theme = getContext().getTheme();

        // With resolveRefs true, data holds the final color. If the theme lacks the attribute, the
        // method stops here, leaving checkedOverlay null and no checkbox listener installed.
        if (!theme.resolveAttribute(R.attr.colorAccentHighContrast, primaryContrastValue, true)) {
            return;
        }

        GradientDrawable shape = new GradientDrawable();
        // Passes 51 as the new alpha, which is 20% of 255, so the fill is a faint tint framed by a
        // fully opaque 2 dp stroke.
        int primaryContrastColorAlpha = GUIUtils.changeColorAlpha(primaryContrastValue.data, 51);
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(primaryContrastColorAlpha);
        shape.setStroke(UIUtils.getPxFromDpi(getContext(), 2), primaryContrastValue.data);

        checkedOverlay = shape;
        // Installs the internal listener with no caller listener, so checkbox toggles update the
        // flag and overlay from the start.
        setOnCheckedChangeListener(null);
    }

    private void notifyCheckedChanged(CompoundButton.OnCheckedChangeListener listener, CompoundButton button,
            boolean isChecked) {
        // The stored checked flag follows every toggle, with or without a caller's listener.
        checked = isChecked;
        if (listener != null) {
            listener.onCheckedChanged(button, isChecked);
        }

        // The overlay is refreshed after the caller's listener returns, so it reflects checked as
        // it stands at that point.
        updateOverlay();
    }

    private CheckBox getCheckBox() {
        return checkBox;
    }

    /**
     * SOURCE retention keeps these constants for lint checks only. The integers are the values
     * compared against what readAttributes reads from uiGridItemInsideStyle.
     */
    @IntDef({Style.SIMPLE, Style.EXTENDED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Style {
        int SIMPLE = 0;
        int EXTENDED = 1;
    }
}
