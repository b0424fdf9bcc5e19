/*
 * Popup menu whose content view is inflated once in the constructor and reused. showCustomMenu
 * hides any earlier popup, picks an anchor view, creates the PopupWindow on first use, then binds
 * the views with getLayout before initViewListeners, which dereferences them. After that it shows
 * the popup at the bottom of the window. Popup, content view, activity and showing state are
 * inherited fields shared with BaseMenu. dimBackground and setMagicButtonVisibility are empty
 * here; subclasses may override them.
 */
package com.lanretro.mobile.safebrowser.ui;

import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanretro.mobile.browser.R;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;

import io.sentry.android.core.SentryLogcatAdapter;

public class MagicButtonMenu extends BaseMenu 
							implements View.OnClickListener {
	
	
	protected LinearLayout mMenuCloseVault;
	protected LinearLayout mMenuSignout;
	protected LinearLayout mMenuBrowser;
	protected LinearLayout mMenuMyVault;
	protected LinearLayout mMenuSetting;
	protected LinearLayout mMenuDumpHeap;
	protected LinearLayout mMenuHelp;
	protected ImageButton  btnMagic;
	
	protected LinearLayout mMenuCloseVaultSelector;
	protected LinearLayout mMenuBrowserSelector;
	protected LinearLayout mMenuMyVaultSelector;
	protected LinearLayout mMenuSettingSelector;
	protected LinearLayout mMenuHelpSelector;
	protected  TextView txtTabCnt;
    
    private LayoutInflater inflater;
	
	public MagicButtonMenu(BaseHostActivity mActivity, LayoutInflater inflater) {
		this.mActivity = mActivity;
		this.inflater = inflater;
		this.mCustomMenuView = inflater.inflate(R.layout.magic_menu, null);
	}
	
	public void showCustomMenu(View view) {
	    hide();
		// With no anchor, the view of the active tab fragment is used, which must be a
		// BaseBrowser. A given anchor must be an ImageButton, because it is cast and stored as the
		// action button.
		if (view == null) {
			Log.d("NSB", "Attach view to the default base activity view");
			
			view = ((BaseBrowser) BaseTabManager.getInstance()
					.getActiveTabFragment())
					.getView();
		}
		else{
			mActionMenuButton = (ImageButton)view;
		}
		
		// The window is created once and reused, so the content view is attached to a single
		// PopupWindow.
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(mCustomMenuView,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					true /* focusable */);
		}
		
		BitmapDrawable bmpD = new BitmapDrawable(mActivity.getResources());
		mPopupWindow.setFocusable(true);
		// An empty BitmapDrawable gives the focusable popup a non-null background, which
		// PopupWindow uses to dismiss on outside touches and Back.
		mPopupWindow.setBackgroundDrawable(bmpD);
		mPopupWindow.setAnimationStyle(R.style.Animations_PopDownMenu_MoveFromBottom);
		
		getLayout();
	    initViewListeners();

	    Log.d("NSB", "Attach view below the button for which its passed");
		try {
		    mPopupWindow.showAtLocation(view,
				Gravity.BOTTOM, 0, 0);
		} catch (Exception e) {
			// A failure to show is only logged through the Sentry logcat adapter.
			SentryLogcatAdapter.e("NSB", "Error : " + e.getMessage());
		}
		mIsShowing=true;
	}
	
	@Override
	protected void getLayout() {

		mMenuCloseVault = (LinearLayout)mCustomMenuView.findViewById(R.id.menu_close_vault);
		mMenuSignout = (LinearLayout)mCustomMenuView.findViewById(R.id.menu_close_vault_signout);
		mMenuBrowser = (LinearLayout)mCustomMenuView.findViewById(R.id.menu_browser);
		mMenuMyVault = (LinearLayout)mCustomMenuView.findViewById(R.id.menu_myvault);
		mMenuSetting = (LinearLayout)mCustomMenuView.findViewById(R.id.menu_settings);
		mMenuDumpHeap = (LinearLayout)mCustomMenuView.findViewById(R.id.menu_dump_heap);
		btnMagic = (ImageButton) mCustomMenuView.findViewById(R.id.magic_button_glow);
		txtTabCnt	= (TextView)  mCustomMenuView.findViewById(R.id.menu_browser_text_count);
		mMenuHelp = (LinearLayout)mCustomMenuView.findViewById(R.id.menu_help);
		
		mMenuSettingSelector = (LinearLayout)mCustomMenuView.findViewById(R.id.menu_settings_select_line);
		mMenuCloseVaultSelector = (LinearLayout)mCustomMenuView.findViewById(R.id.menu_close_vault_select_line);
		mMenuBrowserSelector = (LinearLayout)mCustomMenuView.findViewById(R.id.menu_browser_select_line);
		mMenuMyVaultSelector = (LinearLayout)mCustomMenuView.findViewById(R.id.menu_myvault_select_line);
	}
	
	@Override
	protected void initViewListeners(){
		if(mPopupWindow!=null){
            // Dismissal by any route hides the menu and restores the magic button.
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                    hide();
                    setMagicButtonVisibility(View.VISIBLE);
                }
            });
        }
		
		mMenuCloseVault.setOnClickListener(this);
		mMenuHelp.setOnClickListener(this);
		mMenuBrowser.setOnClickListener(this);
		mMenuMyVault.setOnClickListener(this);
		mMenuSetting.setOnClickListener(this);
		mMenuSignout.setOnClickListener(this);
		mMenuDumpHeap.setOnClickListener(this);
		btnMagic.setOnClickListener(this);
        
		if (ConfigurationManager.getInstance().isDeviceTypeTablet())
        {
            btnMagic.setBackgroundResource(R.drawable.magic_menu_tablet_btn);
        }
        else
        {
            btnMagic.setBackgroundResource(R.drawable.magic_menu_btn);
        }
		
		// The count shows how many tabs BaseTabManager currently holds, refreshed on every show.
		txtTabCnt.setText(String.valueOf(BaseTabManager.getInstance().size()));
		updateMenuOptionState();
		setMenuFocus();
		
		// Measuring with UNSPECIFIED gives the row its natural height. Fixing the layout height to
		// that value keeps the row at that size.
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		mMenuMyVault.measure(widthMeasureSpec, heightMeasureSpec);
		int height = mMenuMyVault.getMeasuredHeight();
		ViewGroup.LayoutParams params = mMenuMyVault.getLayoutParams();
		params.height = height;
		mMenuMyVault.setLayoutParams(params);
	}
	
	@Override
	public void hide() {
		super.hide();
	}
	
	@Override
	protected void dimBackground(){
		
	}
	
	protected void setMagicButtonVisibility(int flag){
		
	}
	
	protected void updateMenuOptionState(){
		// The browser entry is shown pressed and made unclickable to mark it as the current
		// section, while the magic button stays enabled.
		mMenuBrowser.setClickable(false);
		mMenuBrowser.setPressed(true);
		
		btnMagic.setPressed(true);
		btnMagic.setEnabled(true);
	}

    /**
     * Each click closes the menu first. The settings, browser and close-vault branches run nothing
     * further, so every path ends by restoring the magic button.
     */
    @Override
    public void onClick(View v) {
        hide();    
        
        if(v == mMenuSetting || v == mMenuBrowser){
            //DO nothing     
        }
        else if (v == mMenuCloseVault) {
            // Nothing to do here
        } else{
            //Unknown command
        }
        setMagicButtonVisibility(View.VISIBLE);
    }

}
