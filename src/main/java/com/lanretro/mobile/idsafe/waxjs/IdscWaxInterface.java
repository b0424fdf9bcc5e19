/*
 * Bridges page script and vault. Methods marked @JavascriptInterface are called from the page and
 * check the security token with WaxManager. Most also confirm the vault is open and that the
 * posted page URL matches the WebView, then read or write records through the singleton
 * VaultManager and return results through WaxManager. Logins, identities and wallet cards are read
 * by row position or GUID with numeric column selectors, and the cache is refreshed first when it
 * is stale. Saved logins are matched to a URL in four tiers, most specific first. Dialog state
 * lives in two boolean flags and a static card dialog that CreditCardItemClickListener shares, and
 * fill outcomes are reported through PingTask in the background.
 */
package com.lanretro.mobile.idsafe.waxjs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.lanretro.helper.VaultsLoader;
import com.lanretro.idsc.IdscPreference;
import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.mobile.idsafe.R;
import com.lanretro.mobile.idsafe.ping.PingImplement;
import com.lanretro.mobile.idsafe.util.AsyncHandler;
import com.lanretro.mobile.idsafe.util.DataHolder;
import com.lanretro.mobile.idsafe.util.WaxUtil;
import com.lanretro.mobile.idsc.shared.config.ConfigurationManager;
import com.lanretro.mobile.idsc.shared.util.Utils;
import com.lanretro.vault.VaultManager;

import io.card.payment.CardType;
import io.sentry.android.core.SentryLogcatAdapter;

import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

// Java class which contains methods invoked by the Javascript code of the WAX extension.
public class IdscWaxInterface {

    public static final String TAG = "IdscWaxInterface";

    /**
     * Tiers passed to WaxUtil.loginUrlMatches. The URL lookups test them in declaration order and
     * file each login under the first tier that accepts it, so earlier constants rank higher in
     * results.
     */
    public enum MatchType {
        EXACT_MATCH,
        HOSTNAME_AND_PATH_MATCH,
        HOSTNAME_MATCH,
        DOMAIN_MATCH
    }

    // Dialog for selecting from multiple credit cards
    public static Dialog dialogSelectCreditCard;
    
    // to keep track of whether login and payment dialog are showing
    boolean loginDialogShowing = false;
    /**
     * Package-visible because CreditCardItemClickListener clears it after a selection; getCardInfo
     * skips building a new dialog while it is true.
     */
    boolean creditCardDialogShowing = false;

    // WaxManager object which is responsible for request processing.
    private WaxManager waxManager;
    /**
     * Taken from VaultManager's singleton in both constructors; every vault read and write in this
     * class goes through it.
     */
    private VaultManager vaultManager;

    private int retryCount = 0;
    private int pendingRetries = 0;

    /* Constructor taking WaxManager object as a reference of parent to fulfill JS API
     * callback requirements.
     */
    public IdscWaxInterface(WaxManager idWaxManager) {
        this.waxManager = idWaxManager;
        vaultManager = VaultManager.Companion.getInstance();
    }

    public IdscWaxInterface() {
        this.waxManager = waxManager;
        vaultManager = VaultManager.Companion.getInstance();
    }

    /**
     * Static accessors let same-package helpers such as CreditCardItemClickListener reach the
     * managers of a given instance.
     */
    static VaultManager getVaultManager(IdscWaxInterface idWax) {
        return idWax.vaultManager;
    }

    static WaxManager getWaxManager(IdscWaxInterface idWax) {
        return idWax.waxManager;
    }

    /**
     * Stores a validated card in the wallet. Every field is wrapped in a SecureString and the note
     * is always empty. The result is reported by a toast plus a success or failure ping carrying
     * the current page URL. An exception from the vault call lands in the catch, which builds the
     * failure toast instead, and the toast is shown after the try/catch either way.
     */
    private void addCreditCardItem(IdscCreditCardItem creditCardItem) {
        Context context = null;
        Toast toast;

        try {
            // The browser's activity serves as the Context for the resource strings, the toast and
            // the ping.
            FragmentActivity activity = waxManager.getBrowserInstance().getActivity();
            context = activity;
            SecureString cardTitle = new SecureString(creditCardItem.getCardTitle());
            SecureString cardType = new SecureString(creditCardItem.getCardType());
            SecureString creditCardNo = new SecureString(creditCardItem.getCardNo());
            SecureString cardName = new SecureString(creditCardItem.getCardName());
            SecureString cardNote = new SecureString("");
            SecureString cardExpiryMonth = new SecureString(creditCardItem.getCardExpiryMonth());
            SecureString cardExpiryYear = new SecureString(creditCardItem.getCardExpiryYear());
            SecureString cardCvn = new SecureString(creditCardItem.getCardCvv());
            SecureString cardPin = new SecureString(creditCardItem.getCardPIN());
            Boolean requireVaultPassword = false;
            Boolean shouldSync = false;
            Double lastModifiedTsForCid = null;
            Long idInDB = null;
            // requireVaultPassword is always false here, so cards saved from a page are stored
            // without the vault-password requirement.
            vaultManager.addCreditCard(cardTitle, cardType, creditCardNo, cardName, null, cardExpiryMonth, cardExpiryYear, cardNote, cardCvn, cardPin, null, false, requireVaultPassword);
            // display saved success toast
            String toastText = context.getResources().getString(R.string.credit_card_saved_success);
            toast = Toast.makeText(context, toastText,Toast.LENGTH_SHORT);
            String currentUrl = waxManager.getBrowserInstance().getCurrentUrl();
            PingImplement.getInstance().waxFillCCSaveSuccessCount(context, currentUrl);
        }  catch(Exception ex) {
            SentryLogcatAdapter.e(TAG, "Error updating password", ex);
            // display saved failure toast
            String toastText = context.getResources().getString(R.string.credit_card_saved_failure);
            toast = Toast.makeText(context, toastText,Toast.LENGTH_SHORT);
            String currentUrl = waxManager.getBrowserInstance().getCurrentUrl();
            PingImplement.getInstance().waxFillCCSaveFailureCount(context, currentUrl);
        }
        toast.show();
    }


    /**
     * Saves a new login with autofill and auto-submit on and no vault-password requirement. A null
     * username or password is passed on as null instead of being wrapped. The boolean from the
     * vault call picks the toast, and only a true result also counts the capture through
     * sumUpNewLoginCaptured. An exception shows the failure toast.
     */
    private void addLogin(IdscLoginItem loginItem) {
        FragmentActivity activity = null;
        try {
            activity = waxManager.getBrowserInstance().getActivity();
            SecureString itemName = new SecureString(loginItem.getItemName());
            SecureString url = new SecureString(loginItem.getUrl());
            SecureString username;
            if (loginItem.getUserName() == null) {
                username = null;
            } else {
                username = new SecureString(loginItem.getUserName());
            }
            SecureString password;
            if (loginItem.getPassword() == null) {
                password = null;
            } else {
                password = new SecureString(loginItem.getPassword());
            }
            Boolean requireVaultPassword = false;
            Boolean autoFill = true;
            Boolean autoSubmit = true;
            Boolean shouldSync = false;
            Double lastModifiedTsForCid = null;
            Long idInDB = null;

            boolean operationSuccess = vaultManager.addLogin(itemName, url, username, password, false, autoFill, autoSubmit, requireVaultPassword, null, null);
            Toast toast;
            if (operationSuccess) {
                PingImplement.getInstance().sumUpNewLoginCaptured(activity);
                toast = Toast.makeText(activity, activity.getResources().getString(R.string.login_saved_success), Toast.LENGTH_SHORT);
            } else {
                toast = Toast.makeText(activity, activity.getResources().getString(R.string.login_saved_failure), Toast.LENGTH_SHORT);
            }
            toast.show();
        }catch (Exception ex) {
            SentryLogcatAdapter.e(TAG, "Exception while adding new login", ex);
            Toast toast = Toast.makeText(activity, activity.getResources().getString(R.string.login_saved_failure), Toast.LENGTH_SHORT);
            toast.show();
        }
    }
    
    // Dialog handler class
    private class LoginDialogListener implements DialogInterface.OnClickListener {
    	private IdscLoginItem loginItem;
    	private DIALOG_TYPE diag;
    	
    	/**
    	 * Carries both the item and the prompt type, so one listener class serves both the
    	 * save-new-login prompt and the update-password prompt.
    	 */
    	LoginDialogListener(IdscLoginItem loginItem, DIALOG_TYPE diag) {
    		this.loginItem = loginItem;
    		this.diag = diag;
    	}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the positive button writes to the vault: a new-login prompt calls addLogin and
			// a password-change prompt calls updateLogin. The negative button just closes.
			if (which == AlertDialog.BUTTON_POSITIVE) {
				if (diag == DIALOG_TYPE.TYPE_NEW_LOGIN) {
					addLogin(loginItem);
				} else if (diag == DIALOG_TYPE.TYPE_PASSWORD_CHANGE) {
					updateLogin(loginItem);
				}
			}
			// Cleared for any button, so saveLogin can show a later password prompt.
			loginDialogShowing = false;
		}
    }
   
    /**
     * Selects which vault write LoginDialogListener performs on the positive button.
     */
    protected enum DIALOG_TYPE {
		TYPE_NEW_LOGIN,
		TYPE_PASSWORD_CHANGE
    }

	/**
	 * Reports a fill outcome off the main thread. The constructor's action string picks the
	 * PingImplement counter, matched exactly and case-sensitively, and an unrecognised action does
	 * nothing. A new instance is needed for every report, because an AsyncTask executes only once.
	 * Exceptions are logged and swallowed, so a reporting failure never reaches the page call.
	 */
	class PingTask extends AsyncTask<String, Void, Void> {
    	private String action;
    	public PingTask(String action) {
    		this.action = action;
    	}
		@Override
		protected Void doInBackground(String... params) {
			try {
				if (action.equals("loginSuccess")) {
					PingImplement.getInstance().updateWaxLoginFillSuccessUrls(waxManager.getBrowserInstance().getActivity());
				} else if (action.equals("loginFailure")) {
					PingImplement.getInstance().updateWaxLoginFillFailureUrls(waxManager.getBrowserInstance().getActivity());
				} else if (action.equals("addressSuccess")) {
					PingImplement.getInstance().updateWaxAddressFillSuccessUrls(waxManager.getBrowserInstance().getActivity());
				} else if (action.equals("addressFailure")) {
					PingImplement.getInstance().updateWaxAddressFillFailedUrls(waxManager.getBrowserInstance().getActivity());
				} else if (action.equals("creditCardSuccess")) {
					PingImplement.getInstance().waxFillCCSuccessCount(waxManager.getBrowserInstance().getActivity());
				} else if (action.equals("creditCardFailure")) {
					PingImplement.getInstance().waxFillCCFailureCount(waxManager.getBrowserInstance().getActivity());
				}
			} catch (Exception e) {
				SentryLogcatAdapter.e(TAG, "PingTask.doInBackground - Exception when trying to attach wax ping", e);
			}
			return null;
		}
    }

    /**
     * Fills a login chosen ahead of time by GUID. The record is read on the calling thread, and
     * the pending GUID is cleared at once so the next getSavedLogins call falls through to normal
     * matching. Only the fill itself is posted to the main thread, where WaxManager is checked for
     * null before use.
     */
    private void fillLoginBasedOnGuid(final String mAutoSubmitLoginGuid) {
        final IdscLoginItem loginItem = getDecryptedLoginItem(mAutoSubmitLoginGuid);
    	waxManager.setAutoSubmitLoginGuid("");
    	AsyncHandler.postInMainThread(new Runnable() {			
    		@Override
    		public void run() {
    			if (waxManager != null) {
    				waxManager.fillSelectedLoginItem(loginItem);
    			}
    		}
    	});
		
	}

	// JS Callback methods. These are the methods which are called by the
    // browser Javascript on the client-side.
   
    /**
	 * This method will return all the identities available in the database.
	 * 
	 * @return
	 */
	private List<IdscIdentity> getAllIdentityNames() {
		// Builds light summaries: only name, GUID, first, middle and last name and email are read.
		// Each summary keeps its row index as position, the same index getIdentityByPosition
		// takes.
		int numIdentityItems = vaultManager.getIdentitiesNum();
		List<IdscIdentity> identityList = new ArrayList<IdscIdentity>(numIdentityItems);
		for (int idx = 0; idx < numIdentityItems; idx++) {
			IdscIdentity identity = new IdscIdentity();
			identity.setPosition(idx);
			identity.setIdentityName(vaultManager.getVaultDataByPos(idx,
					1, VaultsLoader.VaultDataType.ADDRESSES));
			identity.setGuid(vaultManager.getVaultDataByPos(idx,
					16, VaultsLoader.VaultDataType.ADDRESSES));
			identity.setFirstName(vaultManager.getVaultDataByPos(idx,
					4, VaultsLoader.VaultDataType.ADDRESSES));
			identity.setMiddleName(vaultManager.getVaultDataByPos(idx,
					5, VaultsLoader.VaultDataType.ADDRESSES));
			identity.setLastName(vaultManager.getVaultDataByPos(idx,
					6, VaultsLoader.VaultDataType.ADDRESSES));
			identity.setEmailAddress(vaultManager.getVaultDataByPos(idx,
					12, VaultsLoader.VaultDataType.ADDRESSES));
			identityList.add(identity);
		} // for
		return identityList;
	}
	
	/**
	 * This method will return the selected IdscLoginItem to WAX.
	 * @param pos : position of the database row
	 */
	private IdscLoginItem getDecryptedLoginItem(int pos) {
			
		// Assembles one login from the cached row at pos, refreshing the cache first if it is
		// stale, so the position refers to current data.
		IdscLoginItem loginItem = new IdscLoginItem();

		if (!vaultManager.isCacheValid()) {
			vaultManager.refreshCache();
		}

		loginItem.setGuid(vaultManager.getVaultDataByPos(pos, 6, VaultsLoader.VaultDataType.LOGINS));
		loginItem.setItemName(vaultManager.getVaultDataByPos(pos, 1, VaultsLoader.VaultDataType.LOGINS));
		loginItem.setUrl(vaultManager.getVaultDataByPos(pos, 2, VaultsLoader.VaultDataType.LOGINS));
		String value = vaultManager.getVaultDataByPos(pos, 3, VaultsLoader.VaultDataType.LOGINS);
		// The username is trimmed and null stays null; saveLogin relies on this when it compares
		// usernames.
		loginItem.setUserName(value==null? null : value.trim());
		loginItem.setPassword(vaultManager.getVaultDataByPos(pos, 4, VaultsLoader.VaultDataType.LOGINS));
		loginItem.setFaviconUrl(vaultManager.getVaultDataByPos(pos, 5, VaultsLoader.VaultDataType.LOGINS));

		String autoSubmit = vaultManager.getVaultDataByPos(pos, 10, VaultsLoader.VaultDataType.LOGINS);
		// Boolean.valueOf gives true only for a case-insensitive "true", so a null or any other
		// stored text makes the flag false; the same holds for the two flags below.
		loginItem.setAutoSubmit(Boolean.valueOf(autoSubmit));
		
		String autoFill = vaultManager.getVaultDataByPos(pos, 9, VaultsLoader.VaultDataType.LOGINS);
		loginItem.setAutofill(Boolean.valueOf(autoFill));

		String requireVaultPassword = vaultManager.getVaultDataByPos(pos, 11, VaultsLoader.VaultDataType.LOGINS);
		loginItem.setRequireVaultPassword(Boolean.valueOf(requireVaultPassword));

		// WaxUtil.getDomainUrl reads the URL set above, so this line has to stay after setUrl.
		loginItem.setBaseDomain(WaxUtil.getDomainUrl(loginItem.getUrl()));
		
		return loginItem;
	}

	/**
	 * This method will return the selected IdscLoginItem to WAX.
	 * @param guid : GUID of the database row
	 * @return
	 */
	private IdscLoginItem getDecryptedLoginItem(String guid) {
			
		// Same assembly keyed by GUID instead of position. Unlike the positional version, the
		// username is not trimmed, and the GUID is copied from the argument rather than read back.
		IdscLoginItem loginItem = new IdscLoginItem();
		
		if (!vaultManager.isCacheValid()) {
			vaultManager.refreshCache();
		}

		loginItem.setGuid(guid);
		loginItem.setItemName(vaultManager.getVaultDataByGuid(guid, 1, VaultsLoader.VaultDataType.LOGINS));
		loginItem.setUrl(vaultManager.getVaultDataByGuid(guid, 2, VaultsLoader.VaultDataType.LOGINS));
		loginItem.setUserName(vaultManager.getVaultDataByGuid(guid, 3, VaultsLoader.VaultDataType.LOGINS));
		loginItem.setPassword(vaultManager.getVaultDataByGuid(guid, 4, VaultsLoader.VaultDataType.LOGINS));
		loginItem.setFaviconUrl(vaultManager.getVaultDataByGuid(guid, 5, VaultsLoader.VaultDataType.LOGINS));

		String autoSubmit = vaultManager.getVaultDataByGuid(guid, 10, VaultsLoader.VaultDataType.LOGINS);
		loginItem.setAutoSubmit(Boolean.valueOf(autoSubmit));
		
		String autoFill = vaultManager.getVaultDataByGuid(guid, 9, VaultsLoader.VaultDataType.LOGINS);
		loginItem.setAutofill(Boolean.valueOf(autoFill));

		String requireVaultPassword = vaultManager.getVaultDataByGuid(guid, 11, VaultsLoader.VaultDataType.LOGINS);
		loginItem.setRequireVaultPassword(Boolean.valueOf(requireVaultPassword));
		
		loginItem.setBaseDomain(WaxUtil.getDomainUrl(loginItem.getUrl()));
		
		return loginItem;
	}

	public List<IdscIdentity> getAvailableIdentities() {
		// Picks the level of detail by count. None gives an empty list, and exactly one gives the
		// full record from getIdentityByPosition(0). Two or more give the summaries from
		// getAllIdentityNames, which leave addresses, phones and birthday unset. Example: with 3
		// stored identities the result holds 3 summaries with positions 0 to 2.
		int numIdentityItems = vaultManager.getIdentitiesNum();
		List<IdscIdentity> identityList = new ArrayList<IdscIdentity>(numIdentityItems);
		
		switch(numIdentityItems) {
			case 0:
				break;
			case 1:
				identityList.add(getIdentityByPosition(0));
				break;
			default:
				identityList = getAllIdentityNames();
		}
		return identityList;
	}
	
	@JavascriptInterface
	public void getCardInfo(String securityToken) {

		Log.d(TAG, "validating security token");
		// With a valid token and no picker already up, a new non-cancelable dialog is built into
		// the static field. It lists each stored card as its column-9 value, a dash and the last
		// four characters of its column-2 value, e.g. "Visa Card - 1111" for 4111111111111111.
		// Choosing a row is handled by CreditCardItemClickListener, which fills the page and
		// dismisses the dialog.
		if ((securityToken != null) && waxManager.isTokenValid(securityToken)) {
			
			final FragmentActivity activity = waxManager.getBrowserInstance().getActivity();
			if (!creditCardDialogShowing) {
				// One item per dialog; the click listener overwrites its fields with the chosen
				// card before filling.
				final IdscCreditCardItem creditCardItem = new IdscCreditCardItem();
				// The static field is replaced on each build, so the click listener and the cancel
				// button always dismiss the newest dialog.
				dialogSelectCreditCard = new Dialog(activity);

				dialogSelectCreditCard.requestWindowFeature(Window.FEATURE_LEFT_ICON);
				dialogSelectCreditCard.setContentView(R.layout.credit_card_select_dialog);
				dialogSelectCreditCard.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.app_icon);
				dialogSelectCreditCard.setTitle(R.string.select_credit_card_header);
				// Not cancelable, so the dialog closes only through the cancel button or a
				// selection, and both of those also clear creditCardDialogShowing.
				dialogSelectCreditCard.setCancelable(false);
				
				
				ListView lv = (ListView) dialogSelectCreditCard.findViewById(R.id.list);  
				Button cancel = (Button) dialogSelectCreditCard.findViewById(R.id.cancel_select_credit_card);
				
	
					int numWalletCreditCardItems = vaultManager.getWalletCreditCardNum();
					
					final String ccElement[] = new String[numWalletCreditCardItems];
					
					for(int i=0;i<numWalletCreditCardItems;i++) {
						String cardName = vaultManager.getVaultDataByPos(i, 9, VaultsLoader.VaultDataType.WALLET_CREDIT_CARD);
						String cardNumber = vaultManager.getVaultDataByPos(i, 2, VaultsLoader.VaultDataType.WALLET_CREDIT_CARD);
						
						// substring keeps the last four characters of the stored number; a number
						// shorter than four characters makes it throw, and this method has no
						// catch.
						ccElement[i] = cardName+" - "+cardNumber.substring(cardNumber.length()-4);
					}
					
					ArrayAdapter adapter = new ArrayAdapter(activity, android.R.layout.simple_list_item_1, android.R.id.text1, ccElement);
					lv.setAdapter(adapter);
					
					// With two or more rows the list is given the taller fixed height
					// cc_fill_select_dialog_height, so several rows stay visible.
					if (numWalletCreditCardItems >= 2) {
						lv.getLayoutParams().height = activity.getResources().getDimensionPixelSize(R.dimen.cc_fill_select_dialog_height); // for getting more than two rows in list view 
					}
				
			// Show the dialog only when the vault is open and there are credit cards to choose from
			if ((vaultManager.isVaultOpen())&&(!creditCardDialogShowing)&&(numWalletCreditCardItems > 0)) {
						
				dialogSelectCreditCard.show();
				creditCardDialogShowing = true;
			}
				
			// The position passed to CreditCardItemClickListener equals the vault position because
			// ccElement was filled in vault order.
			lv.setOnItemClickListener(new CreditCardItemClickListener(this, creditCardItem, activity));
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cancel only dismisses, clears the flag and counts the cancellation; nothing
					// is filled.
					dialogSelectCreditCard.dismiss();
					creditCardDialogShowing = false;
					PingImplement.getInstance().waxFillCCMultiCancelCount(activity);
				}
			});

		}
			// Runs for every call with a valid token, whether or not a dialog was built or shown
			// in this call.
			PingImplement.getInstance().waxFillCCMultiDispCount(activity);
			
		} else {
			Log.d(TAG, "invalid security token-"+securityToken);
		}
		
		
	}

	/* 
	 * This method is responsible for returning the login items matching any of the given app URLs.
	 */
	public List<IdscLoginItem> getLoginItemsForApps(List<String> appUrls) {
		// Delegates to the list overload, which matches by java.net.URI parts instead of
		// WaxUtil.loginUrlMatches.
		return getLoginItemsForUrl(appUrls);
	}

	/**
	 * This method is responsible for returning the Identity object corresponding to the given position argument.
	 * 
	 * @param position : position of the database row.
	 * @return
	 */
	public IdscIdentity getIdentityByPosition(int position) {
		
		// Loads every field of the identity at position. Gender text "true" maps to male and
		// "false" to female; anything else, or null, gives an empty string. Birthday day and month
		// are set only when they are non-blank and positive, and the year is passed on as the
		// stored string. A parse failure, e.g. a day of "x", throws NumberFormatException into the
		// catch. The catch logs it and leaves the later fields unset, but the partly filled
		// identity is still returned.
		IdscIdentity idscIdentity = new IdscIdentity();
		Birthday birthday = new Birthday();
		
		try {
			idscIdentity.setIdentityName(vaultManager.getVaultDataByPos(position, 1, VaultsLoader.VaultDataType.ADDRESSES));
			
			idscIdentity.setGuid(vaultManager.getVaultDataByPos(position, 16, VaultsLoader.VaultDataType.ADDRESSES));
			idscIdentity.setFirstName(vaultManager.getVaultDataByPos(position, 4, VaultsLoader.VaultDataType.ADDRESSES));
			idscIdentity.setMiddleName(vaultManager.getVaultDataByPos(position, 5, VaultsLoader.VaultDataType.ADDRESSES));
			idscIdentity.setLastName(vaultManager.getVaultDataByPos(position, 6, VaultsLoader.VaultDataType.ADDRESSES));
			idscIdentity.setAddressLine1(vaultManager.getVaultDataByPos(position, 17, VaultsLoader.VaultDataType.ADDRESSES));
			idscIdentity.setAddressLine2(vaultManager.getVaultDataByPos(position, 18, VaultsLoader.VaultDataType.ADDRESSES));
			idscIdentity.setAddressLine3(vaultManager.getVaultDataByPos(position, 41, VaultsLoader.VaultDataType.ADDRESSES));
			idscIdentity.setCity(vaultManager.getVaultDataByPos(position, 19, VaultsLoader.VaultDataType.ADDRESSES));
			idscIdentity.setState(vaultManager.getVaultDataByPos(position, 20, VaultsLoader.VaultDataType.ADDRESSES));
			idscIdentity.setCountryCode(vaultManager.getVaultDataByPos(position, 2, VaultsLoader.VaultDataType.ADDRESSES));
			idscIdentity.setEmailAddress(vaultManager.getVaultDataByPos(position, 12, VaultsLoader.VaultDataType.ADDRESSES));
			idscIdentity.setPhoneHome(vaultManager.getVaultDataByPos(position, 14, VaultsLoader.VaultDataType.ADDRESSES));
			idscIdentity.setPhoneMobile(vaultManager.getVaultDataByPos(position, 15, VaultsLoader.VaultDataType.ADDRESSES));
			idscIdentity.setPhoneWork(vaultManager.getVaultDataByPos(position, 13, VaultsLoader.VaultDataType.ADDRESSES));
			idscIdentity.setZipCode(vaultManager.getVaultDataByPos(position, 21, VaultsLoader.VaultDataType.ADDRESSES));
			idscIdentity.setTitle(vaultManager.getVaultDataByPos(position, 3, VaultsLoader.VaultDataType.ADDRESSES));
			
			String gender = vaultManager.getVaultDataByPos(position, 10, VaultsLoader.VaultDataType.ADDRESSES);
			if (gender == null) {
				idscIdentity.setGender("");
			} else if (gender.equals("true")) {
				idscIdentity.setGender("male");
			} else if (gender.equals("false")) {
				idscIdentity.setGender("female");
			} else {
				idscIdentity.setGender("");
			}
			
			String day = vaultManager.getVaultDataByPos(position, 7, VaultsLoader.VaultDataType.ADDRESSES);
			if (day != null && !day.trim().equals("")) {
				int dd = Integer.parseInt(day);
				if (dd > 0) {
					birthday.setDay(dd);
				}
			}
			String month = vaultManager.getVaultDataByPos(position, 8, VaultsLoader.VaultDataType.ADDRESSES);
			if (month != null && !month.trim().equals("")) {
				int mm = Integer.parseInt(month);
				if (mm > 0) {
					birthday.setMonth(mm);
				}
			}
			String year = vaultManager.getVaultDataByPos(position, 9, VaultsLoader.VaultDataType.ADDRESSES);
			birthday.setYear(year);
			
		} catch(Exception ex) {
			SentryLogcatAdapter.e(TAG, "Exception while retrieving identities", ex);
		}
		
		// Attached after the try, so the identity always carries a Birthday object, even when
		// reading failed early.
		idscIdentity.setBirthday(birthday);
		return idscIdentity;
	}

	/* 
	 * This method is responsible for returning the login item fetched from the database
	 * identified by GUID
	 */
	public IdscLoginItem getLoginBasedOnGuid(String guid) {
	    /* Login items will be fetched from database and displayed to the user */
	    IdscLoginItem loginItem = getDecryptedLoginItem(guid);
		return loginItem;
	}

	// Selected credit card information is sent back to the WAX Client in order to update the HTML fields.
	
	public void fillSelectedCreditCardItem (IdscCreditCardItem creditCardItem) {
		
		// Called from FillCreditCardRunnable on the main thread after a card is chosen in the
		// picker.
		waxManager.fillSelectedCreditCardItem(creditCardItem);
		
   
	}

    @JavascriptInterface
    public void printToConsole(String msg) {
		// Routes page script log messages to logcat under the JSConsole tag; no token is checked.
		Log.d("JSConsole", msg);
	}

	//This method is responsible for getting the list of identity details and handles the visibility of the fill assistant.
    @JavascriptInterface
    public void getSavedIdentity(String webpageJson, String securityToken) {

        // Each gate returns silently: an invalid token, a locked vault, unparseable page JSON, or
        // a page URL that WaxManager rejects as not the WebView's. Past them, the cache is
        // refreshed if stale, identities are gathered by getAvailableIdentities, and WaxManager is
        // told whether any exist. On an inactive tab the fill assistant still gets its data, but
        // the pending flag is set instead of cleared.
        List<IdscIdentity> identityList = new ArrayList<IdscIdentity>();

        if ((securityToken != null) && waxManager.isTokenValid(securityToken)) {
			//check if login if OK
			if(!vaultManager.isVaultOpen()) {
			   return;
			}
	
			try {
				Log.d(TAG, "deserializing webpage data");
				Object object = WaxUtil.convertToObject(webpageJson, WebPageData.class);
				// A null result or an object of any other type ends the request.
				if(object == null || !(object instanceof WebPageData)) {
					Log.d(TAG, "invalid webpage data");
					return;
				}
				WebPageData webPage = (WebPageData) object;
				Log.d(TAG, "webpage data deserialized");
	
				// check that the webview's URL matches the URL value in the webpage data
				// do not continue if they do not match
				Log.d(TAG, "verifying the webview URL");
				if (!waxManager.verifyWebViewUrl(webPage.getPageUrl())) {
					Log.d(TAG, "mismatching URL in webpage data. exiting..");
					return;
				}

				if (!vaultManager.isCacheValid()) {
					vaultManager.refreshCache();
				}

				identityList = getAvailableIdentities();
				if (identityList.size() > 0) {
					waxManager.indicateIdentitiesAvailable(true);
					waxManager.displayFillAssistant(identityList, webPage);
					if (waxManager.isActiveTab()) {
						waxManager.setFillAssistantDisplayPending(false);
					} else {
						waxManager.setFillAssistantDisplayPending(true);
					}
				} else {
					waxManager.indicateIdentitiesAvailable(false);
	
				}
			}catch(Exception ex) {
	  		  SentryLogcatAdapter.e(TAG, "Exception while retrieving identities", ex);
			}
        }
    
    }

	//This method is responsible for calling exact match or domain match for getting list of login details.
	@JavascriptInterface
	public void getSavedLogins(String webpageJson, String securityToken) {

		// Handles the page asking for logins. It uses the same token, vault, JSON and URL gates as
		// getSavedIdentity, then tries three cases in order. A pending auto-submit GUID fills that
		// login and stops. A non-empty mLoginGuid in DataHolder is cleared and stops without any
		// assistant. Otherwise the logins matching the page URL are looked up, their availability
		// is reported, and the assistant is shown or marked pending for an inactive tab.
		List<IdscLoginItem> loginDataList = new ArrayList<IdscLoginItem>();

		Log.d(TAG, "request for saved logins for webpage");

		Log.d(TAG, "validating security token");
		if ((securityToken != null) && waxManager.isTokenValid(securityToken)) {
			Log.d(TAG, "security token valid");

			Log.d(TAG, "checking vault authentication");
			if(!vaultManager.isVaultOpen()) {
				Log.d(TAG, "vault authentication failed");
				return;
			}
			Log.d(TAG, "vault authentication success");

			try {
				Log.d(TAG, "deserializing webpage data");
				Object object = WaxUtil.convertToObject(webpageJson, WebPageData.class);
				if(object == null || !(object instanceof WebPageData)) {
					Log.d(TAG, "invalid webpage data");
					return;
				}
				WebPageData webPage = (WebPageData) object;
				Log.d(TAG, "webpage data deserialized");

				// check that the webview's URL matches the URL value in the webpage data
				// do not continue if they do not match
				Log.d(TAG, "verifying the webview URL");
				if (!waxManager.verifyWebViewUrl(webPage.getPageUrl())) {
					Log.d(TAG, "mismatching URL in webpage data. exiting..");
					
					// A mismatched page also drops any pending auto-submit GUID, so it is not
					// carried over to a later request.
					waxManager.setAutoSubmitLoginGuid("");
					return;
				}
				
				// check if auto submit login guid is there
				if (waxManager.getAutoSubmitLoginGuid() != null && !waxManager.getAutoSubmitLoginGuid().equals("")) {
					fillLoginBasedOnGuid(waxManager.getAutoSubmitLoginGuid());
					return;
				}

				// Check if Global References contains login Guid 
				String mLoginGuidValue = (String) DataHolder.getInstance().retrieve("mLoginGuid");
				
				if (mLoginGuidValue != null && !mLoginGuidValue.equals("")) {
					
					// Cleared before returning, so only this one request is skipped and the next
					// one reaches normal matching.
					DataHolder.getInstance().save("mLoginGuid", null);
					return;
				}

				// Results come back ordered exact, host-and-path, host, then domain match.
				loginDataList = getLoginItemsForUrl(webPage.getPageUrl());
				if (loginDataList.size() > 0) {
					waxManager.indicateLoginsAvailable(true);
					waxManager.displayLoginAssistant(loginDataList,webPage);
					if (waxManager.isActiveTab()) {
						waxManager.setLoginAssistantDisplayPending(false);
					} else {
						waxManager.setLoginAssistantDisplayPending(true);
					}
				} else {
					waxManager.indicateLoginsAvailable(false);
				}

			} catch(Exception ex) {
				SentryLogcatAdapter.e(TAG, "Exception while getting saved logins", ex);
			}
		} else {
			Log.d(TAG, "invalid security token-"+securityToken);
		}
    }
    
    @JavascriptInterface
    public void saveCreditCardToVault (String cCardItemjson, String webpageJsonStr, String read, String readCvvToken) {
		// Validates a card posted from a page form and saves it as a new wallet card titled
		// "Credit Card N". Invalid input ends with a toast. A duplicate number or unparseable JSON
		// ends silently. Any exception, such as a non-numeric month, is caught and logged. The
		// third argument, read, is the token that gets checked.
		if ((read != null) && waxManager.isTokenValid(read)) {
			 FragmentActivity activity = waxManager.getBrowserInstance().getActivity();
			 
	         try { 
	        
	        		IdscCreditCardItem creditCardItem = new IdscCreditCardItem();
	            	Object object = WaxUtil.convertToObject(cCardItemjson, IdscCreditCardItem.class);
	            	if(object == null || !(object instanceof IdscCreditCardItem)) {
	            		return;
	            	}
	            	creditCardItem = (IdscCreditCardItem) object;
	            	
                	// Spaces are stripped here and dashes below, so "4111 1111-1111 1111" becomes
                	// a 16-digit string; a null number throws here and is logged by the catch.
                	String number = creditCardItem.getCardNo().replaceAll(" ","");
                	String ccMonth = creditCardItem.getCardExpiryMonth();
                	String ccYear = creditCardItem.getCardExpiryYear();
                	String ccName = creditCardItem.getCardName();
                	String ccFullDate = creditCardItem.getCardtExpiryDate();
	            	
                	// Remove dashes from the credit card number
                	if (number != null && !number.equals("")) {
                		number = number.replaceAll("-","");
                	}
                	
                	// If the credit card month and year columns are not filled, 
                	// then, extract the date information from the day/year column
                	if ((ccMonth == null || ccMonth.equals("")) || (ccYear == null ||  ccYear.equals(""))){
						// since we don't have date of month and month values, let's see if we can get 
						// something out of ccFullDate
						if (!ccFullDate.equals("") ) {
							// The combined date is used only when month or year is missing.
							// "12/27" splits into "12" and "27", and "1227" without a slash gives
							// "12" and "27" by position.
							if (ccFullDate.contains("/")) {
								String[] date = ccFullDate.split("/");
								ccMonth = date[0];
								ccYear = date[1];
							} else {
								ccMonth = ccFullDate.substring(0, 2);			
								ccYear = ccFullDate.substring(2);
							}							 
						}
					}
                	
                	// Remove spaces from month and year fields
                	if (ccMonth != null && !ccMonth.equals("")) {
                		ccMonth = ccMonth.replaceAll("\\s+","");
                	}
                	
                	if (ccYear != null && !ccYear.equals("")) {
                		ccYear = ccYear.replaceAll("\\s+","");
                		// A two-digit year gets the 20 prefix, so "27" becomes "2027" before the
                		// year checks below.
                		if (ccYear.length() == 2) {
                			// A two-digit expiry year is stored as a four-digit year.
                			ccYear = "20"+ccYear;
                		}
                	}
                	               	               	
                	// CardType.fromCardNumber from card.io guesses the brand from the digits, and
                	// its string form decides the stored type. AmEx is stored as "American
                	// Express", and every other result, including an unknown or null one, becomes
                	// "Other".
                	CardType cardTypeWrapper = CardType.fromCardNumber(number);
                	String cardType = String.valueOf(cardTypeWrapper);         	
                	// MasterCard, Discover and Visa keep their detected type
                	if(!(cardTypeWrapper != null && cardType.equals("MasterCard") || cardType.equals("Discover")
                			|| cardType.equals("Visa"))) {
	            		
	            		if(cardTypeWrapper != null && cardType.equals("AmEx") ) {
		            		cardType = "American Express";	
	            		} else {
	                    	cardType = "Other";
	                	}
	            	}
	            	
                	// If the credit card type cannot be identified, a wider range of lengths is accepted
		            if(  cardType.equals("Other") ) {
	            		// Example: a 13-digit number passes as Other, which allows 12 to 19
	            		// digits, but is rejected for a recognised brand, which needs 14 to 16.
	            		if(number.length() < 12 || number.length() > 19) {
			                Toast.makeText(activity, R.string.toast_bad_input_cc_number_other, Toast.LENGTH_SHORT).show();
			                return;
	            		}
	            	} else {
		            	if(number.length() < 14 || number.length() > 16) {
			                Toast.makeText(activity, R.string.toast_bad_input_cc_number_visa_etc,Toast.LENGTH_SHORT).show();
			                return;
	            		}
	            	}              

                	// check to see if month & year are null    
                	if (TextUtils.isEmpty(ccMonth) || Integer.valueOf(ccMonth) == 0 ||
                			TextUtils.isEmpty(ccYear) || Integer.valueOf(ccYear) == 0 ) {
                
		                // Month is checked before year, so only one toast appears. A month of "00"
		                // counts as missing because Integer.valueOf gives 0.
		                if (TextUtils.isEmpty(ccMonth) || Integer.valueOf(ccMonth) == 0) {
		                    Toast.makeText(activity, R.string.toast_empty_cc_month,Toast.LENGTH_SHORT).show();
		                    return;
		                }
		
		                if (TextUtils.isEmpty(ccYear) || Integer.valueOf(ccYear) == 0 ) {
		                    Toast.makeText(activity, R.string.toast_empty_cc_year,Toast.LENGTH_SHORT).show();
		                    return;
		                }
                	}
                	
                	int thisYear = Calendar.getInstance().get(Calendar.YEAR);
                	// A year below the device calendar's current year is rejected; the current
                	// year itself passes.
                	if (Integer.valueOf(ccYear) < thisYear) {
                		Toast.makeText(activity, R.string.toast_bad_cc_year,Toast.LENGTH_SHORT).show();
                		return;
                	}
                	
                	// Check for Duplicate CC Number in Wallet CC Table
                	int numWalletCCItems = vaultManager.getWalletCreditCardNum();
                	String [] creditCardNo = new String[numWalletCCItems];
                	String [] creditCardTitle = new String[numWalletCCItems];
                	
                	// creditCardItem is reused as scratch while stored numbers and titles are
                	// copied. The setters further down overwrite number, title, type, expiry and
                	// name before saving, while the posted CVV and PIN stay as parsed.
                	for (int i = 0; i < numWalletCCItems; i++) {
						creditCardItem.setCardNo(vaultManager.getVaultDataByPos(i, 2, VaultsLoader.VaultDataType.WALLET_CREDIT_CARD));
						creditCardItem.setCardTitle(vaultManager.getVaultDataByPos(i, 9, VaultsLoader.VaultDataType.WALLET_CREDIT_CARD));
						creditCardNo[i] = creditCardItem.getCardNo();
						creditCardTitle[i] = creditCardItem.getCardTitle();
					}
                	
                	// An exact match with a stored number ends the save with no toast, so
                	// resubmitting a saved card adds nothing.
                	for (int i = 0; i < numWalletCCItems; i++) {
						if(number.equals(creditCardNo[i])){
							return;
						}
                	}
				
                	int index = -1;
                	
                	for(int idx = 0; idx < numWalletCCItems; idx++)
				{
                		
					// Keeps the index of the last stored title containing "Credit Card", since
					// later matches overwrite it.
					if (creditCardTitle[idx].contains("Credit Card")) {
						index = idx;
					}
                	}
                	
                	int counter = 0 ;
                	
                	// to keep track of the credit card title. For e.g. Credit Card 1, Credit Card 2 etc.
                	String pattern = "";
                	if (index != -1) {
	                	// ConfigurationManager.parse turns that title into the number to continue
	                	// from. A non-empty result N gives counter N+1, so "3" leads to "Credit
	                	// Card 4". An empty result, or no such title, gives 1.
	                	pattern = ConfigurationManager.getInstance().parse(creditCardTitle[index]);
                		if (!pattern.equals("")) {
                			counter = Integer.parseInt(pattern) + 1;	
                		} else {
                			counter = 1;	// get the counter right for users who have single credit card
                		}
                	} else {
                		counter = 1;		// get the counter right for users who have single credit card
                	}

               		creditCardItem.setCardTitle("Credit Card "+ counter);
                	creditCardItem.setCardNo(number);              	
	            	creditCardItem.setCardType(cardType);
	            	creditCardItem.setCardExpiryMonth(ccMonth);
	            	creditCardItem.setCardExpiryYear(ccYear);
	            	creditCardItem.setCardName(ccName);
	
	            	addCreditCardItem(creditCardItem);
	
	        } catch(Exception ex) {
				SentryLogcatAdapter.e(TAG, "Error while saving credit card", ex);
	        }
        }
    }

    @JavascriptInterface
    public void saveLogin (String loginItemJson, String webPageDataJson, String securityToken, String autoSubmitInfo ) {
		
    	// Decides how a submitted login relates to stored ones and then acts on it. After the
    	// token, vault, JSON and URL gates, the username is trimmed and the logins matching the
    	// page URL are fetched. A save type is chosen from which fields were posted. That type
    	// decides between a confirmation dialog, a direct update, a direct or prompted add, or
    	// nothing for TYPE_NOCHANGE.
    	Log.i(TAG, "Save login");

        if ((securityToken != null) && waxManager.isTokenValid(securityToken)) {
            Context activity = waxManager.getBrowserInstance().getActivity();

    		//check if login if OK
    		boolean vaultAuthentication = vaultManager.isVaultOpen();
           if(!vaultAuthentication) {
                return;
           }
           try {
               Object loginItemObject = WaxUtil.convertToObject(loginItemJson, IdscLoginItem.class);
               Object webpagedataObject = WaxUtil.convertToObject(webPageDataJson, WebPageData.class);
               
               if(loginItemObject != null && loginItemObject instanceof IdscLoginItem
                		&& webpagedataObject != null && webpagedataObject instanceof WebPageData) {
            		   
                    IdscLoginItem loginItem = (IdscLoginItem) loginItemObject;
                    WebPageData newWebPageData = (WebPageData) webpagedataObject;
                    
            		if (!waxManager.verifyWebViewUrl(newWebPageData.getPageUrl())) {
                        return;
                	}
		            // trim the username
		            String username = loginItem.getUserName();
		            loginItem.setUserName(username==null? null : loginItem.getUserName().trim());
	                
		            List<IdscLoginItem> matchingItems = getLoginItemsForUrl(newWebPageData.getPageUrl());
	                IdscLoginItem existingItem = null;
	                
	                // useMatchingItem is false only when both username and password are non-empty,
	                // which selects the first branch; otherwise the username-only and
	                // password-only branches are tried.
	                boolean useMatchingItem = !((loginItem.getUserName() != null && !loginItem.getUserName().equals("") && loginItem.getPassword() != null && !loginItem.getPassword().equals("")) ); 
                	
                	if (!useMatchingItem) {
                		// both username and password are given
                		boolean foundExisting = false;
                		// Matches by username ignoring case, among URL matches only. Example: a
                		// posted "Bob"/"new" against a stored "bob"/"old" gives TYPE_PASS_CHANGE
                		// on the stored record, with "new" as its password. The same password
                		// gives TYPE_NOCHANGE, and no stored "bob" gives TYPE_NEW_LOGIN.
                		for(IdscLoginItem item: matchingItems) {
                			if (loginItem.getUserName().equalsIgnoreCase(item.getUserName())) {
                				existingItem = item;
                				foundExisting = true;
                				break;
                			}
                		}

                		if (!foundExisting) {
                			loginItem.setSaveType(IdscLoginItem.SaveType.TYPE_NEW_LOGIN);
                		} else if (loginItem.getPassword().equals(existingItem.getPassword())) {
                			loginItem.setSaveType(IdscLoginItem.SaveType.TYPE_NOCHANGE);
                		} else {
                			existingItem.setSaveType(IdscLoginItem.SaveType.TYPE_PASS_CHANGE);
                			existingItem.setPassword(loginItem.getPassword());
                			// The stored record replaces loginItem, so updateLogin later writes
                			// under its GUID, name and URL.
                			loginItem = existingItem;
                		}
                	} else if ((loginItem.getUserName() != null) && !loginItem.getUserName().equals("")){
                			
                			// With only a username, an existing match means nothing changes; an
                			// unknown username is saved as a new login without a password.
                			boolean foundExisting = false;
                			for(IdscLoginItem item: matchingItems) {
        	                	if (loginItem.getUserName().equalsIgnoreCase(item.getUserName())) {
        	                		existingItem = item;
        	                		foundExisting = true;
        	                		break;
        	                	}
                			}
                			
                			if(foundExisting) {
                				existingItem.setSaveType(IdscLoginItem.SaveType.TYPE_NOCHANGE);
		                    	loginItem = existingItem;
                			} else {
                				loginItem.setSaveType(IdscLoginItem.SaveType.TYPE_NEW_LOGIN);
        	                }
                	} else if ((loginItem.getPassword() != null) && !loginItem.getPassword().equals("")) {

    	                	// check if it's a change password flow
		                    if (autoSubmitInfo != null && !autoSubmitInfo.equals("")) {
		                    	// A non-empty autoSubmitInfo is used as the GUID of the login
		                    	// being changed; a lookup failure is logged and leaves
		                    	// existingItem null.
		                    	try {
		                    		existingItem = getDecryptedLoginItem(autoSubmitInfo);
		
		                    	} catch (Exception ex) {
		                    		// The login item with this guid may not be available.
		                    		SentryLogcatAdapter.e(TAG, "Exception while getting login item by guid", ex);
		                    	}
		                    	
		                    	if (existingItem != null && !loginItem.getPassword().equals(existingItem.getPassword())) {
		                        	existingItem.setSaveType(IdscLoginItem.SaveType.TYPE_PASS_CHANGE);
		                            existingItem.setPassword(loginItem.getPassword());
		                            
		                        } else {
		                        	existingItem.setSaveType(IdscLoginItem.SaveType.TYPE_NOCHANGE);
		                        }
		                    	loginItem = existingItem;
		                    	
		                    } else {
		                           	// it's a multi-stage flow, where username is given in one page and password in another page              		

		                    	boolean foundExisting = false;
                    			// Without a GUID, the password completes a username-only login
                    			// from an earlier page. The first URL match with a username and an
                    			// empty password receives it as TYPE_MULTI_LOGIN_PASS_ADD. If
                    			// there is none, loginItem keeps no save type and becomes
                    			// TYPE_NOCHANGE below.
                    			for(IdscLoginItem item: matchingItems) {
        	                    	if (item.getUserName() != null && !item.getUserName().equals("") && 
        	                    			(item.getPassword() == null || item.getPassword().equals("") )) {
        	                    		existingItem = item;
        	                    		foundExisting = true;
        	                    		break;
        	                    	}
                    			}
            	                    	
                    			if(foundExisting && (existingItem != null)) {
    	                            existingItem.setSaveType(IdscLoginItem.SaveType.TYPE_MULTI_LOGIN_PASS_ADD);
    	                            existingItem.setPassword(loginItem.getPassword());

    	                            loginItem = existingItem;
                                }
                    		}
		                    
		            }

                	// An item still without a save type is treated as unchanged, so the dispatch
                	// below never meets null.
                	if (loginItem.getSaveType() == null || loginItem.getSaveType().equals("")) {
                		loginItem.setSaveType(IdscLoginItem.SaveType.TYPE_NOCHANGE);
                	}

		            // A password change always asks first. The dialog is built every time but
		            // shown only when no login dialog is flagged as up, and LoginDialogListener
		            // clears the flag on either button.
		            if (loginItem.getSaveType().equals(IdscLoginItem.SaveType.TYPE_PASS_CHANGE)) {

		            	LoginDialogListener listener = new LoginDialogListener(loginItem, DIALOG_TYPE.TYPE_PASSWORD_CHANGE);
			         	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
			         	dialogBuilder.setTitle(activity.getResources().getString(R.string.update_password_title));
			         	dialogBuilder.setMessage(activity.getResources().getString(R.string.update_password_msg));
			        	dialogBuilder.setPositiveButton("Yes", listener);
			        	dialogBuilder.setNegativeButton("No", listener);
			         	dialogBuilder.setCancelable(false);
			         	if (!loginDialogShowing) {
			         		dialogBuilder.show();
			         		loginDialogShowing = true;
		            	} else {
		            		loginDialogShowing = false;
		            	}
		            	
		            } else if (loginItem.getSaveType().equals(IdscLoginItem.SaveType.TYPE_MULTI_LOGIN_PASS_ADD)) {
		            	// Adding the second-stage password updates the stored record directly,
		            	// without a prompt.
		            	updateLogin(loginItem);
		            	
		            } else if (loginItem.getSaveType().equals(IdscLoginItem.SaveType.TYPE_NEW_LOGIN)) {
		            	/* save directly and change Auto Capture according to value from the auto capture setting*/
	            		String na = IdscPreference.getNaGuid();
	            		// The auto-capture setting is looked up with the value from
	            		// IdscPreference.getNaGuid; when it is off the user confirms through a
	            		// dialog, otherwise addLogin saves at once.
	            		boolean captureEnable = ConfigurationManager.getInstance().isAutoCaptureLogin(na);	            		
	            		if(!captureEnable)
	            		{
			                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			                LoginDialogListener listener = new LoginDialogListener(loginItem, DIALOG_TYPE.TYPE_NEW_LOGIN);
			                builder.setTitle(activity.getResources().getString(R.string.save_login_title));
			                builder.setMessage(activity.getResources().getString(R.string.save_login_msg));
			                builder.setPositiveButton("Yes", listener);
			                builder.setNegativeButton("No", listener);
			                builder.setCancelable(false);
			                // Unlike the password-change prompt, this one neither checks nor sets
			                // loginDialogShowing.
			                builder.show();
	            		}
	            		else
	            		{
	            			addLogin(loginItem);
	            		}
		        	} 
            	}
                
            } catch(Exception ex) {
            	SentryLogcatAdapter.e(TAG, "Error while saving logins", ex);
            }
            
        } 
    }

    /**
     * Writes a changed login back to the record named by loginItem's GUID. Only item name, URL and
     * password come from loginItem. The other arguments are reread from the stored record by GUID,
     * so its flags, its note and the favicon bytes from Utils.getProminantColor keep their stored
     * values. Boolean.parseBoolean turns a null flag into false. A toast reports success or
     * failure when the activity was obtained.
     */
    private void updateLogin(IdscLoginItem loginItem) {
		Context context = null;
		Toast toast = null;
		try {
			context = waxManager.getBrowserInstance().getActivity();
			String lastUsedTs = vaultManager.getVaultDataByGuid(loginItem.getGuid(), 3, VaultsLoader.VaultDataType.LOGINS);
            boolean storedLoginFlag = Boolean.parseBoolean(vaultManager.getVaultDataByGuid(loginItem.getGuid(), 8, VaultsLoader.VaultDataType.LOGINS));
            boolean autoFill = Boolean.parseBoolean(vaultManager.getVaultDataByGuid(loginItem.getGuid(), 9, VaultsLoader.VaultDataType.LOGINS));
            boolean autoSubmit = Boolean.parseBoolean(vaultManager.getVaultDataByGuid(loginItem.getGuid(), 10, VaultsLoader.VaultDataType.LOGINS));
            boolean requireVaultPassword = Boolean.parseBoolean(vaultManager.getVaultDataByGuid(loginItem.getGuid(), 11, VaultsLoader.VaultDataType.LOGINS));
            byte[] favicon = Utils.getProminantColor(vaultManager.getVaultDataByGuid(loginItem.getGuid(), 13, VaultsLoader.VaultDataType.LOGINS));
            String note = vaultManager.getVaultDataByGuid(loginItem.getGuid(), 12, VaultsLoader.VaultDataType.LOGINS);

			vaultManager.updateLogin(loginItem.getGuid(),
					new SecureString(loginItem.getItemName()),
					new SecureString(loginItem.getUrl()),
					lastUsedTs == null ? null : new SecureString(lastUsedTs),
					loginItem.getPassword() == null ? null : new SecureString(loginItem.getPassword()),
					storedLoginFlag,
					autoFill,
					autoSubmit,
					requireVaultPassword,
					favicon,
					note == null ? null : new SecureString(note));
			// show update success toast
			if (context != null) {
               toast = Toast.makeText(context, context.getResources().getString(R.string.password_update_success),Toast.LENGTH_SHORT);
			}
		}  catch(Exception ex) {
			SentryLogcatAdapter.e(TAG, "Error updating password", ex);
			// display saved failure toast
			if (context != null) {
				toast = Toast.makeText(context, context.getResources().getString(R.string.password_update_failure),Toast.LENGTH_SHORT);
			}
		}
		if (toast != null) {
			toast.show();
		}
	}

    
    /**
     * After the token check, reports a successful login fill through a fresh PingTask. The report
     * runs in the background and this call returns at once. The update methods below follow the
     * same shape, each with its own action string.
     */
    @JavascriptInterface
    public void updateSuccessfulLoginFill(String validationToken) {

		Log.d(TAG, "validating security token");
		if ((validationToken != null) && waxManager.isTokenValid(validationToken)) {		

			try {
				String loginUrl = waxManager.getBrowserInstance().getCurrentUrl();
				new PingTask("loginSuccess").execute();

			} catch(Exception ex) {
				SentryLogcatAdapter.e("WAX-updateSuccessfulLoginFill", ex.getMessage());
			}
		} else {
			Log.d(TAG, "invalid security token-"+validationToken);
		}
	}
	
	/**
	 * Same pattern with the action "loginFailure", which reaches updateWaxLoginFillFailureUrls.
	 */
	@JavascriptInterface
	public void updateFailedLoginFill(String validationToken) {

		Log.d(TAG, "validating security token");
		if ((validationToken != null) && waxManager.isTokenValid(validationToken)) {
			
			try {
			// Update into failed login cache
			String loginUrl = waxManager.getBrowserInstance().getCurrentUrl();
			new PingTask("loginFailure").execute();

			} catch (Exception ex) {
				SentryLogcatAdapter.e("WAX-updateFailedLoginFill", ex.getMessage());
			}
		} else {
			Log.d(TAG, "invalid security token-"+validationToken);
		}
	}


	/**
	 * Same pattern with the action "creditCardSuccess", which reaches waxFillCCSuccessCount.
	 */
	@JavascriptInterface
	public void updateSuccessfulCreditCardFill(String validationToken) {
	
		Log.d(TAG, "validating security token");
		if ((validationToken != null) && waxManager.isTokenValid(validationToken)) {
			
			try {
			// Update into successful credit card cache
			String currentUrl = waxManager.getBrowserInstance().getCurrentUrl();
			new PingTask("creditCardSuccess").execute();

			} catch (Exception ex) {
				SentryLogcatAdapter.e("WAX-updateSuccessfullCreditCardFill", ex.getMessage());
			}
		} else {
			Log.d(TAG, "invalid security token-"+validationToken);
		}
	}

	/**
	 * Same pattern with the action "creditCardFailure", which reaches waxFillCCFailureCount.
	 */
	@JavascriptInterface
	public void updateFailedCreditCardFill(String validationToken) {
	
		Log.d(TAG, "validating security token");
		if ((validationToken != null) && waxManager.isTokenValid(validationToken)) {			

			try {
			// update into failed credit card cache
			String uri = waxManager.getBrowserInstance().getCurrentUrl();
			new PingTask("creditCardFailure").execute();

			} catch (Exception ex) {
				SentryLogcatAdapter.e("WAX-updateSuccessfullCreditCardFill", ex.getMessage());
			}
		} else {
			Log.d(TAG, "invalid security token-"+validationToken);
		}
	}
	
	/**
	 * Same pattern with the action "addressSuccess", which reaches
	 * updateWaxAddressFillSuccessUrls.
	 */
	@JavascriptInterface
	public void updateSuccessfulAddressFill(String validationToken) {
	
		Log.d(TAG, "validating security token");
		if ((validationToken != null) && waxManager.isTokenValid(validationToken)) {
			
			try {
			// update into successful address fill cache
			String address = waxManager.getBrowserInstance().getCurrentUrl();
			new PingTask("addressSuccess").execute();

			} catch (Exception ex) {
				SentryLogcatAdapter.e("WAX-updateSuccessfulAddressFill", ex.getMessage());
			}
		} else {
			Log.d(TAG, "invalid security token-"+validationToken);
		}
	}
	
	/**
	 * Same pattern with the action "addressFailure", which reaches updateWaxAddressFillFailedUrls.
	 */
	@JavascriptInterface
	public void updateFailedAddressFill(String validationToken) {
	
		Log.d(TAG, "validating security token");
		if ((validationToken != null) && waxManager.isTokenValid(validationToken)) {
			
			try {
			// update into failed address fill cache
			String uri = waxManager.getBrowserInstance().getCurrentUrl();
			new PingTask("addressFailure").execute();

			} catch (Exception ex) {
				SentryLogcatAdapter.e("WAX-updateFailedAddressFill", ex.getMessage());
			}
		} else {
			Log.d(TAG, "invalid security token-"+validationToken);
		}
	}

	/**
	 * Passes packageName as the URL to the four-tier WaxUtil lookup.
	 */
	public List<IdscLoginItem> getLoginItemsForApps(String packageName) {
		return getLoginItemsForUrl(packageName);
	}

	/**
	 * Returns the logins whose URL matches none of the four tiers for appName.
	 */
	public List<IdscLoginItem> getNonMatchingLoginItemForApps(String appName) {
		return getNonMatchingLoginItems(appName);
	}

	/**
	 * Scans every stored login and skips URLs that Utils.isValidUrl rejects. Each remaining login
	 * is filed under the first tier WaxUtil.loginUrlMatches accepts, and only matching logins are
	 * decrypted.
	 */
	private List<IdscLoginItem> getLoginItemsForUrl(String url) {
		List<IdscLoginItem> loginDataList = new ArrayList<IdscLoginItem>();

		List<IdscLoginItem> exactUrlMatch = new ArrayList<IdscLoginItem>();
		List<IdscLoginItem> hostAndPathMatch = new ArrayList<IdscLoginItem>();
		List<IdscLoginItem> hostMatch = new ArrayList<IdscLoginItem>();
		List<IdscLoginItem> domainMatch = new ArrayList<IdscLoginItem>();

		if (!vaultManager.isCacheValid()) {
			vaultManager.refreshCache();
		}

		int numLoginItems = vaultManager.getLoginNum();

        String loginUrl;

		for(int loginDataItems = 0; loginDataItems < numLoginItems; loginDataItems++) {
            loginUrl = vaultManager.getVaultDataByPos(loginDataItems, 2, VaultsLoader.VaultDataType.LOGINS);
            if (Utils.isValidUrl(loginUrl)) {
                if (WaxUtil.loginUrlMatches(loginUrl, url, IdscWaxInterface.MatchType.EXACT_MATCH)) {
                    exactUrlMatch.add(getDecryptedLoginItem(loginDataItems));
                } else if (WaxUtil.loginUrlMatches(loginUrl, url, IdscWaxInterface.MatchType.HOSTNAME_AND_PATH_MATCH)) {
                    hostAndPathMatch.add(getDecryptedLoginItem(loginDataItems));
                } else if (WaxUtil.loginUrlMatches(loginUrl, url, IdscWaxInterface.MatchType.HOSTNAME_MATCH)) {
                    hostMatch.add(getDecryptedLoginItem(loginDataItems));
                } else if (WaxUtil.loginUrlMatches(loginUrl, url, IdscWaxInterface.MatchType.DOMAIN_MATCH)) {
                    domainMatch.add(getDecryptedLoginItem(loginDataItems));
                }
            }
		}
		// The tiers are prepended in reverse order so the list reads exact, host-and-path, host,
		// domain. Example: with D in domain, H in host and E in exact, the list grows to D, then H
		// D, then E H D.
		loginDataList.addAll(0, domainMatch);
		loginDataList.addAll(0, hostMatch);
		loginDataList.addAll(0, hostAndPathMatch);
		loginDataList.addAll(0, exactUrlMatch);
		return loginDataList;
	}

	/**
	 * Matches logins against several app URLs at once using java.net.URI parts. A null or empty
	 * list gives an empty list without touching the vault.
	 */
	public List<IdscLoginItem> getLoginItemsForUrl(List<String> allAppNames) {
		if (allAppNames == null || allAppNames.isEmpty()) {
			return new ArrayList<>();
		}
		List<IdscLoginItem> loginDataList = new ArrayList<IdscLoginItem>();

		List<IdscLoginItem> exactUrlMatch = new ArrayList<IdscLoginItem>();
		List<IdscLoginItem> hostAndPathMatch = new ArrayList<IdscLoginItem>();
		List<IdscLoginItem> hostMatch = new ArrayList<IdscLoginItem>();
		List<IdscLoginItem> domainMatch = new ArrayList<IdscLoginItem>();

		if (!vaultManager.isCacheValid()) {
			vaultManager.refreshCache();
		}

		int numLoginItems = vaultManager.getLoginNum();

		HashSet<URI> exactMatchUri = new HashSet<>();
		HashSet<String> exactMatchPath = new HashSet<>();
		HashSet<String> exactMatchHost = new HashSet<>();
		HashSet<String> exactMatchDomain = new HashSet<>();

		String loginUrl;
		
		for (String origUrl : allAppNames) {
			String url = origUrl;
			try {
				// Query strings are dropped before parsing. An entry ending in "/login?x=1" adds
				// its URI without the query, its host joined with "/login", its host and that
				// host's base domain. An entry that fails to parse is logged and skipped, and the
				// other entries are still used.
				int pos = origUrl.indexOf("?");
				if (pos >= 0) {
					url = origUrl.substring(0, pos);
				}

				URI uri = new URI(url);
				// 1. Creates a set of URIs of url,
				//    remove " ?...." if it exists.
				exactMatchUri.add(uri);

				String path = uri.getPath();
				// 2. Creates a set of host and path of url.
				if (path != null && !path.isEmpty()) {
					exactMatchPath.add(uri.getHost() + path);
				}

				String host = uri.getHost();
				// 3. Creates a set of host of url.
				if (host != null && !host.isEmpty()) {
					exactMatchHost.add(host);

					String baseDomain = WaxUtil.getBaseDomain(host);
					// 4. Creates a set of base domains of url.
					if (baseDomain != null && !baseDomain.isEmpty()) {
						exactMatchDomain.add(baseDomain);
					}
				}
			} catch (Exception ex) {
				Log.d(TAG, "Exception while creating URI for " + url, ex);
			}
		}	

		// Each stored URL is stripped of its query the same way and tested against the sets from
		// most to least specific, so a login lands in one tier only. A null URL is skipped, and
		// one that fails to parse is logged without stopping the scan.
		for(int loginDataItems = 0; loginDataItems < numLoginItems; loginDataItems++) {
			loginUrl = vaultManager.getVaultDataByPos(loginDataItems, 2, VaultsLoader.VaultDataType.LOGINS);
			try {
				if(loginUrl != null) {
					int pos = loginUrl.indexOf("?");
					if (pos >= 0) {
						loginUrl = loginUrl.substring(0, pos);
					}
					URI uri = new URI(loginUrl);
					// 5. Checks if login item matches any URI in set of URIs of url.
					if (exactMatchUri.contains(uri)) {
						exactUrlMatch.add(getDecryptedLoginItem(loginDataItems));
					}else if (exactMatchPath.contains(uri.getHost() + uri.getPath())) {
						// 6. Checks if login item matches host and path of any entry of set of hosts and paths of url.
						hostAndPathMatch.add(getDecryptedLoginItem(loginDataItems));
					}else if (exactMatchHost.contains(uri.getHost())) {
						// 7. Checks if login item matches host of any host of set of hosts of url.
						hostMatch.add(getDecryptedLoginItem(loginDataItems));
					}else if (exactMatchDomain.contains(WaxUtil.getBaseDomain(uri.getHost()))) {
						// 8. Checks if login item matches base domain of any base domain of set of base domains of url.
						domainMatch.add(getDecryptedLoginItem(loginDataItems));
					}
				}

			} catch (Exception ex) {
				Log.d(TAG, "Exception while matching URLs ("+loginUrl+"), ("+allAppNames.get(0)+")", ex);
			}
		}
		// Same reverse prepending as the single-URL version, so exact matches come first.
		loginDataList.addAll(0, domainMatch);
		loginDataList.addAll(0, hostMatch);
		loginDataList.addAll(0, hostAndPathMatch);
		loginDataList.addAll(0, exactUrlMatch);
		return loginDataList;
	}

	/**
	 * Returns the complement of the single-URL lookup: every valid stored login that no tier
	 * accepts, in vault order. Logins whose URL fails Utils.isValidUrl appear in neither result.
	 */
	private List<IdscLoginItem> getNonMatchingLoginItems(String url) {
		List<IdscLoginItem> loginDataList = new ArrayList<IdscLoginItem>();

		List<IdscLoginItem> nonMatchingUrl = new ArrayList<IdscLoginItem>();

		if (!vaultManager.isCacheValid()) {
			vaultManager.refreshCache();
		}

		int numLoginItems = vaultManager.getLoginNum();

		String loginUrl;

		for(int loginDataItems = 0; loginDataItems < numLoginItems; loginDataItems++) {
			loginUrl = vaultManager.getVaultDataByPos(loginDataItems, 2, VaultsLoader.VaultDataType.LOGINS);
            if (Utils.isValidUrl(loginUrl)) {
                if (!(WaxUtil.loginUrlMatches(loginUrl, url, IdscWaxInterface.MatchType.EXACT_MATCH) ||
                        WaxUtil.loginUrlMatches(loginUrl, url, IdscWaxInterface.MatchType.HOSTNAME_AND_PATH_MATCH) ||
                        WaxUtil.loginUrlMatches(loginUrl, url, IdscWaxInterface.MatchType.HOSTNAME_MATCH) ||
                        WaxUtil.loginUrlMatches(loginUrl, url, IdscWaxInterface.MatchType.DOMAIN_MATCH))) {
                    nonMatchingUrl.add(getDecryptedLoginItem(loginDataItems));
                }
            }
		}

		loginDataList.addAll(0, nonMatchingUrl);

		return loginDataList;
	}
}
