/*
 * Builds the common base of a list row view: a frame that inflates a layout chosen by the
 * subclass, binds its child views, and offers setters for the title, subtitle, icons, thumbnails,
 * separator, end view and a secondary action. Construction runs in a fixed order: it reads the
 * size dimensions, inflates the layout, lets the subclass's initViews assign references, looks up
 * by id any field still null, and only then applies styled XML attributes through the public
 * setters. The icon group and the secondary action may sit behind ViewStubs and are inflated on
 * first use, after which the fields point into the inflated views. Most setters check their view
 * for null and quietly do nothing when the layout lacks it. Each secondary action setter shows one
 * of four variants (an icon or three text styles), hides the other three and then recomputes the
 * end margin spacer.
 */
package com.avast.android.ui.view.list;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.ColorInt;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;

import com.avast.android.ui.R;
import com.avast.android.ui.enums.ColorStatus;
import com.avast.android.ui.enums.TitleStyle;
import com.avast.android.ui.utils.ColorUtils;
import com.avast.android.ui.view.ImageWithBadge;

/**
 * Subclasses supply the layout, bind their own views in initViews and report whether they are
 * multi-line. The fields are protected so subclasses can read and assign them, and most uses here
 * check them for null because a layout may omit any of them.
 */
public abstract class BaseRow extends FrameLayout {

    /**
     * Placeholder for the secondary action group. inflateSecondaryAction inflates it only while
     * mSecondaryActionContainer is still null.
     */
    @Nullable
    private ViewStub secondaryActionStub;

    /**
     * Optional placeholder for the icon group. ensureIconContainer inflates it on first need, or
     * binds the icon views from the row itself when this is null.
     */
    @Nullable
    private ViewStub iconsStub;

    /**
     * Spacer at the end of the row, shown only while no secondary action variant is visible;
     * updateEndMargin switches it.
     */
    @Nullable
    protected Space mEndMarginSpace;

    @Nullable
    protected ImageView mSmallIcon;

    /**
     * Main icon with a badge; onMeasure compares its measured height with largeIconSize.
     */
    @Nullable
    protected ImageWithBadge mIcon;

    /**
     * Also serves as the flag that ensureIconContainer checks: while it is null, the icon group
     * has not been bound yet.
     */
    @Nullable
    protected ViewGroup mIconContainer;

    @Nullable
    protected TextView mTitle;

    /**
     * This class does not look the subtitle up by id. While it stays null, setSubtitle and
     * setSubtitleStatus do nothing.
     */
    @Nullable
    protected TextView mSubtitle;

    @Nullable
    protected ImageView mSecondaryActionIcon;

    /**
     * The three text variants (accent, critical, secondary) and mSecondaryActionIcon are
     * alternative presentations. Each secondary action setter shows one of them and resets the
     * others with resetViews.
     */
    @Nullable
    protected TextView mSecondaryActionTextStyleAccent;

    @Nullable
    protected TextView mSecondaryActionTextStyleCritical;

    @Nullable
    protected TextView mSecondaryActionTextStyleSecondary;

    /**
     * Assigned only by inflateSecondaryAction, which also installs the forwarding click listener
     * on it.
     */
    @Nullable
    protected ViewGroup mSecondaryActionContainer;

    @Nullable
    protected ViewGroup mEndViewContainer;

    /**
     * Read by the container's forwarding listener at click time, so replacing it needs no new
     * listener registration.
     */
    @Nullable
    protected OnClickListener mSecondaryOnClickListener;

    @Nullable
    protected ImageView mSmallThumbnail;

    @Nullable
    protected ImageView mLargeThumbnail;

    @Nullable
    protected View mSeparator;

    /**
     * Made visible only while the row has focus. Its stroked background comes from
     * applyFocusOverlayStyle.
     */
    @Nullable
    protected View mFocusedOverlay;

    /**
     * Raw integer from the uiListRowSubtitleStatus attribute, -1 when absent, later passed to
     * ColorStatus.forId.
     */
    protected int subtitleStatus;

    /**
     * Pixel threshold: onMeasure treats a main icon measured at least this tall as large.
     */
    private final int largeIconSize;

    /**
     * Minimum row height that onMeasure applies once it detects a large icon on a single-line row.
     */
    private final int minHeightForLargeIcon;

    /**
     * Each shorter constructor delegates down the chain. The chain ends with the uiListRowStyle
     * theme attribute and the UI_View_List_Row style resource as defaults.
     */
    public BaseRow(Context context) {
        this(context, null);
    }

    public BaseRow(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.uiListRowStyle);
    }

    public BaseRow(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.UI_View_List_Row);
    }

    /**
     * Order matters here. The final size fields are read first. Views must be inflated and bound
     * before initFromAttributes runs, because its setters check those references for null and
     * would otherwise do nothing.
     */
    public BaseRow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        Resources res = context.getResources();
        largeIconSize = res.getDimensionPixelSize(R.dimen.ui_list_row_large_icon_size);
        minHeightForLargeIcon = res.getDimensionPixelSize(R.dimen.ui_list_row_min_height_large_icon);

        inflateAndBindViews(context);
        initFromAttributes(context, attrs, defStyleAttr);
    }

    private void inflateAndBindViews(Context context) {
        // Inflates the subclass layout straight into this frame, so the layout's views become
        // children of the row.
        inflate(context, getLayoutResId(), this);

        // The subclass hook runs before the lookups below, and each lookup only fills a field the
        // subclass left null. This lets a subclass bind a view of its own choosing.
        initViews(context);

        if (iconsStub == null) {
            iconsStub = findViewById(R.id.ui_view_action_row_icons);
        }
        if (mSmallIcon == null) {
            mSmallIcon = findViewById(R.id.action_row_small_icon);
        }
        if (mIcon == null) {
            mIcon = findViewById(R.id.action_row_icon);
        }
        if (mSmallThumbnail == null) {
            mSmallThumbnail = findViewById(R.id.action_row_small_thumbnail);
        }
        if (mLargeThumbnail == null) {
            mLargeThumbnail = findViewById(R.id.action_row_large_thumbnail);
        }
        if (mTitle == null) {
            mTitle = findViewById(R.id.action_row_title);
        }
        if (mSeparator == null) {
            mSeparator = findViewById(R.id.action_row_separator);
        }
        if (mFocusedOverlay == null) {
            mFocusedOverlay = findViewById(R.id.action_row_focused_overlay);
        }
        if (mEndViewContainer == null) {
            mEndViewContainer = findViewById(R.id.ui_view_action_row_end_container);
        }
        if (mEndMarginSpace == null) {
            mEndMarginSpace = findViewById(R.id.action_row_end_margin_space);
        }
        // The stub and the container it inflates use the same id. After inflation,
        // inflateSecondaryAction looks the container up under that id inside the inflated view.
        if (secondaryActionStub == null) {
            secondaryActionStub = findViewById(R.id.action_row_secondary_action_container);
        }
        // These lookups find the secondary action views only when the layout holds them directly.
        // If they sit inside the not yet inflated stub, the fields stay null until
        // inflateSecondaryAction reassigns them.
        if (mSecondaryActionTextStyleAccent == null) {
            mSecondaryActionTextStyleAccent = findViewById(R.id.action_row_secondary_action_text);
        }
        if (mSecondaryActionTextStyleCritical == null) {
            mSecondaryActionTextStyleCritical = findViewById(R.id.action_row_secondary_action_critical_text);
        }
        if (mSecondaryActionTextStyleSecondary == null) {
            mSecondaryActionTextStyleSecondary = findViewById(R.id.action_row_secondary_action_secondary_text);
        }
        if (mSecondaryActionIcon == null) {
            mSecondaryActionIcon = findViewById(R.id.action_row_secondary_action_icon);
        }

        // Runs after all the lookups because it needs mFocusedOverlay to be bound.
        applyFocusOverlayStyle(context);
    }

    /**
     * Empty hook that bindIconViews calls when isRowMultiLine returns true. Subclasses may
     * override it.
     */
    protected void adjustMarginsForMultiline() {

    }

    /**
     * @return {@link LayoutRes} id of this row
     */
    @LayoutRes
    protected abstract int getLayoutResId();

    /**
     * Called during construct. Use this method to assign references to internal views.
     */
    protected abstract void initViews(Context context);

    /**
     * @return true if row contains multi line text views by default
     */
    protected abstract boolean isRowMultiLine();

    /**
     * Completely resets the views (text, drawable, view visibility).
     *
     * @param views views to reset
     */
    private void resetViews(@Nullable View... views) {
        // Skips both a null varargs array and null entries, so callers may pass fields whose views
        // were never bound.
        if (views != null) {
            for (View view : views) {
                if (view != null) {
                    // An ImageView loses its drawable and a TextView its text; any other view is
                    // only hidden.
                    if (view instanceof ImageView) {
                        ((ImageView) view).setImageDrawable(null);
                    } else if (view instanceof TextView) {
                        ((TextView) view).setText("");
                    }
                    // Uses GONE rather than INVISIBLE, so a reset variant takes up no space in the
                    // secondary action group.
                    view.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Lazy initialization (using ViewStub) for secondary action container.
     */
    private void inflateSecondaryAction() {
        // A ViewStub may be inflated only once. Inflation therefore proceeds only while the
        // container field is still null.
        if (secondaryActionStub != null && mSecondaryActionContainer == null) {
            // ViewStub.inflate replaces the stub in its parent and returns the root of the
            // inflated layout.
            View secondaryActionContainer = secondaryActionStub.inflate();

            // The inflated root itself may carry this id, because findViewById also matches the
            // view it is called on.
            mSecondaryActionContainer = secondaryActionContainer.findViewById(R.id.action_row_secondary_action_container);
            if (mSecondaryActionContainer != null) {
                // One permanent listener forwards clicks to whatever mSecondaryOnClickListener
                // holds at that moment. With no listener set, a click does nothing.
                mSecondaryActionContainer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mSecondaryOnClickListener != null) {
                            mSecondaryOnClickListener.onClick(v);
                        }
                    }
                });
            }
            // Replaces any references bound during construction with the views inside the inflated
            // group, so later setters act on the views actually shown.
            mSecondaryActionTextStyleAccent = secondaryActionContainer.findViewById(R.id.action_row_secondary_action_text);
            mSecondaryActionTextStyleCritical = secondaryActionContainer.findViewById(R.id.action_row_secondary_action_critical_text);
            mSecondaryActionTextStyleSecondary = secondaryActionContainer.findViewById(R.id.action_row_secondary_action_secondary_text);
            mSecondaryActionIcon = secondaryActionContainer.findViewById(R.id.action_row_secondary_action_icon);
        }
    }

    /**
     * Ensures that Icon views are inflated before they are first used.
     */
    private void ensureIconContainer() {
        // bindIconViews assigns mIconContainer, and once that field is non-null later calls return
        // without doing anything.
        if (mIconContainer == null) {
            // Without a stub, the icon views are searched in the row itself, for layouts that
            // include them directly. This rebinds fields that construction may already have set.
            bindIconViews(iconsStub != null ? iconsStub.inflate() : this);
        }
    }

    /**
     * Gives the overlay a rectangle outline in the theme's colorAccent. With no overlay view, or
     * no colorAccent in the theme, the overlay keeps the background from its layout.
     */
    private void applyFocusOverlayStyle(Context context) {
        if (mFocusedOverlay == null) {
            return;
        }

        TypedValue value = new TypedValue();
        // With resolveRefs true, references are followed, so value.data ends up holding the color
        // value itself rather than a resource id.
        boolean foundResource = context.getTheme().resolveAttribute(R.attr.colorAccent, value, true);
        if (!foundResource) {
            return;
        }

        ShapeDrawable drawable = new ShapeDrawable(new RectShape());
        // STROKE draws only the outline, so the row content stays visible inside the focus frame.
        drawable.getPaint().setStyle(Paint.Style.STROKE);
        // Stroke width comes from a dimension resource in whole pixels.
        drawable.getPaint().setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.ui_list_row_focus_stroke_width));
        drawable.getPaint().setColor(value.data);

        ViewCompat.setBackground(mFocusedOverlay, drawable);
    }

    /**
     * Reassigns all five icon fields from the given root. A view missing there leaves its field
     * null, even if construction had found one.
     */
    private void bindIconViews(View iconsView) {
        mSmallIcon = iconsView.findViewById(R.id.action_row_small_icon);
        mIconContainer = iconsView.findViewById(R.id.action_row_icon_container);
        mIcon = iconsView.findViewById(R.id.action_row_icon);
        mSmallThumbnail = iconsView.findViewById(R.id.action_row_small_thumbnail);
        mLargeThumbnail = iconsView.findViewById(R.id.action_row_large_thumbnail);

        // A multi-line row gets the margin hook as soon as its icon views are bound.
        if (isRowMultiLine()) {
            adjustMarginsForMultiline();
        }
    }

    /**
     * Return main Icon image view.
     */
    @Nullable
    public ImageView getIconImageView() {
        // Binds the icon group first, so mIcon refers to the view that is actually shown.
        ensureIconContainer();
        return mIcon.getMainImageView();
    }

    /**
     * Return main Icon.
     */
    @Nullable
    public ImageWithBadge getMainIcon() {
        // Unlike getIconImageView, this does not bind the icon group. It returns whatever
        // reference is currently held, possibly null.
        return mIcon;
    }

    @CallSuper
    protected void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // The default style resource argument is 0 here. Values therefore come only from attrs and
        // the style named by defStyleAttr.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BaseRow, defStyleAttr, 0);

        subtitleStatus = a.getInt(R.styleable.BaseRow_uiListRowSubtitleStatus, -1);

        // title
        @StringRes int titleResId = a.getResourceId(R.styleable.BaseRow_uiListRowTitle, 0);
        // A title may be a string resource or a literal. getResourceId returns 0 for a literal,
        // which is then read with getString; a missing attribute gives a null title.
        if (titleResId != 0) {
            setTitle(context.getString(titleResId));
        } else {
            setTitle(a.getString(R.styleable.BaseRow_uiListRowTitle));
        }
        // An explicit text appearance takes priority. Without one, the title style enum is
        // applied, using TitleStyle.forId(0) when that attribute is also missing.
        final @StyleRes int titleTextAppearance = a.getResourceId(R.styleable.BaseRow_uiListRowTitleTextAppearance, 0);
        if (titleTextAppearance != 0) {
            setTitleTextAppearance(titleTextAppearance);
        } else {
            setTitleStyle(TitleStyle.forId(a.getInt(R.styleable.BaseRow_uiListRowTitleStyle, 0)));
        }

        // smallIcon
        int defaultValue = 0;
        // A zero resource id means no small icon was given, so the small icon is left as the
        // layout defines it.
        @DrawableRes int smallIconResId = a.getResourceId(R.styleable.BaseRow_uiListRowSmallIcon, defaultValue);
        if (smallIconResId != defaultValue) {
            // The margin flag is read only when an icon is present, because it only affects
            // setSmallIconResource.
            boolean useMargin = a.getBoolean(R.styleable.BaseRow_uiListRowSmallIconSmallMargin, false);
            setSmallIconResource(smallIconResId, useMargin);
        }
        // The tint is read after the icon is set because setSmallIconTintColor only tints a
        // drawable already present. A color resource goes through ContextCompat.getColor, and an
        // inline color literal goes through getColor, guarded by hasValue.
        int smallIconTintColorId = a.getResourceId(R.styleable.BaseRow_uiListRowSmallIconColor, defaultValue);
        if (smallIconTintColorId != defaultValue) {
            @ColorInt int tintColor = ContextCompat.getColor(context, smallIconTintColorId);
            setSmallIconTintColor(tintColor);
        } else if (a.hasValue(R.styleable.BaseRow_uiListRowSmallIconColor)) {
            @ColorInt int tintColor = a.getColor(R.styleable.BaseRow_uiListRowSmallIconColor, Color.WHITE);
            setSmallIconTintColor(tintColor);
        }

        // icon
        @DrawableRes int iconResId = a.getResourceId(R.styleable.BaseRow_uiListRowIcon, defaultValue);
        if (iconResId != defaultValue) {
            setIconResource(iconResId);
        } else {
            // No icon given: hide the icon and its container.
            if (mIcon != null) {
                mIcon.setVisibility(GONE);
            }
            if (mIconContainer != null) {
                mIconContainer.setVisibility(GONE);
            }
        }

        // As with the small icon, this must follow the icon branch, since setIconTintColor only
        // tints an existing drawable.
        int iconTintColorId = a.getResourceId(R.styleable.BaseRow_uiListRowIconColor, defaultValue);
        if (iconTintColorId != defaultValue) {
            @ColorInt int tintColor = ContextCompat.getColor(context, iconTintColorId);
            setIconTintColor(tintColor);
        } else if (a.hasValue(R.styleable.BaseRow_uiListRowIconColor)) {
            @ColorInt int tintColor = a.getColor(R.styleable.BaseRow_uiListRowIconColor, Color.WHITE);
            setIconTintColor(tintColor);
        }

        // separator
        int separatorVisibility = a.getResourceId(R.styleable.BaseRow_uiListRowSeparatorVisible, defaultValue);
        if (separatorVisibility != defaultValue) {
            setSeparatorVisible(context.getResources().getBoolean(separatorVisibility));
        } else {
            setSeparatorVisible(a.getBoolean(R.styleable.BaseRow_uiListRowSeparatorVisible, isSeparatorVisibleByDefault()));
        }

        // Zero keeps the layout's gravity; setSeparatorGravity maps 1 to bottom and 2 to top.
        int separatorGravity = a.getInt(R.styleable.BaseRow_uiListRowSeparatorGravity, defaultValue);
        if (separatorGravity != defaultValue) {
            setSeparatorGravity(separatorGravity);
        }

        // A dimension reference is resolved through Resources. Otherwise the inline dimension is
        // used, falling back to ui_separator_height, so a height is always applied when a
        // separator exists.
        int separatorHeight = a.getResourceId(R.styleable.BaseRow_uiListRowSeparatorHeight, defaultValue);
        if (separatorHeight != defaultValue) {
            setSeparatorHeightInPixels(context.getResources().getDimensionPixelSize(separatorHeight));
        } else {
            int defaultSeparatorHeight = context.getResources().getDimensionPixelSize(R.dimen.ui_separator_height);
            setSeparatorHeightInPixels(a.getDimensionPixelSize(R.styleable.BaseRow_uiListRowSeparatorHeight, defaultSeparatorHeight));
        }

        // Same reference-or-inline pattern as visibility, defaulting to not indented.
        int separatorIndent = a.getResourceId(R.styleable.BaseRow_uiListRowSeparatorIndented, defaultValue);
        if (separatorIndent != defaultValue) {
            setSeparatorIndented(context.getResources().getBoolean(separatorIndent));
        } else {
            setSeparatorIndented(a.getBoolean(R.styleable.BaseRow_uiListRowSeparatorIndented, false));
        }

        // Only positive values are forwarded, so -1 or 0 keep the layout's maxLines.
        // setTitleMaxLines, by contrast, turns non-positive values into no limit.
        int titleMaxLines = a.getInt(R.styleable.BaseRow_uiListRowTitleMaxLines, -1);
        if (titleMaxLines > 0) {
            setTitleMaxLines(titleMaxLines);
        }

        // By default the end container is visible, except for CompoundRow instances, where it is
        // hidden unless the attribute says otherwise.
        int endViewVisible = a.getResourceId(R.styleable.BaseRow_uiListRowEndViewVisible, 0);
        if (endViewVisible != 0) {
            showEndView(context.getResources().getBoolean(endViewVisible));
        } else {
            showEndView(a.getBoolean(R.styleable.BaseRow_uiListRowEndViewVisible, !(this instanceof CompoundRow)));
        }

        // Applied even when the attribute is absent, in which case -1 is passed to
        // ColorStatus.forId.
        setSubtitleStatus(ColorStatus.forId(subtitleStatus));

        // A second attribute set for the main icon's badge is read from the same attrs and style
        // attribute. Status defaults to -1, border to false and padding to 0.
        TypedArray b = context.obtainStyledAttributes(attrs, R.styleable.ImageWithBadge, defStyleAttr, 0);
        final boolean showBorder = b.getBoolean(R.styleable.ImageWithBadge_uiImageWithBadgeMainIconShowBorder, false);
        setMainIconStatus(ImageWithBadge.StatusType.forId(b.getInt(R.styleable.ImageWithBadge_uiImageWithBadgeStatus, -1)), showBorder);
        setMainIconPadding(b.getDimensionPixelSize(R.styleable.ImageWithBadge_uiImageWithBadgeMainIconPadding, 0));
        // Both arrays are recycled once they have been read and must not be used afterwards.
        b.recycle();

        a.recycle();
    }

    /**
     * Binds the icon group first. A container that exists but is not VISIBLE makes the result
     * false. Otherwise any one visible variant makes it true; for example, a VISIBLE container
     * with VISIBLE critical text and the rest GONE gives true.
     */
    protected boolean isSecondaryActionVisible() {
        ensureIconContainer();
        if (mSecondaryActionContainer != null && mSecondaryActionContainer.getVisibility() != VISIBLE) {
            return false;
        }
        return mSecondaryActionIcon != null && mSecondaryActionIcon.getVisibility() == VISIBLE
                || mSecondaryActionTextStyleAccent != null && mSecondaryActionTextStyleAccent.getVisibility() == VISIBLE
                || mSecondaryActionTextStyleSecondary != null && mSecondaryActionTextStyleSecondary.getVisibility() == VISIBLE
                || mSecondaryActionTextStyleCritical != null && mSecondaryActionTextStyleCritical.getVisibility() == VISIBLE;
    }

    /**
     * @return true if separator is visible by default
     */
    protected boolean isSeparatorVisibleByDefault() {
        // Subclasses override this to change the separator visibility used when the attribute is
        // not set inline.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // The standard focus handling runs first; the overlay then follows the new focus state.
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        if (mFocusedOverlay != null) {
            mFocusedOverlay.setVisibility(gainFocus ? VISIBLE : GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass measures the children, so the icon's measured height is known for the
        // check below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A single-line row showing a large icon gets a taller minimum height and is measured again.
        if (!isRowMultiLine()
                && mIcon != null && mIcon.getVisibility() != GONE && mIcon.getMeasuredHeight() >= largeIconSize) {
            // Example: with an icon measuring at least largeIconSize, the minimum height rises to
            // minHeightForLargeIcon and the second super.onMeasure measures with it. The raised
            // minimum stays set for later passes.
            setMinimumHeight(minHeightForLargeIcon);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // A FrameLayout does not pass its enabled state to its children, so each bound child is
        // updated here. The image views also get a drawable with alpha adjusted by ColorUtils for
        // the enabled state.
        super.setEnabled(enabled);

        if (mIcon != null) {
            // The adjusted drawable is based on the current one and replaces it in the view.
            Drawable alphaIcon = ColorUtils.setAlphaForDrawable(mIcon.getDrawable(), enabled);
            mIcon.setImage(alphaIcon);
            mIcon.setEnabled(enabled);
        }
        if (mTitle != null) {
            mTitle.setEnabled(enabled);
        }
        if (mSubtitle != null) {
            mSubtitle.setEnabled(enabled);
        }
        if (mSecondaryActionIcon != null) {
            Drawable alphaIcon = ColorUtils.setAlphaForDrawable(mSecondaryActionIcon.getDrawable(), enabled);
            mSecondaryActionIcon.setImageDrawable(alphaIcon);
            mSecondaryActionIcon.setEnabled(enabled);
        }
        if (mSecondaryActionTextStyleAccent != null) {
            mSecondaryActionTextStyleAccent.setEnabled(enabled);
        }
        if (mSecondaryActionTextStyleCritical != null) {
            mSecondaryActionTextStyleCritical.setEnabled(enabled);
        }
        if (mSecondaryActionTextStyleSecondary != null) {
            mSecondaryActionTextStyleSecondary.setEnabled(enabled);
        }
        if (mSecondaryActionContainer != null) {
            mSecondaryActionContainer.setEnabled(enabled);
        }
    }

    /**
     * Set main Icon from Bitmap.
     *
     * @param bitmap A bitmap to draw into main Icon.
     */
    public void setIconBitmap(@Nullable Bitmap bitmap) {
        // Visibility follows the argument: a null bitmap hides both the icon and its container.
        ensureIconContainer();
        if (mIcon != null) {
            mIcon.setImage(bitmap);
        }
        setIconVisible(bitmap != null);
    }

    /**
     * Set main Icon from Drawable.
     *
     * @param drawable A drawable to draw into main Icon.
     */
    public void setIconDrawable(@Nullable Drawable drawable) {
        ensureIconContainer();
        if (mIcon != null) {
            mIcon.setImage(drawable);
        }
        // Visibility follows the argument, as with setIconBitmap.
        setIconVisible(drawable != null);
    }

    /**
     * Set main Icon from Resource.
     *
     * @param resId A resource to draw into main Icon.
     */
    public void setIconResource(@DrawableRes int resId) {
        // AppCompatResources can also load vector drawables on older platform versions.
        setIconDrawable(AppCompatResources.getDrawable(getContext(), resId));
    }

    /**
     * Set tint color for main Icon.
     */
    public void setIconTintColor(@ColorInt int tintColor) {
        ensureIconContainer();
        // Nothing happens while there is no drawable, so the tint must follow the icon. A drawable
        // set afterwards carries no tint from this call.
        if (mIcon != null && mIcon.getDrawable() != null) {
            Drawable mainDrawable = mIcon.getDrawable();
            // mutate gives this drawable its own state, so the tint does not reach other users of
            // the same resource drawable.
            mainDrawable.mutate();
            DrawableCompat.setTint(mainDrawable, tintColor);
        }
    }

    /**
     * Set whether main Icon is visible
     */
    public void setIconVisible(boolean visible) {
        ensureIconContainer();
        if (mIcon != null) {
            // The icon and its container are shown or hidden together, so a hidden icon leaves no
            // empty container space.
            mIcon.setVisibility(visible ? VISIBLE : GONE);
        }
        if (mIconContainer != null) {
            mIconContainer.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Set large thumbnail drawable.
     *
     * @param drawable A drawable for the large thumbnail, or null to hide it.
     */
    public void setLargeThumbnailDrawable(@Nullable Drawable drawable) {
        ensureIconContainer();
        if (mLargeThumbnail != null) {
            mLargeThumbnail.setImageDrawable(drawable);
            // A null drawable hides the thumbnail rather than leaving an empty view in the row.
            mLargeThumbnail.setVisibility(drawable != null ? VISIBLE : GONE);
        }
    }

    /**
     * Set large thumbnail resource.
     *
     * @param resId A resource for the large thumbnail.
     */
    public void setLargeThumbnailResource(@DrawableRes int resId) {
        setLargeThumbnailDrawable(AppCompatResources.getDrawable(getContext(), resId));
    }

    /**
     * Set main icon padding.
     *
     * @param padding Padding value.
     */
    public void setMainIconPadding(int padding) {
        // Does nothing while mIcon is not bound. Unlike the icon setters, this does not bind the
        // icon group first.
        if (mIcon != null) {
            mIcon.setMainIconPadding(padding);
        }
    }

    /**
     * Set main icon status for the Badge on main Icon.
     *
     * @param status StatusType for Badge icon
     */
    public void setMainIconStatus(ImageWithBadge.StatusType status, boolean showBorder) {
        if (mIcon != null) {
            // Forwards the badge status and border flag to the ImageWithBadge view.
            mIcon.setStatusType(status, showBorder);
        }
    }

    /**
     * Without a listener, the secondary action container is neither clickable nor enabled.
     */
    private void setSecondaryOnClickListener(@Nullable OnClickListener listener) {
        // The field is stored first, so the forwarding listener sees it at once. If the container
        // does not exist yet, only the field is set.
        mSecondaryOnClickListener = listener;
        if (mSecondaryActionContainer != null) {
            // Without a listener the container is neither clickable nor enabled, so it does not
            // react to touch.
            mSecondaryActionContainer.setClickable(listener != null);
            mSecondaryActionContainer.setEnabled(listener != null);
        }
    }

    /**
     * Set secondary action from icon, content description and optional click listener.
     */
    public void setSecondaryAction(Drawable icon, @Nullable CharSequence contentDescription, @Nullable OnClickListener listener) {
        // Inflates first, so the fields used below point into the inflated group.
        inflateSecondaryAction();

        // Clears and hides the three text variants, so only the icon variant is shown.
        resetViews(mSecondaryActionTextStyleAccent, mSecondaryActionTextStyleCritical, mSecondaryActionTextStyleSecondary);

        if (mSecondaryActionIcon != null) {
            mSecondaryActionIcon.setImageDrawable(icon);
            mSecondaryActionIcon.setContentDescription(contentDescription);
            mSecondaryActionIcon.setVisibility(VISIBLE);
            // The icon is enabled only when a listener is given.
            mSecondaryActionIcon.setEnabled(listener != null);
        }

        setSecondaryOnClickListener(listener);

        // Recomputed last, once the variant's visibility is final.
        updateEndMargin();
    }

    /**
     * Set color for accented secondary action TextView.
     *
     * @param color Color value.
     * @deprecated
     * Use {@link #setSecondaryAction(CharSequence, CharSequence, OnClickListener)} instead.
     */
    @Deprecated
    public void setSecondaryActionTextColor(@ColorInt int color) {
        // Changes only the accent text view currently referenced; this method does not inflate the
        // secondary action group.
        ensureIconContainer();
        if (mSecondaryActionTextStyleAccent != null) {
            mSecondaryActionTextStyleAccent.setTextColor(color);
        }
    }

    /**
     * Set text with critical styling.
     *
     * @param text                  Text to display.
     * @param contentDescription    Content description for text.
     * @param listener              Click listener.
     */
    public void setSecondaryActionTextStyleCritical(CharSequence text, @Nullable CharSequence contentDescription, @Nullable OnClickListener listener) {
        inflateSecondaryAction();

        // Hides the icon and the other two text variants before showing critical text.
        resetViews(mSecondaryActionIcon, mSecondaryActionTextStyleAccent, mSecondaryActionTextStyleSecondary);

        if (mSecondaryActionTextStyleCritical != null) {
            mSecondaryActionTextStyleCritical.setText(text);
            // A null or empty description leaves any earlier content description on the view
            // unchanged.
            if (!TextUtils.isEmpty(contentDescription)) {
                mSecondaryActionTextStyleCritical.setContentDescription(contentDescription);
            }
            mSecondaryActionTextStyleCritical.setVisibility(VISIBLE);
        }

        setSecondaryOnClickListener(listener);

        updateEndMargin();
    }

    /**
     * Set text with secondary styling.
     *
     * @param text                  Text to display.
     * @param contentDescription    Content description for text.
     * @param listener              Click listener.
     */
    public void setSecondaryActionTextStyleSecondary(CharSequence text, @Nullable CharSequence contentDescription,
                                                     @Nullable OnClickListener listener) {
        inflateSecondaryAction();

        // Hides the icon, accent and critical variants before showing secondary-styled text.
        resetViews(mSecondaryActionIcon, mSecondaryActionTextStyleAccent, mSecondaryActionTextStyleCritical);

        if (mSecondaryActionTextStyleSecondary != null) {
            mSecondaryActionTextStyleSecondary.setText(text);
            // As in the critical variant, an empty description keeps the previous one.
            if (!TextUtils.isEmpty(contentDescription)) {
                mSecondaryActionTextStyleSecondary.setContentDescription(contentDescription);
            }
            mSecondaryActionTextStyleSecondary.setVisibility(VISIBLE);
        }

        setSecondaryOnClickListener(listener);

        updateEndMargin();
    }

    /**
     * Set accented secondary action from text and optional click listener.
     */
    public void setSecondaryAction(CharSequence text, @Nullable CharSequence contentDescription, @Nullable OnClickListener listener) {
        inflateSecondaryAction();

        // Hides the critical, icon and secondary variants, leaving the accent text as the only
        // visible variant.
        resetViews(
                mSecondaryActionTextStyleCritical,
                mSecondaryActionIcon,
                mSecondaryActionTextStyleSecondary
        );

        if (mSecondaryActionTextStyleAccent != null) {
            mSecondaryActionTextStyleAccent.setText(text);
            if (!TextUtils.isEmpty(contentDescription)) {
                // As in the other text variants, an empty description keeps the previous one.
                mSecondaryActionTextStyleAccent.setContentDescription(contentDescription);
            }
            mSecondaryActionTextStyleAccent.setVisibility(VISIBLE);
        }

        setSecondaryOnClickListener(listener);

        updateEndMargin();
    }

    /**
     * Set secondary action container visibility.
     */
    public void setSecondaryActionVisible(boolean visible) {
        // Inflates the group even when hiding it, so the container exists for the visibility
        // change.
        inflateSecondaryAction();
        if (mSecondaryActionContainer != null) {
            // Hiding the container also makes isSecondaryActionVisible return false, whatever its
            // children show. updateEndMargin is not called here.
            mSecondaryActionContainer.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Set separator gravity (1 for bottom, 2 for top).
     *
     * @param gravity Gravity.
     */
    public void setSeparatorGravity(int gravity) {
        // Values other than 1 and 2 leave the gravity unchanged, and only FrameLayout parameters
        // are modified. The new gravity takes effect on the next layout pass.
        if (mSeparator == null) {
            return;
        }

        ViewGroup.LayoutParams lp = mSeparator.getLayoutParams();
        if (lp instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) lp;
            switch (gravity) {
                case 1:
                    flp.gravity = Gravity.BOTTOM;
                    break;
                case 2:
                    flp.gravity = Gravity.TOP;
                    break;
            }
        }
    }

    /**
     * Set separator height.
     */
    public void setSeparatorHeightInPixels(int height) {
        if (mSeparator == null) {
            return;
        }

        ViewGroup.LayoutParams lp = mSeparator.getLayoutParams();
        // The height is written into the existing parameters, and requestLayout makes the new
        // height take effect.
        lp.height = height;
        mSeparator.requestLayout();
    }

    /**
     * Set separator indented (left edge is shifted).
     *
     * @param indented If true, separator has a grid_18 space on left side.
     */
    public void setSeparatorIndented(boolean indented) {
        if (mSeparator == null) {
            return; // this row do not have active separator
        }

        int startMargin;
        if (indented) {
            // Indented separators start at the grid_18 dimension; unindented ones start at 0.
            startMargin = getContext().getResources().getDimensionPixelSize(R.dimen.grid_18);
        } else {
            startMargin = 0;
        }

        ViewGroup.LayoutParams lp = mSeparator.getLayoutParams();
        if (lp instanceof MarginLayoutParams) {
            MarginLayoutParams mlp = (MarginLayoutParams) lp;
            // Only the left margin changes; the top, right and bottom margins are kept from the
            // current parameters.
            mlp.setMargins(startMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
        }
    }

    /**
     * Set separator visible.
     *
     * @param visible true for visible, false for INVISIBLE
     */
    public void setSeparatorVisible(boolean visible) {
        if (mSeparator == null) {
            return; // this row do not have active separator
        }
        // Uses INVISIBLE rather than GONE, so a hidden separator keeps its space and the row
        // height stays the same.
        mSeparator.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /**
     * Set small icon from given drawable; optionally sets its width to the small icon size.
     */
    public void setSmallIconDrawable(@Nullable Drawable drawable, boolean withSmallMargins) {
        ensureIconContainer();
        if (mSmallIcon != null) {
            mSmallIcon.setImageDrawable(drawable);
            mSmallIcon.setVisibility(drawable != null ? VISIBLE : GONE);

            // Only the width is set, from the small icon size. Passing false does not restore a
            // width set earlier.
            if (withSmallMargins) {
                @DimenRes int smallMargin = R.dimen.ui_list_row_small_icon_size;
                // getDimension returns a float, which the cast truncates to whole pixels.
                mSmallIcon.getLayoutParams().width = (int) getResources().getDimension(smallMargin);
            }
        }
    }

    /**
     * Set small icon from given resource.
     *
     * @param resId resource id
     */
    public void setSmallIconResource(@DrawableRes int resId) {
        // Delegates without changing the icon width.
        setSmallIconResource(resId, false);
    }

    /**
     * Set small icon from given resource; optionally sets its width to the small icon size.
     *
     * @param resId resource id
     */
    public void setSmallIconResource(@DrawableRes int resId, boolean withSmallMargins) {
        setSmallIconDrawable(AppCompatResources.getDrawable(getContext(), resId), withSmallMargins);
    }

    /**
     * Set tint color for small Icon.
     */
    public void setSmallIconTintColor(@ColorInt int tintColor) {
        ensureIconContainer();
        // As with the main icon, the tint needs an existing drawable, and mutate keeps it from
        // spreading to shared drawables.
        if (mSmallIcon != null && mSmallIcon.getDrawable() != null) {
            Drawable smallDrawable = mSmallIcon.getDrawable();
            smallDrawable.mutate();
            DrawableCompat.setTint(smallDrawable, tintColor);
        }
    }

    /**
     * Set small thumbnail from given drawable.
     *
     * @param drawable thumbnail drawable
     */
    public void setSmallThumbnailDrawable(@Nullable Drawable drawable) {
        ensureIconContainer();
        if (mSmallThumbnail != null) {
            mSmallThumbnail.setImageDrawable(drawable);
            // A null drawable hides the small thumbnail.
            mSmallThumbnail.setVisibility(drawable != null ? VISIBLE : GONE);
        }
    }

    /**
     * Set small thumbnail from given resource.
     *
     * @param resId thumbnail drawable Id
     */
    public void setSmallThumbnailResource(@DrawableRes int resId) {
        setSmallThumbnailDrawable(AppCompatResources.getDrawable(getContext(), resId));
    }

    /**
     * Set status icon drawable displayed as the badge of the main icon.
     *
     * @param drawable A drawable displayed as the badge of the main icon.
     */
    public void setStatusIconDrawable(@Nullable Drawable drawable) {
        ensureIconContainer();
        // A null drawable leaves the current badge unchanged, unlike the other icon setters, which
        // hide their view on null.
        if (mIcon != null && drawable != null) {
            this.mIcon.setBadgeIcon(drawable);
        }
    }

    /**
     * Set status icon resource displayed as the badge of the main icon.
     *
     * @param resId A resource displayed as the badge of the main icon.
     */
    public void setStatusIconResource(@DrawableRes int resId) {
        setStatusIconDrawable(AppCompatResources.getDrawable(getContext(), resId));
    }

    /**
     * Set text for subtitle.
     * Will be only shown if not empty string or null.
     *
     * @param subtitle String to display or null to display nothing.
     */
    public void setSubtitle(@Nullable CharSequence subtitle) {
        if (mSubtitle != null) {
            mSubtitle.setText(subtitle);
            // Null or empty text hides the subtitle, so it takes up no space.
            mSubtitle.setVisibility(!TextUtils.isEmpty(subtitle) ? VISIBLE : GONE);
        }
    }

    /**
     * Set subtitle text color from the given status.
     *
     * @param status an ColorStatus enum version of the color id
     */
    public void setSubtitleStatus(@NonNull ColorStatus status) {
        if (mSubtitle != null) {
            // The status supplies a color reference, which ColorUtils resolves against the context
            // with __ui_undef as the fallback. ColorStateList.valueOf uses that one color for
            // every state.
            int colorId = status.getBody2Color();
            @ColorInt int color = ColorUtils.resolveColor(getContext(), colorId, R.color.__ui_undef);
            mSubtitle.setTextColor(ColorStateList.valueOf(color));
        }
    }

    /**
     * Set text for title.
     *
     * @param titleResId String resource to display.
     */
    public void setTitle(@StringRes int titleResId) {
        if (mTitle != null) {
            mTitle.setText(titleResId);
        }
    }

    /**
     * Set text for title.
     *
     * @param title String to display or null to display nothing.
     */
    public void setTitle(@Nullable CharSequence title) {
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    /**
     * Set {@link TextView#setMaxLines(int)} on title. null or <= 0 resets the maxLines to INFINITE
     *
     * @param maxLines lines to allow or null / 0 to reset to INFINITE
     */
    public final void setTitleMaxLines(@Nullable Integer maxLines) {
        if (mTitle == null) {
            return;
        }

        // Example: 3 allows three lines, while null, 0 or -2 set Integer.MAX_VALUE, which TextView
        // treats as no line limit.
        if (maxLines == null || maxLines <= 0) {
            mTitle.setMaxLines(Integer.MAX_VALUE);
        } else {
            mTitle.setMaxLines(maxLines);
        }
    }

    /**
     * Set style for title.
     */
    public void setTitleStyle(TitleStyle style) {
        if (mTitle != null) {
            TypedValue value = new TypedValue();
            // Resolves the style's theme attribute; value.data then holds the text appearance that
            // the theme points to.
            getContext().getTheme().resolveAttribute(style.getAttr(), value, true);
            TextViewCompat.setTextAppearance(mTitle, value.data);
        }
    }

    /**
     * Set text appearance for title.
     *
     * @param textAppearance text appearance {@link StyleRes} to display.
     */
    public final void setTitleTextAppearance(@StyleRes int textAppearance) {
        if (mTitle != null) {
            // Unlike setTitleStyle, this applies the style resource directly, without resolving a
            // theme attribute.
            TextViewCompat.setTextAppearance(mTitle, textAppearance);
        }
    }

    /**
     * Shows end view container with provided end views.
     *
     * @param isVisible true to show container, false to hide.
     */
    public void showEndView(boolean isVisible) {
        if (mEndViewContainer != null) {
            // Hides with GONE, so a hidden end container takes up no width in the row.
            mEndViewContainer.setVisibility(isVisible ? VISIBLE : GONE);
        }
    }

    protected void updateEndMargin() {
        if (mEndMarginSpace == null) {
            return;
        }

        // The spacer and a visible secondary action take turns: while any variant is visible, the
        // spacer is GONE; otherwise it is shown.
        if (isSecondaryActionVisible()) {
            mEndMarginSpace.setVisibility(GONE);
        } else {
            mEndMarginSpace.setVisibility(VISIBLE);
        }
    }
}
