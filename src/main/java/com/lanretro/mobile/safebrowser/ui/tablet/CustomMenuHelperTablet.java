/*
 * Builds the tablet popup menu from custom_menu_tablet and turns each row tap into a
 * BaseHostActivity.MenuItems id sent to the host's onCustomMenuItemSelected. getLayout has to fill
 * the row fields before initViewListeners registers this object as their click listener. Every tap
 * and every dismissal refreshes the captured tab's action-menu state and hides the menu. Dismissal
 * also removes the dim overlay that dimBackground placed on that same tab.
 */
package com.lanretro.mobile.safebrowser.ui.tablet;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lanretro.mobile.browser.R;
import com.lanretro.mobile.safebrowser.ui.BaseHostActivity;
import com.lanretro.mobile.safebrowser.ui.BaseMenu;
import com.lanretro.mobile.safebrowser.ui.BaseTabManager;

public class CustomMenuHelperTablet extends BaseMenu implements View.OnClickListener {
    private LinearLayout settingsButton;
    private LinearLayout searchButton;
    private LinearLayout clearHistoryButton;
    private LinearLayout passwordGenButton;
    private LinearLayout clearAllButton;
    private LinearLayout printButton;
    private LayoutInflater inflater;
    /**
     * The tab fragment that was active when this menu was constructed. It is assigned only here,
     * so dimming and menu-state refreshes keep targeting it even after the user switches tabs.
     */
    private SafeBrowser activeTab;

    public CustomMenuHelperTablet(BaseHostActivity activity, LayoutInflater inflater) {
        mActivity = activity;
        this.inflater = inflater;
        mCustomMenuView = inflater.inflate(R.layout.custom_menu_tablet, null);
        // The cast assumes the active fragment is a SafeBrowser; any other fragment type throws
        // ClassCastException during construction.
        activeTab = (SafeBrowser)BaseTabManager.getInstance().getActiveTabFragment();
    }

    protected void updateTabUI() {
        activeTab.updateActionMenuState();
    }

    @Override
    protected void getLayout() {
        clearHistoryButton = (LinearLayout)mCustomMenuView.findViewById(R.id.menu_clear_history_tablet);
        searchButton = (LinearLayout)mCustomMenuView.findViewById(R.id.menu_search_tablet);
        passwordGenButton = (LinearLayout)mCustomMenuView
                .findViewById(R.id.menu_password_generator_mode_tablet);
        clearAllButton = (LinearLayout)mCustomMenuView.findViewById(R.id.menu_clear_all_tablet);
        settingsButton = (LinearLayout)mCustomMenuView.findViewById(R.id.menu_settings_tablet);
        printButton = (LinearLayout)mCustomMenuView.findViewById(R.id.menu_print_tablet);
    }

    @Override
    protected void initViewListeners() {
        // The dismiss hook can only be attached to a popup window that already exists when this
        // method runs. A popup created later gets none of the refresh, hide and undim steps below.
        if (mPopupWindow != null) {
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    updateTabUI();
                    hide();
                    removeDimBackground();
                }
            });
        }
        clearAllButton.setOnClickListener(this);
        clearHistoryButton.setOnClickListener(this);
        passwordGenButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        printButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rows are matched by identity against the views found in getLayout. A view that matches
        // none of them dispatches nothing but still reaches the refresh and hide at the end.
        if (v == settingsButton) {
            if (mActivity != null) {
                mActivity.onCustomMenuItemSelected(BaseHostActivity.MenuItems.ID_MENU_SETTINGS);
            }
        } else if (v == searchButton) {
            if (mActivity != null) {
                mActivity.onCustomMenuItemSelected(BaseHostActivity.MenuItems.ID_MENU_FIND_TEXT);
            }
        } else if (v == clearHistoryButton) {
            if (mActivity != null) {
                mActivity.onCustomMenuItemSelected(BaseHostActivity.MenuItems.ID_MENU_CLEAR_HISTORY);
            }
        } else if (v == clearAllButton) {
            if (mActivity != null) {
                mActivity.onCustomMenuItemSelected(BaseHostActivity.MenuItems.ID_MENU_CLEAR_ALL);
            }
        } else if (v == passwordGenButton) {
            if (mActivity != null) {
                mActivity
                        .onCustomMenuItemSelected(BaseHostActivity.MenuItems.ID_MENU_PASSWORD_GEN);
            }
        } else if (v == printButton) {
            if (mActivity != null) {
                mActivity
                        .onCustomMenuItemSelected(BaseHostActivity.MenuItems.ID_MENU_PRINT_WEBVIEW);
            }
        }
        // These two calls run for every click, even when mActivity is null and no item was
        // dispatched.
        updateTabUI();
        hide();
    }

    public void removeDimBackground() {
        if (mActivity != null) {
            activeTab.hideDimBackground();
        }
    }

    /**
     * Puts the overlay on the captured tab. removeDimBackground takes it off again and is called
     * from the dismiss listener.
     */
    @Override
    public void dimBackground() {
        if (mActivity != null) {
            activeTab.showDimBackground();
        }
    }
}
