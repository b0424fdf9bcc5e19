/*
 * Converts the login items that IdscWaxInterface returns for an app text into LoginData objects
 * for autofill. One method returns the matching items and the other the non-matching ones. Each
 * call makes a new interface instance and returns a new list, which is empty when no items come
 * back.
 */
package com.lanretro.mobile.idsafe.autofillservice;

import com.lanretro.mobile.idsafe.autofillservice.imeoptions.LoginData;
import com.lanretro.mobile.idsafe.waxjs.IdscLoginItem;
import com.lanretro.mobile.idsafe.waxjs.IdscWaxInterface;

import java.util.ArrayList;
import java.util.List;

public class AutoFillUtils {

    public static List<LoginData> getLoginListForUrl(String appText) {
        List<IdscLoginItem> loginItems = new IdscWaxInterface().getLoginItemsForApps(appText);
        List<LoginData> loginDataList = new ArrayList<>();
        for (IdscLoginItem item : loginItems) {
            // The item name is stored as loginName and the guid as id, so callers read them back
            // through getLoginName and getId.
            loginDataList.add(new LoginData(item.getUrl(), item.getItemName(), item.getGuid(), item.getUserName(), item.getPassword()));
        }
        return loginDataList;
    }

    public static List<LoginData> getNonMatchingLoginListForUrl(String appText) {
        List<IdscLoginItem> loginItems = new IdscWaxInterface().getNonMatchingLoginItemForApps(appText);
        List<LoginData> loginDataList = new ArrayList<>();
        for (IdscLoginItem item : loginItems) {
            loginDataList.add(new LoginData(item.getUrl(), item.getItemName(), item.getGuid(), item.getUserName(), item.getPassword()));
        }
        return loginDataList;
    }
}
