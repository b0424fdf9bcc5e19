/*
 * Builds a header row for a group of list rows from its own layout, reading the title style,
 * minimum height, title, subtitle and indent from XML attributes. initViews binds every child view
 * by header-specific ids without calling the superclass version, and initFromAttributes then
 * configures those views. An end spacer is shown only when neither a secondary action nor the
 * switch container is visible. The switch container is exposed to subclasses, which can place a
 * control in it.
 */
package com.avast.android.ui.view.list;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.widget.TextViewCompat;

import com.avast.android.ui.R;

/**
 * HeaderRow is a row which looks like a label for row group.
 * <p>
 * <b>Setup:</b>
 * <pre>
 * {@code
 * <com.avast.android.ui.view.list.HeaderRow
 *      style="@style/UI.View.List.HeaderRow"
 *      android:id="@+id/test_row"
 *      android:layout_width="match_parent"
 *      android:layout_height="wrap_content"
 *      app:uiListRowTitle="@string/ui_demo_view_list_header_row_title"/>
 * </pre>
 * <p>
 * For the complete list of customizable attributes for {@code HeaderRow} and other
 * {@link BaseRow}-based views, see the documentation for {@link BaseRow}.
 * </p>
 * <p>
 * This view also supports secondary actions
 * see {@link BaseRow#setSecondaryAction(Drawable, CharSequence, View.OnClickListener)}
 * and {@link BaseRow#setSecondaryAction(CharSequence, CharSequence, OnClickListener)}.
 * </p>
 */
public class HeaderRow extends BaseRow {

    /**
     * Blank space whose visibility setIndentEnabled toggles; it is bound in initViews.
     */
    private Space indentSpace;
    /**
     * Container reserved for a switch; setEnabled and updateEndMargin both read it, so it must be
     * bound before either runs.
     */
    protected ViewGroup mSwitchContainer;

    public HeaderRow(Context context) {
        this(context, null);
    }

    public HeaderRow(Context context, AttributeSet attrs) {
        // Falls back to the header-specific default style attribute instead of the generic row
        // style.
        this(context, attrs, R.attr.uiListHeaderRowStyle);
    }

    public HeaderRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HeaderRow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.ui_view_header_row;
    }

    @Override
    protected void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initFromAttributes(context, attrs, defStyleAttr);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HeaderRow, defStyleAttr, 0);

        int titleTextAppearanceAttrId;
        int rowMinimumHeight;

        // Picks the title text appearance and the minimum height as a pair: 1 gives the large
        // appearance and large minimum height, 0 (also the default when the attribute is absent)
        // gives the small ones.
        final int titleType = a.getInt(R.styleable.HeaderRow_uiListRowTitleType, 0);
        switch (titleType) {
            case 1:
                titleTextAppearanceAttrId = R.attr.uiListRowHeaderTitleLargeTextAppearance;
                rowMinimumHeight = getResources().getDimensionPixelSize(R.dimen.ui_header_row_large_min_height);
                break;
            case 0:
                titleTextAppearanceAttrId = R.attr.uiListRowHeaderTitleSmallTextAppearance;
                rowMinimumHeight = getResources().getDimensionPixelSize(R.dimen.ui_header_row_min_height);
                break;
            // Any other value leaves both at 0, so no text appearance is applied and the minimum
            // height becomes 0.
            default:
                titleTextAppearanceAttrId = 0;
                rowMinimumHeight = 0;
                break;
        }

        final Resources.Theme theme = context.getTheme();
        final TypedValue tv = new TypedValue();
        // The text appearance is applied only when the theme resolves the chosen attribute;
        // otherwise the title keeps the appearance from the layout.
        if (theme.resolveAttribute(titleTextAppearanceAttrId, tv, true)) {
            TextViewCompat.setTextAppearance(mTitle, tv.data);
        }
        setMinimumHeight(rowMinimumHeight);

        // A string resource id takes precedence over the raw attribute value; the subtitle below
        // is read the same way.
        final int titleResId = a.getResourceId(R.styleable.BaseRow_uiListRowTitle, 0);
        if (titleResId != 0) {
            setTitle(context.getString(titleResId));
        } else {
            setTitle(a.getString(R.styleable.HeaderRow_uiListRowTitle));
        }

        final int subtitleResId = a.getResourceId(R.styleable.BaseRow_uiListRowSubtitle, 0);
        if (subtitleResId != 0) {
            setSubtitle(context.getString(subtitleResId));
        } else {
            setSubtitle(a.getString(R.styleable.HeaderRow_uiListRowSubtitle));
        }

        // The indent is hidden unless the attribute is set to true.
        setIndentEnabled(a.getBoolean(R.styleable.HeaderRow_uiListRowIndent, false));

        a.recycle();
    }

    @Override
    protected void initViews(Context context) {
        // The superclass initViews is not called, so every field the base class relies on has to
        // be bound here from this layout's own ids.
        mEndMarginSpace = findViewById(R.id.header_row_end_margin_space);
        mTitle = findViewById(R.id.header_row_title);
        mSubtitle = findViewById(R.id.header_row_subtitle);
        mFocusedOverlay = findViewById(R.id.header_row_focused_overlay);
        indentSpace = findViewById(R.id.header_row_indent);
        mSeparator = findViewById(R.id.header_row_separator);

        mSwitchContainer = findViewById(R.id.header_row_switch_container);
        mFocusedOverlay = findViewById(R.id.header_row_focused_overlay);
        indentSpace = findViewById(R.id.header_row_indent);
    }

    @Override
    protected boolean isRowMultiLine() {
        // Header rows always use the single-line arrangement.
        return false;
    }

    @Override
    protected boolean isSeparatorVisibleByDefault() {
        // Header rows hide the separator unless it is turned on explicitly.
        return false;
    }

    /**
     * Deprecated alias that passes everything through to setSecondaryAction.
     */
    @Deprecated
    public void setAction(Drawable iconDrawable, @Nullable CharSequence description,
                          final OnClickListener onClickListener) {
        setSecondaryAction(iconDrawable, description, onClickListener);
    }

    /**
     * Deprecated alias for setSecondaryActionTextColor.
     */
    @Deprecated
    public void setActionTextColor(@ColorInt int textColor) {
        setSecondaryActionTextColor(textColor);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Also disables the switch container, so a control placed in it follows the row's enabled
        // state.
        mSwitchContainer.setEnabled(enabled);
    }

    /**
     * Sets the visibility of indent after the first row layout.
     *
     * @param enabled <code>true</code> if the indent space should be visible, otherwise, <code>false</code>.
     */
    public void setIndentEnabled(boolean enabled) {
        // GONE rather than INVISIBLE, so a hidden indent takes up no space.
        indentSpace.setVisibility(enabled ? VISIBLE : GONE);
    }

    /**
     * Unlike the CharSequence setter, this always makes the subtitle visible, even when the
     * resource text is empty.
     */
    public void setSubtitle(@StringRes int subtitle) {
        mSubtitle.setText(subtitle);
        mSubtitle.setVisibility(VISIBLE);
    }

    @Override
    public String toString() {
        // Views are null-checked because toString can be called before initViews has bound them.
        final String headerTitle = mTitle != null ? mTitle.getText().toString() : "";
        final String headerSubtitle = mSubtitle != null ? mSubtitle.getText().toString() : "";
        return "HeaderRow{" +
                "mTitle='" + headerTitle + '\'' +
                " mSubtitle='" + headerSubtitle + '\'' +
                '}';
    }

    @Override
    protected void updateEndMargin() {
        // To prevent crash, when mEndMarginSpace was not yet assigned
        if (mEndMarginSpace == null) {
            return;
        }
        // For example, a header with no secondary action and a hidden switch container shows the
        // end spacer, while a visible switch hides it.
        boolean secondaryActionVisible = isSecondaryActionVisible() || mSwitchContainer.getVisibility() == VISIBLE;

        if (!secondaryActionVisible) {
            mEndMarginSpace.setVisibility(VISIBLE);
        } else {
            mEndMarginSpace.setVisibility(GONE);
        }
    }
}
