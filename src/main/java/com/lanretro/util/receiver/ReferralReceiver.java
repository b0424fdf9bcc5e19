/*
 * Handles the install-referrer broadcast from Google Play and keeps its data in preferences for
 * later lookup. onReceive drops malformed or unrelated intents, parses the referrer string into
 * key/value pairs, saves the raw string through PreferenceUtil and writes the pairs to the
 * "ReferralParams.prefs" file. The utm_content value is also URL-decoded and parsed the same way,
 * so its nested st and ct entries land in the same file. The static getters, clear methods and
 * retrieveReferralParams read or change that file at any later time.
 */
package com.lanretro.util.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BaseBundle;

import com.lanretro.util.PreferenceUtil;
import com.lanretro.util.SymLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 *         Receiver for referral links from app download
 */
public class ReferralReceiver extends BroadcastReceiver
{
  /**
   * Only this exact key, as parsed from the referrer, triggers the nested decoding in
   * storeReferrerParams.
   */
  public static final String INSTALL_REFERRER_UTM_CONTENT = "utm_content";

  public static final String UTM_CONTENT_PARAM_ST = "st";
  public static final String UTM_CONTENT_PARAM_CT = "ct";

  /**
   * Parse referral params out of referral String
   * 
   * @param referralString
   *          original string broadcast from Google Play
   * @return map of params as found in the string
   */
  private static Map<String, String> parseReferralParams(String referralString)
  {
    Map<String, String> referralParams = new HashMap<String, String>();

    // An empty string yields one empty piece, which has no "=" and is dropped, so the map comes
    // back empty, never null.
    String[] params = referralString.split("&");

    for (String param : params)
    {
      // String.split drops trailing empty strings, so "a=" gives one piece and is skipped, while
      // "=b" gives an empty key with value "b".
      String[] keyValueSplit = param.split("=");

      // check if there are 2 and only 2 split strings
      if (keyValueSplit.length == 2)
      {
        String key = keyValueSplit[0];
        String value = keyValueSplit[1];

        referralParams.put(key, value);
        SymLog.v(ReferralReceiver.class.getSimpleName(), String.format("  refer param: %s = %s", key, value));
      }
      // fall back - there are more than two split strings
      else if (keyValueSplit.length > 2)
      {
        // Do the split by hand
        // We will get only the first element for key and all the rest for value

        int equalsCharIndex = param.indexOf("=");
        // Splits at the first "=", so "a=b=c" stores key "a" with value "b=c".
        String key = param.substring(0, equalsCharIndex);
        String value = param.substring(equalsCharIndex + 1);

        referralParams.put(key, value);
        SymLog.v(ReferralReceiver.class.getSimpleName(), String.format("  refer param: %s = %s", key, value));
      }
    }

    return referralParams;
  }

  private static void saveReferralString(Context context, String referralString)
  {
    PreferenceUtil.setString(context, "ReferralString", "referral_string", referralString);
  }

  private static void storeReferrerParams(Context context, Map<String, String> referralParams)
  {
    // Save all refer params to a new file
    SharedPreferences prefs = context.getSharedPreferences("ReferralParams.prefs", Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = prefs.edit();

    for (Map.Entry<String, String> entry : referralParams.entrySet())
    {
      String value = entry.getValue();

      if (value != null)
      {
        // Keys are stored lowercased and trimmed, but the utm_content test below uses the key as
        // parsed, so "UTM_CONTENT" is stored without being decoded.
        edit.putString(entry.getKey().toLowerCase().trim(), value);

        // For utm_content, we need to decode and parse out st and ct, and
        // store them in the preferences

        if (entry.getKey().equals(INSTALL_REFERRER_UTM_CONTENT))
        {
          SymLog.d(ReferralReceiver.class.getSimpleName(), "  " + INSTALL_REFERRER_UTM_CONTENT + ": " + value);

          String decodedValue = "";
          try
          {
            // Decoding turns "st%3D5%26ct%3D9" into "st=5&ct=9", which the next step parses into
            // st=5 and ct=9.
            decodedValue = URLDecoder.decode(value, "UTF-8");
          }
          catch (UnsupportedEncodingException e)
          {
            SymLog.e(ReferralReceiver.class.getSimpleName(), "UnsupportedEncodingException: decode failed: " + value, e);
            return;
          }
          catch (IllegalArgumentException e)
          {
            // A malformed escape skips only this entry; the raw utm_content already put on the
            // editor is still committed.
            SymLog.e(ReferralReceiver.class.getSimpleName(), "IllegalArgumentException: decode failed: " + value, e);
            continue;
          }

          // The nested pairs are committed through their own editor before this method's commit,
          // so if a referrer key matches a nested one, the referrer value is written last and
          // wins.
          Map<String, String> uriParams = parseReferralParams(decodedValue);

          if (uriParams == null)
          {
            return;
          }

          // now we have the parms. Let's store 'em
          ReferralReceiver.storeParams(context, uriParams);
        }
      }
    }

    edit.commit();
  }

  public static void clearCtInUtmContent(Context context)
  {
    SharedPreferences prefs = context.getSharedPreferences("ReferralParams.prefs", Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = prefs.edit();

    // Putting null is the same as removing the key, so getCtInUtmContent returns null afterwards.
    edit.putString(UTM_CONTENT_PARAM_CT, null);
    edit.commit();

  }

  public static void clearReferralParams(Context context)
  {
    SharedPreferences prefs = context.getSharedPreferences("ReferralParams.prefs", Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = prefs.edit();

    // Empties only "ReferralParams.prefs"; the raw referral string saved through PreferenceUtil
    // stays.
    edit.clear();
    edit.commit();
  }

  public static void clearStInUtmContent(Context context)
  {
    SharedPreferences prefs = context.getSharedPreferences("ReferralParams.prefs", Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = prefs.edit();

    edit.putString(UTM_CONTENT_PARAM_ST, null);
    edit.commit();

  }

  private static void storeParams(Context context, Map<String, String> params)
  {
    SharedPreferences prefs = context.getSharedPreferences("ReferralParams.prefs", Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = prefs.edit();

    for (Map.Entry<String, String> entry : params.entrySet())
    {
      String value = entry.getValue();

      if (value != null)
      {
        // Uses the same key normalization as storeReferrerParams, so nested keys read back in
        // lowercase.
        edit.putString(entry.getKey().toLowerCase().trim(), value);
      }
    }

    edit.commit();
  }

  public static String getCtInUtmContent(Context context)
  {
    SharedPreferences prefs = context.getSharedPreferences("ReferralParams.prefs", Context.MODE_PRIVATE);
    return prefs.getString(UTM_CONTENT_PARAM_CT, null);
  }

  public static String getReferralString(Context context)
  {
    return PreferenceUtil.getString(context, "ReferralString", "referral_string");
  }

  public static String getStInUtmContent(Context context)
  {
    SharedPreferences prefs = context.getSharedPreferences("ReferralParams.prefs", Context.MODE_PRIVATE);
    return prefs.getString(UTM_CONTENT_PARAM_ST, null);
  }

  public static Map<String, String> retrieveReferralParams(Context context)
  {
    SymLog.v(ReferralReceiver.class.getSimpleName(), "retrieveReferralParams()");
    Map<String, String> mapToReturn = new HashMap<String, String>();

    SharedPreferences prefs = context.getSharedPreferences("ReferralParams.prefs", Context.MODE_PRIVATE);

    for (Map.Entry<String, ?> entry : prefs.getAll().entrySet())
    {
      String key = entry.getKey();
      // The cast holds because every value this class writes to the file is a String.
      String value = (String) entry.getValue();
      SymLog.v(ReferralReceiver.class.getSimpleName(), String.format("  %s = %s", key, value));

      if (value != null)
      {
        mapToReturn.put(key, value);
      }
    }

    return mapToReturn;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    SymLog.v(ReferralReceiver.class.getSimpleName(), "onReceive()");

    // Check if this is an intent we can digest, else throw the intents away
    try
    {
      final BaseBundle bundle = intent.getExtras();
      if (bundle != null)
      {
        // Reading a key makes the bundle unpack its parceled extras, so a malformed payload throws
        // here and the broadcast is ignored instead of failing later.
        bundle.containsKey(null);
      }
    }
    catch (final Exception e)
    {
      return;
    }

    String referralHolder = null;

    // Is there any action?
    final String action = intent.getAction();

    if (action == null)
    {
      return;
    }

    if (!action.equals("com.android.vending.INSTALL_REFERRER"))
    {
      return;
    }

    String referrer = intent.getStringExtra("referrer");

    SymLog.d(ReferralReceiver.class.getSimpleName(), "  referrer: " + referrer);

    // A missing or empty referrer leaves earlier stored values untouched.
    if (referrer == null || referrer.length() == 0)
    {
      return;
    }

    referralHolder = referrer;

    Map<String, String> uriParams = parseReferralParams(referralHolder);

    if (uriParams == null)
    {
      return;
    }

    // save the referral string and store the extracted params
    ReferralReceiver.saveReferralString(context, referralHolder);
    // New values overwrite stored ones key by key; keys from an earlier referrer that are absent
    // now are kept.
    ReferralReceiver.storeReferrerParams(context, uriParams);
  }
}
