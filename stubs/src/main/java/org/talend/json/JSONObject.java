// Stand-in for the studio's JSON library (an old org.json repackaged): a JSON object, handing the work on to org.json.
package org.talend.json;

import java.util.Iterator;

public class JSONObject {

    final org.json.JSONObject json;

    public JSONObject() {
        this(new org.json.JSONObject());
    }

    public JSONObject(String source) throws JSONException {
        this(JSONException.call(() -> new org.json.JSONObject(source)));
    }

    JSONObject(org.json.JSONObject json) {
        this.json = json;
    }

    public boolean has(String key) {
        return json.has(key);
    }

    public Object get(String key) throws JSONException {
        return wrap(JSONException.call(() -> json.get(key)));
    }

    public String getString(String key) throws JSONException {
        return JSONException.call(() -> json.getString(key));
    }

    public boolean getBoolean(String key) throws JSONException {
        return JSONException.call(() -> json.getBoolean(key));
    }

    public int getInt(String key) throws JSONException {
        return JSONException.call(() -> json.getInt(key));
    }

    public JSONObject getJSONObject(String key) throws JSONException {
        return new JSONObject(JSONException.call(() -> json.getJSONObject(key)));
    }

    public JSONArray getJSONArray(String key) throws JSONException {
        return new JSONArray(JSONException.call(() -> json.getJSONArray(key)));
    }

    public JSONObject put(String key, Object value) throws JSONException {
        JSONException.call(() -> json.put(key, unwrap(value)));
        return this;
    }

    public Object remove(String key) {
        return wrap(json.remove(key));
    }

    @SuppressWarnings("unchecked")
    public Iterator<String> sortedKeys() {
        return json.sortedKeys();
    }

    @Override
    public String toString() {
        return json.toString();
    }

    static Object wrap(Object value) {
        if (value instanceof org.json.JSONObject) {
            return new JSONObject((org.json.JSONObject) value);
        }
        if (value instanceof org.json.JSONArray) {
            return new JSONArray((org.json.JSONArray) value);
        }
        return value;
    }

    static Object unwrap(Object value) {
        if (value instanceof JSONObject) {
            return ((JSONObject) value).json;
        }
        if (value instanceof JSONArray) {
            return ((JSONArray) value).array;
        }
        return value;
    }
}
