package com.avast.android.ui.view.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.IdRes;

import com.avast.android.ui.R;

import java.util.concurrent.atomic.AtomicInteger;

/***
 * A RadioGroup-like {@link LinearLayout} for grouping {@link com.avast.android.ui.view.list.CompoundRow} rows with {@link android.widget.RadioButton} inside.
 */
public class RadioButtonRowGroup extends LinearLayout {

    /*
     * {@inheritDoc}
     */
    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /*
     * {@inheritDoc}
     */
    @Override
    public RadioButtonRowGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * Shared by every group so that ids generated for rows without an id stay distinct across
     * groups; it starts at 1 to avoid NO_ID.
     */
    private static final AtomicInteger nextGeneratedId = new AtomicInteger(1);

    /***
     * Used internally to keep track of checked buttons.
     */
    private int checkedId = -1;

    /***
     * Tracks whether the group itself is changing the checked state of rows, so that
     * the resulting row callbacks are ignored.
     */
    private boolean mProtectFromCheckedChange = false;

    private OnCheckedChangeListener onCheckedChangeListener;

    private HierarchyChangeForwarder hierarchyChangeForwarder;

    private ICheckedChangeListener<CompoundRow> checkedChangeListener;

    /***
     * Create a new group with a given context.
     *
     * @param context The application environment.
     */
    public RadioButtonRowGroup(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        initListeners();
    }

    /***
     * Create a group for a set of {@link com.avast.android.ui.view.list.RadioButtonRow} rows according to the group attributes.
     *
     * @param context The application environment.
     * @param attrs   A collection of attributes, as found associated with a tag in an XML document.
     */
    public RadioButtonRowGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RadioButtonRowGroup, 0, 0);
        // Without the attribute the group starts with nothing checked (-1); the row itself is
        // checked later, in onFinishInflate.
        int ai = a.getResourceId(R.styleable.RadioButtonRowGroup_uiCheckedRow, -1);
        if (ai != -1) {
            checkedId = ai;
        }
        setOrientation(VERTICAL);
        a.recycle();

        initListeners();
    }

    private void initListeners() {
        checkedChangeListener = new RowCheckedChangeListener();
        // The forwarder is installed through super because the overridden setter only stores a
        // user delegate.
        super.setOnHierarchyChangeListener(hierarchyChangeForwarder = new HierarchyChangeForwarder());
    }

    /***
     * Stores the checked id and notifies the registered {@link OnCheckedChangeListener}.
     *
     * @param id the unique id of the checked radio button, or -1 when none is checked
     */
    private void setCheckedId(@IdRes int id) {
        checkedId = id;
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checkedId);
        }
    }

    private void setRowCheckedState(int id, boolean checked) {
        View checkedView = findViewById(id);
        // Ids that do not resolve to a radio CompoundRow are ignored, so check() with a foreign id
        // still records it as checked.
        if (checkedView != null && checkedView instanceof CompoundRow) {
            CompoundRow row = ((CompoundRow) checkedView);
            if (row.getCompoundButton() instanceof RadioButton) {
                row.setChecked(checked);
            }
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof CompoundRow) {
            final CompoundRow row = (CompoundRow) child;
            // A row that arrives already checked takes over the selection: the previous row is
            // unchecked quietly, then the listener gets the new id.
            if (row.getCompoundButton() instanceof RadioButton && row.isChecked()) {
                if (row.getId() == View.NO_ID) {
                    row.setId(hierarchyChangeForwarder.generateId());
                }
                // The guard stops unchecking the previous row from re-entering
                // RowCheckedChangeListener.
                mProtectFromCheckedChange = true;
                if (checkedId != -1) {
                    setRowCheckedState(checkedId, false);
                }
                mProtectFromCheckedChange = false;
                setCheckedId(row.getId());
            }
        }

        super.addView(child, index, params);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof RadioButtonRowGroup.LayoutParams;
    }

    /***
     * Clears the selection. When the selection is cleared, no radio button in this group is selected and {@link #getCheckedRadioButtonId()} returns -1.
     *
     * @see #check(int)
     * @see #getCheckedRadioButtonId()
     */
    public void clearCheck() {
        check(-1);
    }

    /***
     * Sets the selection to the radio button whose identifier is passed in parameter. Using -1 as the
     * selection identifier clears the selection; such an operation is equivalent to
     * invoking {@link #clearCheck()}.
     *
     * @param id the unique id of the radio button to select in this group
     * @see #getCheckedRadioButtonId()
     * @see #clearCheck()
     */
    public void check(@IdRes int id) {
        // don't even bother
        if (id != -1 && (id == checkedId)) {
            return;
        }

        mProtectFromCheckedChange = true;
        if (checkedId != -1) {
            setRowCheckedState(checkedId, false);
        }

        if (id != -1) {
            setRowCheckedState(id, true);
        }
        mProtectFromCheckedChange = false;

        // The listener is notified even when the id matches no row in the group.
        setCheckedId(id);
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return RadioButtonRowGroup.class.getName();
    }

    /***
     * Returns the identifier of the selected radio button in this group.
     * Upon empty selection, the returned value is -1.
     *
     * @return the unique id of the selected radio button in this group
     * @see #check(int)
     * @see #clearCheck()
     */
    @IdRes
    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    /*
     * {@inheritDoc}
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // checks the appropriate radio button as requested in the XML file
        if (checkedId != -1) {
            // Checks the row named in XML without the row callback overwriting checkedId, then
            // reports it once.
            mProtectFromCheckedChange = true;
            setRowCheckedState(checkedId, true);
            mProtectFromCheckedChange = false;
            setCheckedId(checkedId);
        }
    }

    /***
     * Register a callback to be invoked when the checked radio button changes in this group.
     *
     * @param listener the callback to call on checked state change
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        // the user listener is delegated to our pass-through listener
        hierarchyChangeForwarder.setDelegate(listener);
    }

    /***
     * <p>
     * Interface definition for a callback to be invoked when the checked
     * radio button changed in this group.
     * </p>
     */
    public interface OnCheckedChangeListener {

        /***
         * <p>
         * Called when the checked radio button has changed. When the
         * selection is cleared, checkedId is -1.
         * </p>
         *
         * @param group The group in which the checked radio button has changed
         * @param checkedId The unique identifier of the newly checked radio button
         */
        void onCheckedChanged(RadioButtonRowGroup group, @IdRes int checkedId);

    }

    /***
     * <p>
     * This set of layout parameters defaults the width and the height of
     * the children to {@link #WRAP_CONTENT} when they are not specified in the
     * XML file. Otherwise, this class uses the value read from the XML file.
     * </p>
     */
    public static class LayoutParams extends LinearLayout.LayoutParams {

        /***
         * {@inheritDoc}
         */
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        /***
         * {@inheritDoc}
         */
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        /***
         * {@inheritDoc}
         */
        public LayoutParams(int width, int height, float initWeight) {
            super(width, height, initWeight);
        }

        /***
         * {@inheritDoc}
         */
        public LayoutParams(ViewGroup.LayoutParams p) {
            super(p);
        }

        /***
         * {@inheritDoc}
         */
        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        /***
         * <p>Fixes the child's width to
         * {@link LinearLayout.LayoutParams#WRAP_CONTENT} and the child's
         * height to  {@link LinearLayout.LayoutParams#WRAP_CONTENT}
         * when not specified in the XML file.</p>
         *
         * @param styleable the style sheet
         * @param widthAttr the width attribute to fetch
         * @param heightAttr the height attribute to fetch
         */
        @Override
        protected void setBaseAttributes(TypedArray styleable,
            int widthAttr, int heightAttr) {

            if (styleable.hasValue(widthAttr)) {
                width = styleable.getLayoutDimension(widthAttr, "layout_width");
            } else {
                width = WRAP_CONTENT;
            }

            if (styleable.hasValue(heightAttr)) {
                height = styleable.getLayoutDimension(heightAttr, "layout_height");
            } else {
                height = WRAP_CONTENT;
            }
        }
    }

    /***
     * Handle overall group behaviour according to group implementation
     * and {@link RadioButtonRow} row state change.
     */
    private class RowCheckedChangeListener implements ICheckedChangeListener<CompoundRow> {

        /***
         * Called when the checked state of a CompoundRow has changed.
         *
         * @param row The row whose state has changed.
         * @param isChecked The new checked state of row.
         */
        @Override
        public void onCheckedChanged(CompoundRow row, boolean isChecked) {
            // The group's own changes to row states are ignored here, which prevents recursion.
            if (mProtectFromCheckedChange) {
                return;
            }

            mProtectFromCheckedChange = true;
            // The row that called back is already checked; only the previous one is cleared. An
            // uncheck event is also recorded as this row's id.
            if (checkedId != -1) {
                setRowCheckedState(checkedId, false);
            }
            mProtectFromCheckedChange = false;
            int id = row.getId();
            setCheckedId(id);
        }
    }

    /***
     * <p>A pass-through listener acts upon the events and dispatches them
     * to another listener. This allows the group to set its own internal
     * hierarchy change listener without preventing the user to setup his.</p>
     */
    private class HierarchyChangeForwarder implements OnHierarchyChangeListener {

        private OnHierarchyChangeListener delegate;

        void setDelegate(OnHierarchyChangeListener listener) {
            delegate = listener;
        }

        /***
         * Generate a value suitable for use in {@link #setId(int)}.
         * This value will not collide with ID values generated at build time by aapt for R.id.
         *
         * @return a generated ID value
         */
        private int generateId() {
            // Compare-and-set loop: it retries if another thread advanced the counter, and wraps
            // past 0x00FFFFFF back to 1. For example, 0x00FFFFFF is returned and the counter then
            // holds 1.
            for (;;) {
                final int result = nextGeneratedId.get();
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) {
                    newValue = 1;
                }
                if (nextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        }

        /***
         * {@inheritDoc}
         */
        @Override
        public void onChildViewAdded(View parent, View child) {
            if (parent == RadioButtonRowGroup.this && child instanceof CompoundRow) {
                if (((CompoundRow) child).getCompoundButton() instanceof RadioButton) {
                    // Ids are needed because the group tracks its selection by id only.
                    int id = child.getId();
                    // generates an id if it's missing
                    if (id == View.NO_ID) {
                        id = generateId();
                        child.setId(id);
                    }
                    ((CompoundRow) child).setCheckedChangeListenerInternal(checkedChangeListener);
                }
            }

            if (delegate != null) {
                // The user's hierarchy listener still receives every event, including those for
                // views that are not radio rows.
                delegate.onChildViewAdded(parent, child);
            }
        }

        /***
         * {@inheritDoc}
         */
        @Override
        public void onChildViewRemoved(View parent, View child) {
            if (parent == RadioButtonRowGroup.this && child instanceof CompoundRow) {
                if (((CompoundRow) child).getCompoundButton() instanceof RadioButton) {
                    ((CompoundRow) child).setCheckedChangeListenerInternal(null);
                }
            }

            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }
        }
    }
}
