/*
 * Derives a key from a secret string on a background thread and hands the Base64 result back
 * through a React Native callback. doInBackground reads salt, data, keyLength and iterationCount
 * from the argument map, decodes the salt from Base64, runs PBKDF2 with the default HMAC algorithm
 * and stores the encoded key under "derivedKey". onPostExecute then invokes the callback on the
 * main thread with that map.
 */
package com.lanretro.mobile.idsafe.vaultsdk.tasks;

import android.os.AsyncTask;
import android.util.Base64;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.vault.data.IdscObject;
import com.lanretro.vault.data.Vault;

import io.sentry.android.core.SentryLogcatAdapter;

public class GenerateDerivedKeyTask extends AsyncTask<Void, Void, WritableMap> {

    private final ReadableMap args;
    private final Callback callback;

    public GenerateDerivedKeyTask(ReadableMap args, Callback callback) {
        this.args = args;
        this.callback = callback;

    }

    @Override
    public WritableMap doInBackground(Void... voids) {
        WritableMap writableMap = Arguments.createMap();
        try {
            String salt = args.getString("salt");
            SecureString secureString = new SecureString(args.getString("data"));
            byte[] saltBytes = Base64.decode(salt, Base64.DEFAULT);
            int keyLength = args.getInt("keyLength");
            int iterationCount = args.getInt("iterationCount");
            writableMap.putString("derivedKey", Base64.encodeToString(Vault.PBKDF2(IdscObject.getDefaultHmacAlgorithm(), secureString, keyLength, saltBytes, iterationCount).access(), Base64.DEFAULT));
        }catch (Exception e){
            SentryLogcatAdapter.e("Exception","unsupported data"+e.getLocalizedMessage());
        }
        return writableMap;
    }

    @Override
    public void onPostExecute(WritableMap writableMap) {
        super.onPostExecute(writableMap);
        callback.invoke(writableMap);
    }

}
