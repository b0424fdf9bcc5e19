package com.evtevo.autofill.testing;

import android.content.Context;

import com.evtevo.autofill.autofillservice.auth.AutofillVaultInterface;
import com.evtevo.autofill.model.IForm;
import com.evtevo.autofill.model.LoginItem;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;

/** A vault holding a few logins; answers the logins whose URL host is one of the asked domains. */
public class FakeVault implements AutofillVaultInterface {
    public final List<LoginItem> logins = new ArrayList<>();
    public final List<IForm> saved = new ArrayList<>();
    public List<String> askedDomains;

    public LoginItem add(String guid, String url, String username, String password) {
        LoginItem item = new LoginItem();
        item.setUrl(url);
        item.setProperty("itemGuid", guid);
        item.setProperty("username", username);
        item.setProperty("password", password);
        logins.add(item);
        return item;
    }

    @Override
    public List<IForm> getLogins(String url) {
        List<String> urls = new ArrayList<>();
        urls.add(url);
        return getLogins(urls, null);
    }

    @Override
    public List<IForm> getLogins(List<String> urls, Continuation<? super List<? extends IForm>> continuation) {
        askedDomains = urls;
        List<IForm> found = new ArrayList<>();
        for (LoginItem item : logins) {
            String host = URI.create(item.getUrl()).getHost();
            if (urls != null && urls.contains(host)) {
                found.add(item);
            }
        }
        return found;
    }

    @Override
    public IForm getLogin(String guid) {
        for (LoginItem item : logins) {
            if (guid.equals(item.getProperty("itemGuid"))) {
                return item;
            }
        }
        return null;
    }

    @Override
    public SaveResult saveDataToVault(Context context, IForm form, boolean updateLoginIfPossible) {
        saved.add(form);
        return new SaveResult(true, "guid-" + saved.size(), false);
    }
}
