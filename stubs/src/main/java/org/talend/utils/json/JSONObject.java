// Stand-in for the host utilities' JSON object, handing on to org.json.
package org.talend.utils.json;

public class JSONObject {

    private final org.json.JSONObject json;

    public JSONObject(String source) throws org.json.JSONException {
        json = new org.json.JSONObject(source);
    }

    public Object get(String key) throws org.json.JSONException {
        return json.get(key);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
