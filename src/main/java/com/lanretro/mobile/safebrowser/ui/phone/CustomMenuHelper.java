/*
 * Builds the menu in code as a vertical list of text rows taken from a fixed table, each row
 * tagged with its menu id. The constructor must have built the rows before initViewListeners runs,
 * since that method attaches this object as the click listener of every child and expects
 * mPopupWindow to exist. dimBackground darkens the active tab while the menu is up, and the
 * dismiss listener undoes it. A click hides the menu, then passes the row's tag to the host
 * activity.
 */
package com.lanretro.mobile.safebrowser.ui.phone;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanretro.mobile.browser.R;
import com.lanretro.mobile.safebrowser.ui.BaseBrowser;
import com.lanretro.mobile.safebrowser.ui.BaseHostActivity;
import com.lanretro.mobile.safebrowser.ui.BaseMenu;
import com.lanretro.mobile.safebrowser.ui.BaseTabManager;

/**
 * The phone tab's menu: one row per menu item; a tap hands the item to the host activity and
 * closes the menu.
 */
public class CustomMenuHelper extends BaseMenu implements View.OnClickListener {
    /**
     * Each entry is {menu id, string resource}, and rows appear top to bottom in this order. The
     * constructor casts item[1] to Integer and onClick casts the tag back to MenuItems, so a new
     * entry must keep both types or the cast throws.
     */
    private static final Object[][] ITEMS = {
            {BaseHostActivity.MenuItems.ID_MENU_NEW_PAGE, R.string.menu_new_page},
            {BaseHostActivity.MenuItems.ID_MENU_PAGES, R.string.menu_pages},
            {BaseHostActivity.MenuItems.ID_MENU_BOOKMARK, R.string.bookmarks},
            {BaseHostActivity.MenuItems.ID_MENU_ADD_BOOKMARK, R.string.add_bookmark},
            {BaseHostActivity.MenuItems.ID_MENU_HISTORY, R.string.webview_title_for_history},
            {BaseHostActivity.MenuItems.ID_MENU_FIND_TEXT, R.string.menu_find_in_page},
            {BaseHostActivity.MenuItems.ID_MENU_PRIVATE_MODE, R.string.menu_private_browsing},
            {BaseHostActivity.MenuItems.ID_MENU_SITE_RATING, R.string.ratings_check},
            {BaseHostActivity.MenuItems.ID_MENU_CLEAR_HISTORY, R.string.clear_history},
            {BaseHostActivity.MenuItems.ID_MENU_CLEAR_COOKIE, R.string.clear_cookies},
            {BaseHostActivity.MenuItems.ID_MENU_PRINT_WEBVIEW, R.string.menu_print},
            {BaseHostActivity.MenuItems.ID_MENU_SETTINGS, R.string.settings_menu},
            {BaseHostActivity.MenuItems.ID_MENU_HELP, R.string.help},
    };

    public CustomMenuHelper(BaseHostActivity activity, LayoutInflater inflater) {
        mActivity = activity;
        LinearLayout menu = new LinearLayout(activity);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(Color.WHITE);
        // 12 dp converted to pixels and truncated by the cast: density 2.0 gives 24 px, 1.5 gives
        // 18 px.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        for (Object[] item : ITEMS) {
            TextView row = new TextView(activity);
            // The Integer unboxes to the setText(int) overload, so the value is looked up as a
            // string resource rather than shown as a number.
            row.setText((Integer) item[1]);
            row.setTextColor(Color.BLACK);
            row.setPadding(padding, padding, padding, padding);
            // The tag carries the menu id, so one listener can serve every row.
            row.setTag(item[0]);
            menu.addView(row);
        }
        mCustomMenuView = menu;
    }

    @Override
    protected void getLayout() {
    }

    @Override
    protected void initViewListeners() {
        // Runs on any dismissal, by a row click or otherwise, and removes the dim that
        // dimBackground put on the active tab.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hide();
                // No active tab gives null and nothing to undim; the cast assumes the active
                // fragment is a BaseBrowser.
                BaseBrowser tab = (BaseBrowser) BaseTabManager.getInstance().getActiveTabFragment();
                if (tab != null) {
                    tab.hideDimBackground();
                }
            }
        });
        LinearLayout menu = (LinearLayout) mCustomMenuView;
        for (int i = 0; i < menu.getChildCount(); i++) {
            menu.getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The menu is hidden before the activity handles the item; the tag set in the constructor
        // comes back here as the MenuItems id.
        hide();
        mActivity.onCustomMenuItemSelected((BaseHostActivity.MenuItems) v.getTag());
    }

    @Override
    protected void dimBackground() {
        // Same null guard as on dismiss, so opening the menu with no tab open does not throw.
        BaseBrowser tab = (BaseBrowser) BaseTabManager.getInstance().getActiveTabFragment();
        if (tab != null) {
            tab.showDimBackground();
        }
    }
}
