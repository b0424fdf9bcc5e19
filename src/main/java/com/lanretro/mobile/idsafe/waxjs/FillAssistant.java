/*
 * Lets the user pick an identity to autofill on a web page, then fills it. displayFillAssistant
 * opens the LoginsNotification activity for a result and passes it the matched identities and the
 * page title. fillSelectedIdentity later reads the chosen identity again by its position and wraps
 * it in a successful IdscActionResult. It then turns that into JSON and calls the page's fill
 * function through the WaxManager.
 */
package com.lanretro.mobile.idsafe.waxjs;

import android.content.Intent;
import android.util.Log;

import com.lanretro.mobile.idsafe.ui.tablet.LoginsNotification;
import com.lanretro.mobile.idsafe.util.WaxUtil;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.ArrayList;
import java.util.List;

public class FillAssistant {
    public static String MATCHED_AUTOFILL_IDENTITIES_ITEMS = "IDENTITIES_AUTOFILL";
    private WaxManager waxManager;
    private IdscWaxInterface idscWaxInterface;

    public FillAssistant(WaxManager waxManager, IdscWaxInterface idscWaxInterface){
        this.waxManager = waxManager;
        this.idscWaxInterface = idscWaxInterface;
    }
    public void displayFillAssistant(List<IdscIdentity> idscIdentities, WebPageData webPageData){
        Log.d("FillAssistant", "enter displayFillAssistant");
        Intent intent = new Intent(waxManager.getBrowserInstance().getActivity(), LoginsNotification.class);
        // The cast needs the caller's list to really be an ArrayList; any other List
        // implementation throws ClassCastException here.
        intent.putExtra(MATCHED_AUTOFILL_IDENTITIES_ITEMS, (ArrayList<IdscIdentity>)idscIdentities);
        // With no page data the title extra is an empty string rather than missing.
        String pageTitle = "";
        if(webPageData!=null){
            pageTitle = webPageData.getPageTitle();
        }
        intent.putExtra("WEBPAGE_TITLE", pageTitle);
        waxManager.getBrowserInstance().startActivityForResult(intent, 46);

    }

    public void fillSelectedIdentity(IdscIdentity selectedIdentity){

        try{
            // Only the selected item's position is used; the identity that gets filled is the one
            // the interface returns for that position.
            IdscIdentity idscIdentity = idscWaxInterface.getIdentityByPosition(selectedIdentity.getPosition());
            IdscActionResult idscActionResult = new IdscActionResult();
            idscActionResult.setIdscIdentity(idscIdentity);

            idscActionResult.setResultType(IdscActionResult.RESULT_SUCCESS);
            String idscActionResultJson = WaxUtil.convertToJson(idscActionResult);

            // The JSON is placed inside a JavaScript template literal, so it is escaped first.
            waxManager.executeJavascript("publicInstance" + waxManager.getPublicInterfaceToken()+ ".fillAllAddressFormsOnPage(`"+ LoginAssistant.escapeForTemplateLiteral(idscActionResultJson) + "`)");
        }catch (Exception e){
            // Any failure in lookup, JSON conversion or script execution is only logged, and the
            // page gets no result.
            SentryLogcatAdapter.e("FillAssistant","Exception while retrieving identity");
        }

    }


}
