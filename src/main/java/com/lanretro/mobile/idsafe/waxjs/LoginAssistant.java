package com.lanretro.mobile.idsafe.waxjs;

import android.content.Intent;
import android.util.Log;

import com.lanretro.mobile.idsafe.ui.tablet.LoginsNotification;
import com.lanretro.mobile.idsafe.util.WaxUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for displaying an overlay window to select logins
 * and filling the selected items into the page
 */
public class LoginAssistant {

	private WaxManager wax;

	public LoginAssistant(WaxManager wax) {
		super();
		this.wax = wax;
	}

	/**
	 * Display login assistant
	 *
	 * @param loginItemList
	 * @param webPageData
	 */
	public void displayLoginAssistant(List<IdscLoginItem> loginItemList,
			WebPageData webPageData) {
		Log.d("LoginAssistant", "enter displayLoginAssistant");

		// The activity sends its answer to onActivityResult with request code 45, so the receiving
		// code must check that same number.
		Intent intent = new Intent(wax.getBrowserInstance().getActivity(),
				LoginsNotification.class);
		// The cast needs an ArrayList, since Intent extras need a Serializable list; any other
		// List type throws ClassCastException.
		intent.putExtra("MATCHED_AUTOFILL_LOGIN_ITEMS",
				(ArrayList<IdscLoginItem>) loginItemList);
		intent.putExtra("WEBPAGE_TITLE",
				webPageData != null ? webPageData.getPageTitle() : "");
		wax.getBrowserInstance()
				.getActivity()
				.startActivityForResult(intent,
						45);
	}

	/**
	 * Send an action signal to populate card details into the page
	 *
	 * @param selectedCardItem
	 */
	public void fillSelectedCreditCardItem(IdscCreditCardItem selectedCardItem) {
		IdscActionResult actionResult = new IdscActionResult();
		actionResult.setIdscCreditCardItem(selectedCardItem);
		String actionResultJsonString = WaxUtil.convertToJson(actionResult);
		// The JSON is wrapped in a JavaScript template literal inside a javascript: URL, so it is
		// escaped first.
		wax.executeJavascript(WaxManager.PUBLIC_INSTANCE_PREFIX
				+ wax.getPublicInterfaceToken()
				+ ".fillUserSelectedCreditCard(`" + escapeForTemplateLiteral(actionResultJsonString)
				+ "`)");
	}

	/**
	 * Send an action signal to populate login details into the page
	 *
	 * @param selectedLoginItem
	 */
	public void fillSelectedLoginItem(IdscLoginItem selectedLoginItem) {
		IdscActionResult actionResult = new IdscActionResult();
		actionResult.setIdscLoginItem(selectedLoginItem);
		actionResult.setAutoSubmitLogin(false);
		actionResult.setResultType("SUCCESS");
		String actionResultJsonString = WaxUtil.convertToJson(actionResult);
		wax.executeJavascript(WaxManager.PUBLIC_INSTANCE_PREFIX
				+ wax.getPublicInterfaceToken()
				+ ".fillUserSelectedLogin(`" + escapeForTemplateLiteral(actionResultJsonString) + "`)");
	}

	/** Escapes JSON for a JavaScript template literal inside a javascript: URL, which is percent-decoded. */
	static String escapeForTemplateLiteral(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("\\", "\\\\").replace("`", "\\`").replace("${", "\\${").replace("%", "\\u0025");
	}

}
