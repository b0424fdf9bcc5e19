/*
 * Horizontal LinearLayout that inflates a title, a text badge and an icon badge from a layout
 * resource into itself. Showing either badge through its setter hides the other one. After the
 * normal measure pass, onMeasure measures the visible badge again. If the title is wider than the
 * room left beside that badge and its horizontal margins, the title gets a fixed width and the
 * layout is measured again, so the badge stays fully on screen. setEnabled passes the enabled
 * state on to the title and the text badge.
 */
package com.avast.android.ui.view.list.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.avast.android.ui.R;

/**
 * Title text with an optional text badge or icon badge next to it.
 */
public final class ProBadgeTextView extends LinearLayout {

    private TextView titleView;
    private TextView badgeView;
    private ImageView iconBadgeView;

    public ProBadgeTextView(Context context) {
        this(context, null);
    }

    public ProBadgeTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProBadgeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Orientation and baseline settings are applied to this layout before the children are
        // inflated into it.
        setupLayout();
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProBadgeTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupLayout();
        initViews(context);
    }

    private void initViews(Context context) {
        // This view is the parent, so the inflated views become its direct children; the lookups
        // below expect the layout to define all three ids.
        View.inflate(context, R.layout.ui_textview_pro_badge, this);

        titleView = findViewById(R.id.ui_textview_pro_title);
        badgeView = findViewById(R.id.ui_textview_pro_badge);
        iconBadgeView = findViewById(R.id.ui_textview_pro_icon_badge);
    }

    private void setupLayout() {
        setOrientation(HORIZONTAL);
        // With baseline alignment off, children are not shifted vertically to line up their text
        // baselines.
        setBaselineAligned(false);
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final View badge;
        final int badgeWidthMeasureSpec;
        if (badgeView.getVisibility() == View.VISIBLE) {
            badge = badgeView;
            // An unspecified width lets the text badge take the full width of its text instead of
            // being squeezed by the row.
            badgeWidthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        } else if (iconBadgeView.getVisibility() == View.VISIBLE) {
            badge = iconBadgeView;
            // The icon badge is measured at exactly the width given in its layout params.
            badgeWidthMeasureSpec = MeasureSpec.makeMeasureSpec(badge.getLayoutParams().width, MeasureSpec.EXACTLY);
        } else {
            // With neither badge visible, the result of the first pass stands unchanged.
            return;
        }
        // Height stays at what the badge measured in the first pass.
        final int badgeHeightMeasureSpec = MeasureSpec.makeMeasureSpec(badge.getMeasuredHeight(), MeasureSpec.EXACTLY);
        badge.measure(
            badgeWidthMeasureSpec,
            badgeHeightMeasureSpec);
        LayoutParams badgeLayoutParameters = ((LayoutParams) badge.getLayoutParams());

        // Constraint title width to fit all pro text
        final int badgeWidth = badge.getMeasuredWidth() + badgeLayoutParameters.leftMargin + badgeLayoutParameters.rightMargin;
        // Example: a row measured at 300 px with a 60 px badge and 8 px margins on each side gives
        // badgeWidth 76, so the title may use at most 224 px.
        final int titleMeasuredWidth = getMeasuredWidth() - badgeWidth;
        if (titleView.getMeasuredWidth() > titleMeasuredWidth) {
            // setWidth sets the title to a fixed pixel width that stays in place afterwards, and
            // the second super.onMeasure lays out the children using it.
            titleView.setWidth(titleMeasuredWidth);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setBadgeText(@StringRes int id) {
        setBadgeText(getContext().getString(id));
    }

    public void setBadgeText(@Nullable CharSequence text) {
        badgeView.setText(text);
        // Null or empty text hides the text badge.
        setBadgeVisible(!TextUtils.isEmpty(text));
    }

    public void setBadgeVisible(boolean visible) {
        // Hiding the text badge does not make the icon badge visible.
        badgeView.setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            iconBadgeView.setVisibility(GONE);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        titleView.setEnabled(enabled);
        // The icon badge's enabled state is left as it is.
        badgeView.setEnabled(enabled);
    }

    public void setIconBadge(@DrawableRes int iconBadgeResId) {
        iconBadgeView.setBackgroundResource(iconBadgeResId);
        // The drawable goes in as the background, and a resource id of 0 hides the icon badge.
        setIconBadgeVisible(iconBadgeResId != 0);
    }

    public void setIconBadgeVisible(boolean visible) {
        iconBadgeView.setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            badgeView.setVisibility(GONE);
        }
    }

    public void setTitle(@StringRes int id) {
        titleView.setText(id);
    }

    public void setTitle(@Nullable CharSequence text) {
        titleView.setText(text);
    }

    public void setTitleMaxLines(@Nullable Integer maxLines) {
        // Missing or non-positive values mean no line limit
        if (maxLines != null && maxLines > 0) {
            titleView.setMaxLines(maxLines);
        } else {
            // Integer.MAX_VALUE removes any effective line limit.
            titleView.setMaxLines(Integer.MAX_VALUE);
        }
    }
}
