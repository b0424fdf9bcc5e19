/*
 * Serves typed values and arrays from the SDO bytes read as a JSON object, falling back to a
 * built-in default object. The first getter call runs getJSON, which parses whatever getSDO
 * returns, substitutes the default when parsing fails, and clears the inherited packet so that a
 * later getJSON call fetches again. Each getter looks a key up in the parsed object first, then in
 * the default, and otherwise returns a fixed placeholder: -1, an empty string, {-1} or {""}.
 */
package com.lanretro.sdoconsumer;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lanretro.symlog.SymLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDOConsumerJSON extends SDOConsumer {

    private JSONObject originalJson;
    private JSONObject parsedJson;

    public SDOConsumerJSON(@NonNull Context context,
                           @NonNull String identifier,
                           @NonNull JSONObject defaultJSON) {
        // The default is kept twice: as bytes, which the fetcher returns when no verified SDO is
        // available, and as an object for per-key fallback.
        super(context, identifier, defaultJSON.toString().getBytes());
        originalJson = defaultJSON;
    }

    public SDOConsumerJSON(@NonNull Context context,
                           @NonNull String identifier,
                           @NonNull String defaultJSON) {
        super(context, identifier, defaultJSON.getBytes());
        // An invalid default string fails here at construction, as a RuntimeException, rather than
        // on a later lookup.
        originalJson = parseJson(defaultJSON);
    }

    private static JSONObject parseJson(String jsonString) {
        JSONObject ret = null;
        try {
            ret = new JSONObject(jsonString);
        } catch (JSONException je) {
            throw new RuntimeException("SDOConsumerJSON.createJSONObject():JSONException=" + je
                    .toString());
        }
        return ret;
    }

    private long [] parseLongArray(JSONArray jsonArray) {
        long [] values = new long[jsonArray.length()];
        // Slot 0 starts at -1 and the other slots at 0, and a slot keeps that value only when its
        // element cannot be read as a long; for example [5, "x", 7] gives {5, 0, 7} and ["x", 2]
        // gives {-1, 2}.
        if (values.length > 0) {
            values[0] = -1;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                values[i] = jsonArray.getLong(i);
            } catch (JSONException je) {
                SymLog.e("SDOConsumerJSON", "Exception while parsing jsonArray" + je.getMessage());
            }
        }
        return values;
    }

    private String [] parseStringArray(JSONArray jsonArray) {
        String [] values = new String[jsonArray.length()];
        // Mirrors parseLongArray, except that unreadable slots after the first stay null rather
        // than 0.
        if (values.length > 0) {
            values[0] = "";
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                values[i] = jsonArray.getString(i);
            } catch (JSONException je) {
                SymLog.e("SDOConsumerJSON", "Exception while parsing jsonArray" + je.getMessage());
            }
        }
        return values;
    }

    public long[] getArrayLong(@NonNull String key) {

        long [] values = {-1};
        // Parsed lazily once; after that the same object serves every lookup until getJSON is
        // called again.
        if (parsedJson == null) {
            parsedJson = getJSON();
        }
        try {
            // A key present in the parsed SDO wins over the default; the default is consulted only
            // when the SDO lacks the key.
            if (parsedJson.has(key)) {
                values = parseLongArray((JSONArray) parsedJson.get(key));
            } else if (originalJson.has(key)) {
                values = parseLongArray((JSONArray) originalJson.get(key));
            }
        } catch (JSONException je) {
            //return default array
        }
        return values;
    }

    public String[] getArrayString(@NonNull String key) {

        String [] values = {""};
        if (parsedJson == null) {
            parsedJson = getJSON();
        }
        try {
            if (parsedJson.has(key)) {
                values = parseStringArray((JSONArray) parsedJson.get(key));
            } else if (originalJson.has(key)) {
                values = parseStringArray((JSONArray) originalJson.get(key));
            }
        } catch (JSONException je) {
            //return default array
        }
        return values;
    }

    public JSONObject getJSON() {
        try {
            // getSDO returns the cached packet or asks the fetcher, and the bytes are decoded with
            // the platform default charset.
            parsedJson = new JSONObject(new String(this.getSDO()));
        } catch (JSONException je) {
            SymLog.e("SDOConsumerJSON", "Unable to parse JSON Object");
            parsedJson = originalJson;
        }
        mSDOPacket = null;    //Once parsed SDO has been pulled back, need to empty the original so
        // that next access by the stale value isn't accessed by mistake
        return parsedJson;
    }

    public long getValueLong(@NonNull String key) {
        if (parsedJson == null) {
            parsedJson = getJSON();
        }
        // -1 is returned when the key is in neither object or its value cannot be read as a long.
        long value = -1;
        try {
            if (parsedJson.has(key)) {
                value = parsedJson.getLong(key);
            } else if (originalJson.has(key)) {
                value = originalJson.getLong(key);
            }
        } catch (JSONException je) {
            //return default value
        }
        return value;
    }

    public String getValueString(@NonNull String key) {
        // The empty string is returned when the key is in neither the parsed SDO nor the default.
        String value = "";
        if (parsedJson == null) {
            parsedJson = getJSON();
        }
        try {
            if (parsedJson.has(key)) {
                value = (String) parsedJson.get(key);
            } else if (originalJson.has(key)) {
                value = (String) originalJson.get(key);
            }
        } catch (JSONException je) {
            //return default value
        }
        return value;
    }

}
