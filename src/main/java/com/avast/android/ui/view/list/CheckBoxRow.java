package com.avast.android.ui.view.list;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.avast.android.ui.R;

/**
 * This row provides an alternative way by which the user can choose between a set of options using checkBoxes instead
 * of switches.
 * <p>
 * <b>Setup:</b>
 * <pre>
 * {@code
 * <com.avast.android.ui.view.list.CheckBoxRow
 *      style="@style/UI.View.List.CheckBoxRow"
 *      android:id="@+id/test_row"
 *      android:layout_width="match_parent"
 *      android:layout_height="wrap_content"
 *      app:uiListRowTitle="@string/ui_demo_view_list_circuit_breaker_row_title"
 *      app:uiListRowDividerSpaceStart="true"/>
 * }
 * </pre>
 * <p>
 * <b>Usage:</b>
 * <pre>
 * {@code
 * CheckBoxRow row = (CheckBoxRow) findViewById(R.id.row);
 * row.setOnCheckedChangeListener(new ICheckedChangeListener() {
 *      @Override
 *      public void onCheckedChanged(CompoundRow row, boolean isChecked) {
 *          ...
 *      }
 * });
 * }
 * </pre>
 * </p>
 * <p>
 * For the complete list of customizable attributes for {@code CheckBoxRow} and other
 * {@link BaseRow}-based views, see the documentation for {@link BaseRow}.
 * </p>
 */
public class CheckBoxRow extends CompoundRow {

    public CheckBoxRow(Context context) {
        super(context);
    }

    public CheckBoxRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CheckBoxRow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Creates an AppCompat checkbox whose button drawable comes from the theme attribute
     * uiCheckBoxDrawable.
     */
    @Override
    public CompoundButton prepareCompoundButton(Context context) {
        final CompoundButton compoundButton = new AppCompatCheckBox(context);
        final TypedValue buttonDrawableValue = new TypedValue();
        // The last argument resolves references, so resourceId is the final drawable. If the
        // attribute is missing, resourceId stays 0 and no drawable is set.
        context.getTheme().resolveAttribute(R.attr.uiCheckBoxDrawable, buttonDrawableValue, true);
        compoundButton.setButtonDrawable(buttonDrawableValue.resourceId);
        return compoundButton;
    }
}
