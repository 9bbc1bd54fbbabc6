// Stand-in for the studio's JSON library (an old org.json repackaged): a JSON array, handing the work on to org.json.
package org.talend.json;

public class JSONArray {

    final org.json.JSONArray array;

    public JSONArray(String source) throws JSONException {
        this(JSONException.call(() -> new org.json.JSONArray(source)));
    }

    JSONArray(org.json.JSONArray array) {
        this.array = array;
    }

    public int length() {
        return array.length();
    }

    public String getString(int index) throws JSONException {
        return JSONException.call(() -> array.getString(index));
    }

    public JSONArray put(Object value) {
        array.put(JSONObject.unwrap(value));
        return this;
    }

    @Override
    public String toString() {
        return array.toString();
    }
}
