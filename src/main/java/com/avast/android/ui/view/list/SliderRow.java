package com.avast.android.ui.view.list;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import com.avast.android.ui.R;
import com.google.android.material.slider.Slider;

/**
 * View used as row with slider.
 */
public class SliderRow extends FrameLayout {

    private ViewGroup leadingContainer, seekBarContainer, trailingContainer;
    private ImageView leadingIcon, trailingIcon;
    private TextView trailingLabel;
    private Slider seekBar;
    private View separator;

    @Nullable
    private OnChangeListener changeListener;

    @Nullable
    private LabelProvider labelProvider;

    private int labelMaxWidth;

    public SliderRow(final Context context) {
        this(context, null, 0);
    }

    public SliderRow(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SliderRow(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Views must be inflated before the attributes are applied, because every setter
        // dereferences them.
        initViews(context);
        applyAttributes(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public SliderRow(final Context context, final AttributeSet attrs, final int defStyleAttr, final int styleRes) {
        super(context, attrs, defStyleAttr, styleRes);
        initViews(context);
        applyAttributes(context, attrs, defStyleAttr);
    }

    private void initViews(final Context context) {
        inflate(context, R.layout.ui_view_slider_row, this);
        seekBarContainer = findViewById(R.id.slider_row_seek_bar_container);
        seekBar = findViewById(R.id.slider_row_seek_bar);
        leadingContainer = findViewById(R.id.slider_row_leading_container);
        leadingIcon = findViewById(R.id.slider_row_leading_icon);
        trailingContainer = findViewById(R.id.slider_row_trailing_container);
        trailingLabel = findViewById(R.id.slider_row_trailing_label);
        trailingIcon = findViewById(R.id.slider_row_trailing_icon);
        separator = findViewById(R.id.slider_row_separator);

        seekBar.addOnChangeListener(this::onSliderValueChanged);

        // Pushes the initial enabled state to the child views and selects the matching thumb
        // radius.
        setEnabled(isEnabled());
    }

    private void applyAttributes(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SliderRow, defStyleAttr, 0);

        // 0 means no icon, and the icon is then hidden instead of left at a layout default.
        final int leadingIconResId = array.getResourceId(R.styleable.SliderRow_uiSliderRowLeadingIcon, 0);
        if (leadingIconResId != 0) {
            setLeadingIconResource(leadingIconResId);
        } else {
            setLeadingIconDrawable(null);
        }

        final int trailingIconResId = array.getResourceId(R.styleable.SliderRow_uiSliderRowTrailingIcon, 0);
        if (trailingIconResId != 0) {
            setTrailingIconResource(trailingIconResId);
        } else {
            setTrailingIconDrawable(null);
        }

        // The separator attribute may be a reference to a boolean resource or a literal boolean;
        // the literal defaults to true.
        final int resId = array.getResourceId(R.styleable.SliderRow_uiSliderRowSeparatorVisible, 0);
        if (resId != 0) {
            setSeparatorVisible(context.getResources().getBoolean(resId));
        } else {
            setSeparatorVisible(array.getBoolean(R.styleable.SliderRow_uiSliderRowSeparatorVisible, true));
        }

        array.recycle();
    }

    private void onSliderValueChanged(final Slider slider, final float value, final boolean fromUser) {
        if (labelProvider != null) {
            // The float slider value is truncated to int for both the label and the listener; for
            // example 2.9 becomes 2.
            setLabelText(labelProvider.getLabel((int) value));
        }

        if (changeListener != null) {
            changeListener.onChanged(this, (int) value);
        }
    }

    private void setSliderEnabled(final boolean enabled) {
        seekBarContainer.setEnabled(enabled);
        seekBar.setEnabled(enabled);
        // Disabled sliders use a separate thumb radius dimension instead of only dimming.
        seekBar.setThumbRadiusResource(enabled
            ? R.dimen.ui_slider_thumb_radius_enabled
            : R.dimen.ui_slider_thumb_radius_disabled);

    }

    private void updateTrailingIconVisibility(final boolean isDrawablePresent) {
        // A visible label always takes priority over the trailing icon.
        if (isDrawablePresent && trailingLabel.getVisibility() != View.VISIBLE) {
            trailingIcon.setVisibility(View.VISIBLE);
        } else {
            trailingIcon.setVisibility(View.GONE);
        }

        updateTrailingContainerVisibility();
    }

    /**
     * Set label text in trailing container.
     *
     * @param label The label text.
     */
    private void setLabelText(@Nullable final String label) {
        trailingLabel.setText(label);
    }

    private void updateTrailingLabelVisibility(final boolean showLabel) {
        if (showLabel) {
            trailingLabel.setVisibility(View.VISIBLE);
            trailingIcon.setVisibility(View.GONE);
        } else {
            trailingLabel.setVisibility(View.GONE);
            final boolean hasDrawable = trailingIcon.getDrawable() != null;
            trailingIcon.setVisibility(hasDrawable ? View.VISIBLE : View.GONE);
        }

        updateTrailingContainerVisibility();
    }

    private void updateTrailingContainerVisibility() {
        final boolean visible = trailingIcon.getVisibility() == View.VISIBLE
            || trailingLabel.getVisibility() == View.VISIBLE;
        trailingContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Adjusts max width of the label view to previous calculated max label text width.
     *
     * @param maxLabelText Representation of max label text.
     */
    public void adjustLabelMaxWidth(@Nullable final CharSequence maxLabelText) {
        // Width in pixels needed for the widest expected label, rounded up so the text is not
        // clipped; null input leaves no max width set.
        labelMaxWidth = maxLabelText == null
            ? 0
            : (int) Math.ceil(Layout.getDesiredWidth(maxLabelText, trailingLabel.getPaint()));
        requestLayout();
    }

    /**
     * @return Maximal progress value of slider.
     */
    public int getMax() {
        return (int) seekBar.getValueTo();
    }

    /**
     * @return Current slider value.
     */
    public int getProgress() {
        return (int) seekBar.getValue();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Adjusts label width to previous calculated max label text width.
        if (labelMaxWidth != 0 && trailingContainer.getLayoutParams().width != labelMaxWidth) {
            trailingContainer.getLayoutParams().width = labelMaxWidth
                + trailingContainer.getPaddingLeft() + trailingContainer.getPaddingRight();
            // Measures a second time so that children pick up the widened trailing container.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        setSliderEnabled(enabled);
        leadingIcon.setEnabled(enabled);
        trailingIcon.setEnabled(enabled);
        trailingLabel.setEnabled(enabled);
    }

    /**
     * A label may show the current value of the slider.<br/>
     * It is shown in the trailing container after each change.<br/>
     * Trailing icon isn't shown when the label is present.
     *
     * @param labelProvider Provider of the label for the current slider value.
     */
    public void setLabelProvider(@Nullable final LabelProvider labelProvider) {
        this.labelProvider = labelProvider;

        // Initialize label with current slider value.
        if (labelProvider != null) {
            // Seeds the label right away; otherwise it would stay empty until the first slider
            // change.
            setLabelText(labelProvider.getLabel((int) seekBar.getValue()));
        }

        updateTrailingLabelVisibility(labelProvider != null);
    }

    /**
     * Set image for the drawable in leading container
     * It will be shown only if it's not null.
     *
     * @param iconDrawable Drawable in row leading container.
     */
    public void setLeadingIconDrawable(@Nullable final Drawable iconDrawable) {
        if (iconDrawable != null) {
            leadingIcon.setImageDrawable(iconDrawable);
            leadingIcon.setVisibility(View.VISIBLE);
        } else {
            leadingIcon.setVisibility(View.GONE);
        }

        // Leading icon changes also re-evaluate the trailing container visibility.
        updateTrailingContainerVisibility();
    }

    /**
     * Set image for the drawable in leading container.
     *
     * @param drawableResId Drawable resource id in row leading container.
     * @see #setLeadingIconDrawable(Drawable)
     */
    public void setLeadingIconResource(@DrawableRes final int drawableResId) {
        setLeadingIconDrawable(AppCompatResources.getDrawable(getContext(), drawableResId));
    }

    /**
     * Set maximal progress value of slider.
     *
     * @param max Maximal integer value of slider.
     */
    public void setMax(final int max) {
        seekBar.setValueTo(max);
    }

    /**
     * Callback used for value changes updates
     *
     * @param changeListener Listener for slider value changes.
     */
    public void setOnChangeListener(@Nullable final OnChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Set current slider value.
     *
     * @param progress Progress for row slider.
     */
    public void setProgress(final int progress) {
        seekBar.setValue(progress);
    }

    /**
     * The default bottom line separating rows in each block can be hidden.
     * The line can also be hidden universally and used as separator for block header.
     *
     * @param visible {@code true} if the default separator should be visible,
     *     {@code false} if the default separator should be hidden.
     */
    public void setSeparatorVisible(final boolean visible) {
        // INVISIBLE keeps the separator's space, so row height does not change when it is hidden.
        separator.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Set image for the drawable in trailing container.
     * It is used as alternative image to the {@link #setLabelProvider sliders label.}<br/>
     * It will be shown in container in only if:
     * <p>
     * <ul>
     * <li> It's not null.
     * <li> {@link #setLabelProvider Slider's label} isn't shown.
     * </ul>
     *
     * @param iconDrawable Drawable in row trailing container.
     * @see #setTrailingIconResource(int)
     */
    public void setTrailingIconDrawable(@Nullable final Drawable iconDrawable) {
        trailingIcon.setImageDrawable(iconDrawable);
        updateTrailingIconVisibility(iconDrawable != null);
    }

    /**
     * Set trailing drawable image from resource id
     *
     * @param drawableResId Image resource id, it will be used as icon image.
     * @see #setTrailingIconDrawable(Drawable)
     */
    public void setTrailingIconResource(@DrawableRes final int drawableResId) {
        setTrailingIconDrawable(AppCompatResources.getDrawable(getContext(), drawableResId));
    }

    /**
     * Set on slider value change callback.
     */
    public interface OnChangeListener {

        /**
         * Called when slider value changes.
         *
         * @param sliderRow {@link SliderRow} whose slider value has changed.
         * @param progress New slider value.
         */
        void onChanged(final SliderRow sliderRow, final int progress);
    }

    /**
     * Generator of the label for the slider value.
     */
    public interface LabelProvider {

        /**
         * @param value Slider value.
         * @return Value representation as label text.
         */
        @CheckResult
        @NonNull
        String getLabel(final int value);
    }
}
