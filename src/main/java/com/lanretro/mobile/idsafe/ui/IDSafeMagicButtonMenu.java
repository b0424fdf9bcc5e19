/*
 * Customizes the shared magic button menu for the vault app. It turns menu taps into item
 * identifiers sent to the hosting activity, shows a heap-dump entry when the configuration reports
 * debug mode, and marks the entry for the view currently shown. The base class stores the host
 * activity, and it is cast to IDSafeBaseHostActivity at each use, so this menu only works inside
 * an activity of that type. Any tap hides the menu before the selection is forwarded.
 */
package com.lanretro.mobile.idsafe.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.lanretro.mobile.idsafe.R;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.idsc.shared.util.UiUtil;
import com.lanretro.mobile.safebrowser.ui.BaseHostActivity;
import com.lanretro.mobile.safebrowser.ui.MagicButtonMenu;

public class IDSafeMagicButtonMenu extends MagicButtonMenu {

    public IDSafeMagicButtonMenu(Activity activity, LayoutInflater inflater) {
        // The cast throws ClassCastException at construction if the given activity is not a
        // BaseHostActivity, so callers must pass one.
        super((BaseHostActivity) activity, inflater);
    }

    @Override
    public void getLayout() {
        // The base setup runs first. The debug check can only turn the heap-dump entry on;
        // otherwise it keeps whatever visibility the base gave it.
        super.getLayout();

        if (ConfigurationManager.getInstance().isDebugMode()) {
            mMenuDumpHeap.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Hiding first closes the menu on every tap, including views that match no branch below. A
        // null activity only skips the forwarding, not the hide.
        hide();
        if (view == mMenuSetting) {
            if (mActivity != null) {
                ((IDSafeBaseHostActivity) mActivity)
                    .onMagicMenuItemSelected(BaseHostActivity.MagicMenuItems.ID_MAGIC_MENU_SETTINGS);
            }
        } else if (view == mMenuBrowser) {
            if (mActivity != null) {
                ((IDSafeBaseHostActivity) mActivity)
                    .onMagicMenuItemSelected(BaseHostActivity.MagicMenuItems.ID_MAGIC_MENU_BROWSER);
            }
        } else if (view == mMenuCloseVault) {
            if (mActivity != null) {
                ((IDSafeBaseHostActivity) mActivity)
                    .onMagicMenuItemSelected(BaseHostActivity.MagicMenuItems.ID_MAGIC_MENU_CLOSE_VAULT);
            }
        } else if (view == mMenuSignout) {
            if (mActivity != null) {
                ((IDSafeBaseHostActivity) mActivity)
                    .onMagicMenuItemSelected(BaseHostActivity.MagicMenuItems.ID_MAGIC_MENU_SIGN_OUT);
            }
        } else if (view == mMenuMyVault) {
            if (mActivity != null) {
                ((IDSafeBaseHostActivity) mActivity)
                    .onMagicMenuItemSelected(BaseHostActivity.MagicMenuItems.ID_MAGIC_MENU_MY_VAULT);
            }
        } else if (view == mMenuDumpHeap) {
            if (mActivity != null) {
                ((IDSafeBaseHostActivity) mActivity)
                    .onMagicMenuItemSelected(BaseHostActivity.MagicMenuItems.ID_MAGIC_MENU_DUMP_HEAP);
            }
        } else if (view == mMenuHelp) {
            if (mActivity != null) {
                ((IDSafeBaseHostActivity) mActivity)
                    .onMagicMenuItemSelected(BaseHostActivity.MagicMenuItems.ID_MAGIC_MENU_HELP);
            }
        } else if (view == btnMagic) {
              hide();
        }
    }

    /**
     * Delegates to the host activity's showMagicButton with the same View visibility constant.
     */
    @Override
    protected void setMagicButtonVisibility(int visibility) {
        ((IDSafeBaseHostActivity) mActivity).showMagicButton(visibility);
    }

    @Override
    protected void updateMenuOptionState() {
        // When the current slider view is one of the three handled here, its entry becomes
        // unclickable and gets the highlight color, the other two become clickable and their
        // selector backgrounds are cleared. In the settings view, for example, Settings is
        // disabled and highlighted while My Vault and Browser stay tappable. Any other view leaves
        // all entries as they were.
        if (SliderbarManager.getCurrentView() == SliderbarManager.VaultView.MY_VAULT) {
            mMenuMyVault.setClickable(false);
            mMenuSetting.setClickable(true);
            mMenuBrowser.setClickable(true);
            UiUtil.setBackground(mActivity, mMenuBrowserSelector, null);
            UiUtil.setBackground(mActivity, mMenuSettingSelector, null);
            mMenuMyVaultSelector.setBackgroundColor(mActivity.getResources().getColor(
                R.color.magic_menu_selector_color));
        } else if (SliderbarManager.getCurrentView() == SliderbarManager.VaultView.SETTINGS_VIEW) {
            mMenuMyVault.setClickable(true);
            mMenuSetting.setClickable(false);
            mMenuBrowser.setClickable(true);
            UiUtil.setBackground(mActivity, mMenuBrowserSelector, null);
            UiUtil.setBackground(mActivity, mMenuMyVaultSelector, null);
            mMenuSettingSelector.setBackgroundColor(mActivity.getResources().getColor(
                R.color.magic_menu_selector_color));
        } else if (SliderbarManager.getCurrentView() == SliderbarManager.VaultView.BROWSER) {
            mMenuMyVault.setClickable(true);
            mMenuSetting.setClickable(true);
            mMenuBrowser.setClickable(false);
            UiUtil.setBackground(mActivity, mMenuSettingSelector, null);
            UiUtil.setBackground(mActivity, mMenuMyVaultSelector, null);
            mMenuBrowserSelector.setBackgroundColor(mActivity.getResources().getColor(
                R.color.magic_menu_selector_color));
        }

        // The magic button may be absent, so it is only shown pressed and enabled when present.
        if (btnMagic != null) {
            btnMagic.setPressed(true);
            btnMagic.setEnabled(true);
        }
    }
}
