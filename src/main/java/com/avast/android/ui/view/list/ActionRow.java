package com.avast.android.ui.view.list;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.widget.TextViewCompat;

import com.avast.android.ui.R;
import com.avast.android.ui.enums.ColorStatus;
import com.avast.android.ui.utils.ColorUtils;
import com.avast.android.ui.view.ImageWithBadge;

import java.util.Locale;

/**
 * List row that can display a subtitle with an image, a label, a badge or an icon badge.
 */
public class ActionRow extends BaseRow {

    /**
     * Label shown beside the title; it is hidden whenever its text is empty.
     */
    protected TextView mLabel;
    @Nullable
    private ImageView subtitleImage;
    @Nullable
    private ViewGroup subtitleLayout;
    protected ViewGroup mMiddleActionContainer;
    private TextView badgeView;
    private ImageView iconBadgeView;
    /**
     * Row type read from uiListRowType: 0 for single line, 1 for multi line.
     */
    protected int mType;

    public ActionRow(Context context) {
        this(context, null);
    }

    /**
     * Uses the theme's uiListRowStyle as the default style, so rows follow the theme without any
     * XML style.
     */
    public ActionRow(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.uiListRowStyle);
    }

    public ActionRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ActionRow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Sets the row badge text from string resource.
     * @param badge String resource id
     */
    public void setBadge(@StringRes int badge) {
        setBadge(getContext().getString(badge));
    }

    /**
     * Setter for row badge count.
     * @param count Badge count number.
     */
    public void setBadgeCount(int count) {
        // Formatting with the default locale gives locale-specific digits, for example
        // Arabic-Indic numerals.
        setBadge(String.format(Locale.getDefault(), "%d", count));
    }

    /**
     * Sets the row badge text from string resource and colors it according to the status.
     * @param badge String resource id
     * @param status Status that determines the badge colors
     */
    public void setBadge(@StringRes int badge, @NonNull ColorStatus status) {
        setBadge(getContext().getString(badge));
        applyStatusColors(status);
    }

    /**
     * Sets the row badge count and colors it according to the status.
     * @param count Badge count number.
     * @param status Status that determines the badge colors
     */
    public void setBadgeCount(int count, @NonNull ColorStatus status) {
        setBadge(String.format(Locale.getDefault(), "%d", count));
        applyStatusColors(status);
    }

    /**
     * If an attribute is not in the theme, it resolves to the __ui_undef fallback colour.
     */
    private void applyStatusColors(@NonNull ColorStatus status) {
        badgeView.setBackgroundTintList(resolveColorStateList(status.getColorAttr()));
        badgeView.setTextColor(resolveColorStateList(status.getOnColorAttr()));
    }

    /**
     * Sets the row badge text. The badge is shown only if the text is not empty.
     */
    public void setBadge(@Nullable CharSequence badge) {
        badgeView.setText(badge);
        setBadgeVisible(!TextUtils.isEmpty(badge));
    }

    /**
     * Setter for row badge visibility
     * @param visible True to show, false to hide
     */
    public void setBadgeVisible(boolean visible) {
        // The text badge and the icon badge never show at the same time; showing one hides the
        // other.
        badgeView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            iconBadgeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (mSubtitle != null) {
            mSubtitle.setEnabled(enabled);
        }

        if (mLabel != null) {
            mLabel.setEnabled(enabled);
        }

        if (badgeView != null) {
            badgeView.setEnabled(enabled);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.ui_view_action_row_multi_line;
    }

    @Override
    protected void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initFromAttributes(context, attrs, defStyleAttr);

        // Load extra attributes defined specifically for use with this class
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BaseRow, defStyleAttr, 0);

        // The row type is read before the margins are set, because isRowMultiLine depends on it.
        mType = typedArray.getInt(R.styleable.BaseRow_uiListRowType, 0 /* single line */);
        if (isRowMultiLine()) {
            setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.ui_list_row_min_height_multi_line));
            adjustMarginsForMultiline();
        } else {
            setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.ui_list_row_min_height));
        }

        // Try to load string from resource id first, use plain string only if the resource is not found
        int subtitleResId = typedArray.getResourceId(R.styleable.BaseRow_uiListRowSubtitle, 0);
        if (subtitleResId != 0) {
            setSubtitle(context.getString(subtitleResId));
        } else {
            setSubtitle(typedArray.getString(R.styleable.BaseRow_uiListRowSubtitle));
        }

        final Drawable subtitleImageDrawable = typedArray.getDrawable(R.styleable.BaseRow_uiListRowSubtitleImage);
        if (subtitleImageDrawable != null) {
            setSubtitleImage(subtitleImageDrawable);
        }
        int labelResId = typedArray.getResourceId(R.styleable.BaseRow_uiListRowLabel, 0);
        if (labelResId != 0) {
            setLabel(context.getString(labelResId));
        } else {
            setLabel(typedArray.getString(R.styleable.BaseRow_uiListRowLabel));
        }
        // Stays -1 when the attribute is missing; it is converted to a status only at the end,
        // after the label exists.
        int labelStatus = typedArray.getInt(R.styleable.BaseRow_uiListRowLabelStatus, -1);

        int badgeResId = typedArray.getResourceId(R.styleable.BaseRow_uiListRowBadge, 0);
        if (badgeResId != 0) {
            setBadge(context.getString(badgeResId));
        } else {
            setBadge(typedArray.getString(R.styleable.BaseRow_uiListRowBadge));
        }

        // Only an explicit attribute overrides the visibility already set from the badge text.
        if (typedArray.hasValue(R.styleable.BaseRow_uiListRowBadgeVisible)) {
            setBadgeVisible(typedArray.getBoolean(R.styleable.BaseRow_uiListRowBadgeVisible, false));
        }

        // An icon badge set from XML is applied after the text badge, so if both are given the
        // icon badge wins.
        final Drawable iconBadgeDrawable = typedArray.getDrawable(R.styleable.BaseRow_uiListRowIconBadge);
        if (iconBadgeDrawable != null) {
            setIconBadgeDrawable(iconBadgeDrawable);
        }

        if (typedArray.hasValue(R.styleable.BaseRow_uiListRowIconBadgeVisible)) {
            setIconBadgeVisible(typedArray.getBoolean(R.styleable.BaseRow_uiListRowIconBadgeVisible, false));
        }

        // Try to load string from resource id first, use plain string only if the resource is not found
        final int iconBadgeContentDescriptionResId = typedArray.getResourceId(R.styleable.BaseRow_uiListRowIconBadgeContentDescription, 0);
        if (iconBadgeContentDescriptionResId != 0) {
            setIconBadgeContentDescription(context.getString(iconBadgeContentDescriptionResId));
        } else {
            setIconBadgeContentDescription(typedArray.getString(R.styleable.BaseRow_uiListRowIconBadgeContentDescription));
        }

        int iconBackgroundResId = typedArray.getResourceId(R.styleable.BaseRow_uiListRowIconBackground, 0);
        if (iconBackgroundResId != 0) {
            setIconBackground(iconBackgroundResId);
        }

        final int statusIconResourceId = typedArray.getResourceId(R.styleable.BaseRow_uiListRowStatusIcon, 0);
        if (statusIconResourceId != 0) {
            setStatusIconResource(statusIconResourceId);
        } else {
            // With no status icon attribute, the status icon is always cleared explicitly.
            setStatusIconDrawable(null);
        }

        final int subtitleTextAppearanceId = typedArray.getResourceId(R.styleable.BaseRow_uiListRowSubtitleTextAppearance, -1);
        // The text appearance is applied only when subtitleStatus is -1, so a subtitle status
        // colour is not overwritten.
        if (subtitleTextAppearanceId > 0 && subtitleStatus == -1) {
            setSubtitleTextAppearance(subtitleTextAppearanceId);
        }

        // Values of 0 or less are ignored, which keeps the layout's own line settings.
        final int subtitleMaxLines = typedArray.getInt(R.styleable.BaseRow_uiListRowSubtitleMaxLines, -1);
        if (subtitleMaxLines > 0) {
            this.mSubtitle.setMaxLines(subtitleMaxLines);
        }

        final int subtitleExactNumberOfLines = typedArray.getInt(R.styleable.BaseRow_uiListRowSubtitleExactNumberOfLines, -1);
        if (subtitleExactNumberOfLines > 0) {
            this.mSubtitle.setLines(subtitleExactNumberOfLines);
        }

        // Always applied, even when labelStatus is -1; the result then depends on how
        // ColorStatus.forId handles -1.
        setLabelStatus(ColorStatus.forId(labelStatus));

        // Recycle the TypedArray
        typedArray.recycle();
    }

    @Override
    protected void initViews(Context context) {
        // Some of these ids may be missing from a layout, so several fields can be null; the
        // setters check subtitle, subtitleImage and the end-margin space for null.
        mTitle = (TextView) findViewById(R.id.action_row_title);
        mSubtitle = (TextView) findViewById(R.id.action_row_subtitle);
        subtitleImage = (ImageView) findViewById(R.id.action_row_subtitle_image);
        subtitleLayout = (ViewGroup) findViewById(R.id.action_row_subtitle_layout);
        mSeparator = findViewById(R.id.action_row_separator);
        mFocusedOverlay = findViewById(R.id.action_row_focused_overlay);
        mLabel = (TextView) findViewById(R.id.action_row_label);
        badgeView = (TextView) findViewById(R.id.action_row_badge);
        iconBadgeView = (ImageView) findViewById(R.id.action_row_icon_badge);
        mEndViewContainer = (ViewGroup) findViewById(R.id.ui_view_action_row_end_container);
        mEndMarginSpace = (Space) findViewById(R.id.action_row_end_margin_space);
        mSecondaryActionIcon = (ImageView) findViewById(R.id.action_row_secondary_action_icon);
        mMiddleActionContainer = (ViewGroup) findViewById(R.id.action_row_middle_action_container);
    }

    @Override
    protected boolean isRowMultiLine() {
        return mType == 1 /* multi line */;
    }

    /**
     * Sets the label text from string resource.
     */
    public void setLabel(@StringRes int labelId) {
        setLabel(getContext().getString(labelId));
    }

    /**
     * @param label
     *         setVisibility is done based on whether label is empty. Be aware of it if you want to set empty value.
     */
    public void setLabel(@Nullable CharSequence label) {
        setLabel(label, null);
    }

    /**
     * @param label
     *         setVisibility is done based on whether label is empty. Be aware of it if you want to set empty value.
     * @param contentDescription
     *         for TalkBack
     */
    public void setLabel(@Nullable CharSequence label, @Nullable CharSequence contentDescription) {
        // Empty or null text hides the label. The content description is replaced every time, so
        // the single-argument overload clears it.
        mLabel.setText(label);
        mLabel.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
        mLabel.requestLayout();
        mLabel.setContentDescription(contentDescription);
    }

    /**
     * Sets the label text color according to the given status.
     * @param status
     *         the status that determines the label color
     */
    public void setLabelStatus(@NonNull ColorStatus status) {
        if (mLabel != null) {

            ColorStateList tintList = resolveColorStateList(status.getBody2Color());

            mLabel.setTextColor(tintList);
        }

    }

    /**
     * Sets a drawable for the subtitle image. If a drawable is assigned the image
     * view will be made visible.
     * @param drawable The drawable to set.
     */
    public void setSubtitleImage(@Nullable Drawable drawable) {
        if (subtitleImage != null) {
            subtitleImage.setImageDrawable(drawable);

            subtitleImage.setVisibility(drawable != null ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sets a drawable for the subtitle image from a drawable resource id.
     * @param resId The resource identifier of the drawable.
     */
    public void setSubtitleImage(@DrawableRes int resId) {
        setSubtitleImage(AppCompatResources.getDrawable(getContext(), resId));
    }

    /**
     * A null, zero or negative value removes the line limit by setting Integer.MAX_VALUE.
     */
    public final void setSubtitleMaxLines(@Nullable Integer maxLines) {
        if (mSubtitle == null) {
            return;
        }

        if (maxLines != null && maxLines > 0) {
            mSubtitle.setMaxLines(maxLines);
        } else {
            mSubtitle.setMaxLines(Integer.MAX_VALUE);
        }
    }

    /**
     * Sets subtitle text appearance. Use R.style references.
     * @param textApearance Use reference style, not numeric value.
     */
    public final void setSubtitleTextAppearance(@StyleRes int textApearance) {
        if (mSubtitle != null) {
            TextViewCompat.setTextAppearance(mSubtitle, textApearance);
        }
    }

    /**
     * @param subtitle
     *         setVisibility is done based on whether subtitle is empty. Be aware of it if you want to set empty value.
     */
    @Override
    public void setSubtitle(@Nullable CharSequence subtitle) {
        // Despite its name, the flag tracks whether the subtitle is shown; empty or null text
        // hides the subtitle.
        boolean isTitleShown = !TextUtils.isEmpty(subtitle);

        if (mSubtitle != null) {
            int isTitleShownVisibility = isTitleShown ? View.VISIBLE : View.GONE;
            mSubtitle.setText(subtitle);
            mSubtitle.setVisibility(isTitleShownVisibility);
        }
    }

    public void setSubtitle(@StringRes int subtitleId) {
        setSubtitle(getContext().getString(subtitleId));
    }

    /**
     * @param subtitle
     *         setVisibility is done based on whether subtitle is empty. Be aware of it if you want to set empty value.
     * @param contentDescription
     *         for TalkBack
     */
    public void setSubtitle(@Nullable CharSequence subtitle, @Nullable CharSequence contentDescription) {
        if (mSubtitle != null) {
            setSubtitle(subtitle);
            mSubtitle.setContentDescription(contentDescription);
        }
    }

    /**
     * Values of 0 or less are ignored, and the current line setting stays.
     */
    public final void setSubtitleExactNumberOfLines(int exactNumberOfLines) {
        if (mSubtitle != null && exactNumberOfLines > 0) {
            mSubtitle.setLines(exactNumberOfLines);
        }
    }

    /**
     * Shows the end margin space only when nothing is displayed at the end of the row.
     */
    @Override
    protected void updateEndMargin() {
        if (mEndMarginSpace == null) {
            return;
        }

        // The space is shown only when the secondary action, every middle-action child and the end
        // container are all hidden.
        if (isSecondaryActionVisible() || hasVisibleChild(mMiddleActionContainer)
                || (mEndViewContainer != null && mEndViewContainer.getVisibility() == View.VISIBLE)) {
            mEndMarginSpace.setVisibility(View.GONE);
        } else {
            mEndMarginSpace.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets a custom drawable for the icon badge.
     * @param drawable the badge drawable, or null to hide the badge
     * @param contentDescription which is automatically passed to setIconBadgeContentDescription()
     */
    public void setIconBadgeDrawable(@Nullable Drawable drawable, @Nullable CharSequence contentDescription) {
        iconBadgeView.setImageDrawable(drawable);
        setIconBadgeVisible(drawable != null);
        setIconBadgeContentDescription(contentDescription);
    }

    /**
     * Sets a custom drawable for the icon badge without a content description.
     * @param drawable the badge drawable, or null to hide the badge
     */
    public void setIconBadgeDrawable(@Nullable Drawable drawable) {
        setIconBadgeDrawable(drawable, null);
    }

    /**
     * Sets a content description for the icon badge primarily used by the accessibility service
     * to convey information about what the icon badge represents.
     * @param contentDescription the description of the icon badge
     */
    public void setIconBadgeContentDescription(@Nullable CharSequence contentDescription) {
        if (iconBadgeView != null) {
            iconBadgeView.setContentDescription(contentDescription);
        }
    }

    /**
     * Sets whether the icon badge is visible
     * @param visible True to show, false to hide
     */
    public void setIconBadgeVisible(boolean visible) {
        iconBadgeView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            badgeView.setVisibility(View.GONE);
        }
    }

    public void setIconBackground(@DrawableRes int iconBackgroundResId) {
        ImageWithBadge icon = mIcon;
        if (icon != null) {
            icon.getMainImageView().setBackgroundResource(iconBackgroundResId);
            // Uses CENTER_INSIDE so the image fits inside the new background instead of being
            // cropped.
            mIcon.getMainImageView().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
    }

    @NonNull
    @Override
    public String toString() {
        final StringBuilder result = new StringBuilder(getClass().getSimpleName());
        result.append("{");
        if (mTitle != null) {
            result.append("mTitle='").append(mTitle.getText()).append("'");
        }
        if (mSubtitle != null) {
            result.append(", mSubtitle='").append(mSubtitle.getText()).append("'");
        }
        result.append("}");
        return result.toString();
    }

    /**
     * Only the top margins are changed for the small icon and the thumbnails; the bottom margins
     * keep the same dimension as the top.
     */
    @Override
    protected void adjustMarginsForMultiline() {
        // Rearrange margins for the multi-line layout
        Resources res = getResources();

        // Small icon
        applyMargins(res, mSmallIcon, R.dimen.ui_list_row_small_icon_margin_top_multiline, R.dimen.ui_list_row_small_icon_margin_top_multiline);

        // Large icon
        applyMargins(res, mIconContainer, R.dimen.ui_list_row_large_icon_margin_vertical_multiline, R.dimen.ui_list_row_large_icon_margin_vertical_multiline);

        // Small/large thumbnail
        applyMargins(res, mSmallThumbnail, R.dimen.ui_list_row_thumbnail_margin_top_multiline, R.dimen.ui_list_row_thumbnail_margin_top_multiline);
        applyMargins(res, mLargeThumbnail, R.dimen.ui_list_row_thumbnail_margin_top_multiline, R.dimen.ui_list_row_thumbnail_margin_top_multiline);

        // Title
        applyMargins(res, mTitle, R.dimen.ui_list_row_title_margin_top_multiline, null);

        // Subtitle
        applyMargins(res, subtitleLayout, null, R.dimen.ui_list_row_subtitle_margin_bottom_multiline);
    }

    private void applyMargins(Resources res, @Nullable View view,
            @Nullable @DimenRes Integer marginTop, @Nullable @DimenRes Integer marginBottom) {
        if (view == null) {
            return;
        }
        // The parent layout params must be MarginLayoutParams, or this cast throws. Changes here
        // take effect on the next layout pass, with no requestLayout call.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (marginTop != null) {
            lp.topMargin = res.getDimensionPixelSize(marginTop);
        }
        if (marginBottom != null) {
            lp.bottomMargin = res.getDimensionPixelSize(marginBottom);
        }
    }

    private boolean hasVisibleChild(@NonNull ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    private ColorStateList resolveColorStateList(@AttrRes int colorAttr) {
        // Attributes that cannot be resolved fall back to the __ui_undef colour instead of
        // throwing.
        return ColorStateList.valueOf(ColorUtils.resolveColor(getContext(), colorAttr, R.color.__ui_undef));
    }
}
