/*
 * Gives subclasses getters that each read one key of a JSONObject. hasValue chooses between the
 * library getter and the default, so a null object, an absent key and an explicit JSON null all
 * give the same default. Each list getter builds a new list on every call. Null items become the
 * element default, so the list keeps the array's length. Booleans go through toBoolean, which
 * accepts booleans, numbers and their text forms.
 */
package com.calterio.Helper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the JSON-backed models (Post, Content). Each getter reads one key; a missing or null key
 * gives a default instead of an exception: 0, 0.0, false, "", an empty list or an empty
 * JSONObject. A value of the wrong type still throws JSONException.
 */
public class JsonParser implements Serializable {

    private static boolean hasValue(JSONObject jObj, String key) {
        return jObj != null && jObj.has(key) && !jObj.isNull(key);
    }

    /**
     * Accepts true/false, 1/0 and their string forms ("true", "1", ...).
     */
    private static Boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // Numbers are truncated first: 0.5 has intValue 0 and gives false, while 2 gives true.
            return ((Number) value).intValue() != 0;
        }
        // Any other value is compared as text: " TRUE " trims to TRUE and gives true, while "2"
        // and "yes" give false.
        String text = value.toString().trim();
        return text.equalsIgnoreCase("true") || text.equals("1");
    }

    protected Integer getJsonInteger(JSONObject jObj, String key) throws JSONException {
        // getInt also converts a numeric string or a double: "7" and 7.9 both give 7, and a
        // non-numeric string throws JSONException.
        return hasValue(jObj, key) ? jObj.getInt(key) : 0;
    }

    protected Double getJsonDouble(JSONObject jObj, String key) throws JSONException {
        return hasValue(jObj, key) ? jObj.getDouble(key) : 0.0;
    }

    protected String getJsonString(JSONObject jObj, String key) throws JSONException {
        return hasValue(jObj, key) ? jObj.getString(key) : "";
    }

    protected Boolean getJsonBoolean(JSONObject jObj, String key) throws JSONException {
        return hasValue(jObj, key) ? toBoolean(jObj.get(key)) : false;
    }

    protected JSONObject getJsonObject(JSONObject jObj, String key) throws JSONException {
        return hasValue(jObj, key) ? jObj.getJSONObject(key) : new JSONObject();
    }

    protected List<Integer> getJsonIntegerList(JSONObject jObj, String key) throws JSONException {
        List<Integer> list = new ArrayList<>();
        if (hasValue(jObj, key)) {
            JSONArray array = jObj.getJSONArray(key);
            for (int i = 0; i < array.length(); i++) {
                // A null item becomes 0 in place, so indexes still match the JSON array.
                list.add(array.isNull(i) ? 0 : array.getInt(i));
            }
        }
        return list;
    }

    protected List<Double> getJsonDoubleList(JSONObject jObj, String key) throws JSONException {
        List<Double> list = new ArrayList<>();
        if (hasValue(jObj, key)) {
            JSONArray array = jObj.getJSONArray(key);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.isNull(i) ? 0.0 : array.getDouble(i));
            }
        }
        return list;
    }

    protected List<String> getJsonStringList(JSONObject jObj, String key) throws JSONException {
        List<String> list = new ArrayList<>();
        if (hasValue(jObj, key)) {
            JSONArray array = jObj.getJSONArray(key);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.isNull(i) ? "" : array.getString(i));
            }
        }
        return list;
    }

    protected List<Boolean> getJsonBooleanList(JSONObject jObj, String key) throws JSONException {
        List<Boolean> list = new ArrayList<>();
        if (hasValue(jObj, key)) {
            JSONArray array = jObj.getJSONArray(key);
            for (int i = 0; i < array.length(); i++) {
                // A null item yields false without calling toBoolean. Any other item goes through
                // the same rules as getJsonBoolean.
                list.add(!array.isNull(i) && toBoolean(array.get(i)));
            }
        }
        return list;
    }
}
