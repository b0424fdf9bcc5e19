/*
 * Popup menu anchored to a view. addActionItems turns ActionItem objects into clickable cells,
 * three per row, inside the tracks container. show measures the content and places it above or
 * below the anchor, then points an arrow at the anchor's center and picks an animation. A click
 * reports the item's action id with the x and y given to show, then dismisses. The dismiss
 * listener runs only when the window closes without a click. The constructor inflates the layout
 * through setRootViewId, whose view references the other methods use.
 */
package com.lanretro.mobile.safebrowser.ui.quickaction;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanretro.mobile.browser.R;

import java.util.ArrayList;
import java.util.List;

/**
 * QuickAction dialog.
 */
public class QuickAction extends QuickActionWindow implements PopupWindow.OnDismissListener {
    /**
     * Listener for item click
     */
    public interface OnActionItemClickListener {
        /**
         * on item click
         * @param source the quick action.
         * @param x the x value given to {@link QuickAction#show(View, int, int, int)}.
         * @param y the y value given to {@link QuickAction#show(View, int, int, int)}.
         * @param actionId the action id of the item.
         */
        void onItemClick(QuickAction source, int x, int y, int actionId);
    }

    /**
     * Called on dismissal only when no item was clicked; see onDismiss.
     */
    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * Values for setAnimStyle; ANIM_AUTO picks the left, center or right style from where the
     * arrow falls.
     */
    public static final int ANIM_AUTO = 5;
    public static final int ANIM_GROW_FROM_CENTER = 3;
    public static final int ANIM_GROW_FROM_LEFT = 1;
    public static final int ANIM_GROW_FROM_RIGHT = 2;
    public static final int ANIM_REFLECT = 4;
    /**
     * Orientation values that choose which popup layout the constructor inflates; VERTICAL is the
     * default.
     */
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private View rootView;
    private int animStyle;
    private ImageView arrowDown;
    private ImageView arrowUp;
    private View anchor;
    /**
     * Stored by show and passed back to the item click listener unchanged.
     */
    private int x;
    private int y;
    private List<ActionItem> items = new ArrayList<ActionItem>();
    private LayoutInflater inflater;
    private OnActionItemClickListener itemClickListener;
    /**
     * Set by a click before dismiss so onDismiss skips the dismiss listener; cleared at the start
     * of each show.
     */
    private boolean itemClicked;
    /**
     * Measured on the first show and reused, so later changes in content width do not change
     * placement.
     */
    private int popupWidth = 0;
    private int orientation;
    private OnDismissListener dismissListener;
    private ViewGroup tracks;
    private ScrollView scroller;
    /**
     * Row now being filled; replaced when it holds three cells or is already attached to tracks.
     */
    private LinearLayout currentRow;

    public QuickAction(final Context context) {
        this(context, VERTICAL);
    }

    public QuickAction(final Context context, final int orientation) {
        super(context);
        this.orientation = orientation;

        // The inflater must be set before setRootViewId, which uses it.
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (this.orientation == HORIZONTAL) {
            setRootViewId(R.layout.popup_horizontal);
        } else {
            setRootViewId(R.layout.popup_vertical);
        }
        animStyle = ANIM_AUTO;
    }

    /**
     * Replaces the stored item list, but rows from earlier calls stay in tracks, so a second call
     * adds its cells after them.
     */
    public void addActionItems(final List<ActionItem> items) {
        this.items.clear();
        this.items.addAll(items);
        for (final ActionItem item : this.items) {
            final String title = item.getTitle();
            final Drawable icon = item.getIcon();
            final View container = inflater.inflate(R.layout.action_item_horizontal, null);
            // Width 0 with weight 1 shares each row evenly among its cells; -1 is MATCH_PARENT for
            // the height.
            container.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 1));
            final ImageView img = (ImageView)container.findViewById(R.id.iv_icon);
            final TextView text = (TextView)container.findViewById(R.id.tv_title);

            if (icon != null) {
                img.setImageDrawable(icon);
            } else {
                img.setVisibility(View.GONE);
            }

            if (title != null) {
                text.setText(title);
            } else {
                text.setVisibility(View.GONE);
            }

            // Captured per item so each click handler reports its own id.
            final int actionId = item.getActionId();

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(QuickAction.this, x, y, actionId);
                    }

                    // The flag is set before dismiss so that onDismiss, when called for this
                    // dismissal, does not call the dismiss listener.
                    itemClicked = true;
                    dismiss();
                }
            });

            container.setFocusable(true);
            container.setClickable(true);

            // A new row starts when there is none or the last one is already in tracks, as after
            // an earlier call.
            if (currentRow == null || currentRow.getParent() != null) {
                currentRow = createRow();
            }

            // A full row is attached and replaced before the cell is added, so seven items give
            // rows of 3, 3 and 1; both branches append at the end of tracks.
            if (currentRow.getChildCount() >= 3) {
                if (tracks.getChildCount() == 0) {
                    tracks.addView(currentRow);
                } else {
                    tracks.addView(currentRow, tracks.getChildCount());
                }
                currentRow = createRow();
            }
            currentRow.addView(container);
        }

        // Attaches the last, partly filled row; skipped when no row exists or it is already
        // attached.
        if (currentRow != null && currentRow.getParent() == null) {
            tracks.addView(currentRow, tracks.getChildCount());
        }
    }

    /**
     * Horizontal row as wide as its parent with wrapped height and a layout weight of 17, built on
     * the inherited mContext.
     */
    private LinearLayout createRow() {
        final LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(LinearLayout.HORIZONTAL);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 17.0f);
        row.setLayoutParams(layoutParams);
        return row;
    }

    /**
     * Sets the window animation from animStyle and from whether the popup sits above the anchor;
     * any other animStyle value leaves it unchanged. For ANIM_AUTO, arrowPos is xPos less half the
     * arrow width, compared with quarters of deviceWidth. With 1080 and a 40 px arrow, xPos 200
     * gives 180, which is at most 270, so the left style applies.
     */
    private void setAnimation(final int deviceWidth, final int xPos, final boolean onTop) {

        final int rootWidth = arrowUp.getMeasuredWidth();
        final int arrowPos = xPos - rootWidth / 2;

        switch (animStyle) {
        case ANIM_GROW_FROM_LEFT:
            mWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left
                    : R.style.Animations_PopDownMenu_Left);
            break;

        case ANIM_GROW_FROM_RIGHT:
            mWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right
                    : R.style.Animations_PopDownMenu_Right);
            break;

        case ANIM_GROW_FROM_CENTER:
            mWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center
                    : R.style.Animations_PopDownMenu_Center);
            break;

        case ANIM_REFLECT:
            mWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Reflect
                    : R.style.Animations_PopDownMenu_Reflect);
            break;

        case ANIM_AUTO:
            // animate the window automatically, according to its position.
            if (arrowPos <= deviceWidth / 4) {
                mWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left
                        : R.style.Animations_PopDownMenu_Left);
            } else if (arrowPos > deviceWidth / 4 && arrowPos < deviceWidth / 4 * 3) {
                mWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center
                        : R.style.Animations_PopDownMenu_Center);
            } else {
                mWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right
                        : R.style.Animations_PopDownMenu_Right);
            }

            break;
        }
    }

    /**
     * Shows the arrow with the given id and sets its left margin so its center sits at requestedX
     * from the popup's left. Both use arrowUp's measured width, so the content must be measured
     * first.
     */
    private void showArrow(final int whichArrow, final int requestedX) {
        final View showArrow = (whichArrow == R.id.arrow_up) ? arrowUp : arrowDown;
        final View hideArrow = (whichArrow == R.id.arrow_up) ? arrowDown : arrowUp;

        final int arrowWidth = arrowUp.getMeasuredWidth();

        showArrow.setVisibility(View.VISIBLE);

        final ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)showArrow.getLayoutParams();
        param.leftMargin = requestedX - arrowWidth / 2;

        // INVISIBLE rather than GONE keeps the hidden arrow's space in the layout.
        hideArrow.setVisibility(View.INVISIBLE);
    }

    public ActionItem getActionItem(final int index) {
        // An index outside the stored list throws IndexOutOfBoundsException.
        return items.get(index);
    }

    public View getAnchor() {
        return anchor;
    }

    @Override
    public void onDismiss() {
        if (!itemClicked) {
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        }
    }

    /**
     * Set animation style
     *
     * @param animStyle
     *            animation style, default is set to ANIM_AUTO
     */
    public void setAnimStyle(final int animStyle) {
        this.animStyle = animStyle;
    }

    /**
     * @param listener
     *            Listener that will be called when user click on one of popup action item view.
     */
    public void setOnActionItemClickListener(final OnActionItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Set listener on window dismissed.
     *
     * @param listener
     */
    public void setOnDismissListener(final OnDismissListener listener) {
        // Passes this object to the overload taking a PopupWindow.OnDismissListener, the interface
        // onDismiss implements, so clicks can be told apart from plain dismissals.
        setOnDismissListener(this);

        dismissListener = listener;
    }

    public void setRootViewId(final int id) {
        // Inflates the layout and looks up the tracks container, both arrows and the scroller,
        // which later methods use without null checks; rows added before a later call stay in the
        // old layout.
        rootView = (ViewGroup)inflater.inflate(id, null);
        tracks = (ViewGroup)rootView.findViewById(R.id.tracks);

        arrowDown = (ImageView)rootView.findViewById(R.id.arrow_down);
        arrowUp = (ImageView)rootView.findViewById(R.id.arrow_up);
        scroller = (ScrollView)rootView.findViewById(R.id.scroller);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(rootView);
    }

    /**
     * Show quickaction popup. Popup is automatically positioned, on top or bottom of anchor view.
     * @param anchor the anchor view
     * @param x value passed back to the item click listener
     * @param y value passed back to the item click listener
     * @param height height taken off the screen height
     *
     */
    public void show(final View anchor, final int x, final int y, final int height) {
        this.x = x;
        this.y = y;
        show(anchor, height, ActionType.QUICKACTION);
    }

    /**
     * Places and shows the popup next to anchor; height is subtracted from the display height as
     * space the popup may not use. A POPUP type always sits above the anchor.
     */
    public void show(final View anchor, final int height, final ActionType type) {
        preShow(anchor, type);

        // Cleared here so a click from an earlier showing does not suppress the dismiss listener.
        itemClicked = false;

        final int[] location = new int[2];

        this.anchor = anchor;
        anchor.getLocationOnScreen(location);

        final Rect anchorRect = new Rect(location[0], location[1],
                location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

        ((View)anchor.getParent().getParent()).getLocationOnScreen(location);
        // The default x is the screen left of the anchor's grandparent, read just above; the
        // anchor needs at least two ancestor levels.
        int xPos = location[0];

        // Measuring gives the content height and, on the first show, the popup width used below.
        rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final int rootHeight = rootView.getMeasuredHeight();
        if (popupWidth == 0) {
            popupWidth = rootView.getMeasuredWidth();
        }
        final int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
        // Usable height leaves out the caller's height; a display 1920 high with height 100 leaves
        // 1820.
        final int screenHeight = mWindowManager.getDefaultDisplay().getHeight() - height;


        // when the popup would run past the screen edge, it stays at the parent's x
        if ((anchorRect.left + popupWidth) <= screenWidth) {
            // When the popup fits starting at the anchor's left, it is centered on a wider anchor
            // or left-aligned with a narrower one. With an anchor from 100 to 500 and width 300 on
            // a 1080 screen, it fits and the anchor is wider, so xPos = 300 - 150 = 150.
            xPos = anchor.getWidth() > popupWidth ? anchorRect.centerX() - popupWidth / 2 : anchorRect.left;
        }
        // Arrow offset inside the popup: anchor center minus popup left, 300 - 150 = 150 in that
        // example.
        final int dxPos = anchorRect.centerX() - xPos;

        final int dyTop = anchorRect.top;

        final int dyBottom = screenHeight - anchorRect.bottom;

        // Below is chosen only when the content fits under the anchor and the type is not POPUP;
        // otherwise it goes above.
        boolean onTop = ((rootHeight <= dyBottom) &&  !type.equals(ActionType.POPUP)) ? false : true;

        int yPos;

        if (onTop) {
            // Too tall for the space above: the popup is pinned 15 px from the top and the
            // scroller is limited to dyTop less the anchor height.
            if (rootHeight > dyTop) {
                yPos = 15;
                final ViewGroup.LayoutParams l = scroller.getLayoutParams();
                l.height = dyTop - anchor.getHeight();
            } else {
                yPos = anchorRect.top - rootHeight;
            }
        } else {
            // Below the anchor, the popup starts at its bottom edge, and the scroller is cut to
            // the space left when the content is taller.
            yPos = anchorRect.bottom;

            if (rootHeight > dyBottom) {
                final ViewGroup.LayoutParams l = scroller.getLayoutParams();
                l.height = dyBottom;
            }
        }

        // A popup above the anchor shows the down arrow and one below shows the up arrow, centered
        // at dxPos.
        showArrow(onTop ? R.id.arrow_down : R.id.arrow_up, dxPos);

        // The animation is chosen from the anchor's center, not the popup's left edge.
        setAnimation(screenWidth, anchorRect.centerX(), onTop);

        // NO_GRAVITY makes xPos and yPos plain offsets from the window's top left corner.
        mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
    }
}
