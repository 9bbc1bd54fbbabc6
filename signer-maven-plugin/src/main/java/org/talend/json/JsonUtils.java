/*
 * Helpers that read a UTF-8 stream into a JSONObject, copy entries from one object to another, and
 * remove, read or add values by key. A key containing "/" is taken as a path into a child object,
 * but only the first two segments are used: "a/b/c" splits into ["a","b","c"] and only "b" is
 * looked up inside child "a". The add, remove and get helpers change or read the object passed in,
 * creating or entering child objects as the path needs.
 */
package org.talend.json;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

public class JsonUtils {

    /**
     * Reads the stream line by line and joins the lines without their line breaks before parsing.
     * Both the reader and the stream are closed in the finally block, on success or failure.
     */
    public static JSONObject loadFromFile(InputStream stream) throws IOException, JSONException {

        if (stream == null) {
            throw new IllegalArgumentException("InputStream is null");
        }

        BufferedReader br = null;

        try {
            String fileContent = "";
            br = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
            String line;

            while ((line = br.readLine()) != null) {
                fileContent += line;
            }

            return new JSONObject(fileContent);
        } catch (FileNotFoundException e) {
            // A FileNotFoundException gives the caller null instead of an exception.
            return null;
        } finally {
            if (br != null) {
                br.close();
            }
            stream.close();
        }
    }

    public static void append(JSONObject source, JSONObject target) throws JSONException {

        // Entries are copied in sorted key order, one put per key, into the target.
        Iterator<String> keys = source.sortedKeys();

        while (keys.hasNext()) {
            String key = keys.next();
            target.put(key, source.get(key));
        }
    }

    public static void removeKeys(JSONObject object, String... stringsKeys) {

        for (String current : stringsKeys) {
            removeKey(object, current);
        }
    }

    /**
     * Missing keys are ignored. If the first path segment exists but is not an object, the
     * JSONException is swallowed and nothing is removed.
     */
    public static void removeKey(JSONObject object, String key) {

        if (key.contains("/")) {
            String[] split = key.split("/");

            if (object.has(split[0])) {
                try {
                    JSONObject childObject = object.getJSONObject(split[0]);

                    removeKey(childObject, split[1]);
                } catch (JSONException e) {
                }
            }
        } else {
            if (object.has(key)) {
                object.remove(key);
            }
        }
    }

    public static String get(JSONObject object, String key) throws JSONException {

        // The key is first tried as a flat key, so a stored key such as "a/b" is found before it
        // is treated as a path.
        if (object.has(key)) {
            return object.getString(key);
        }

        if (key.contains("/")) {
            String[] split = key.split("/");

            if (object.has(split[0])) {
                JSONObject childObject = object.getJSONObject(split[0]);
                return get(childObject, split[1]);
            } else {
                throw new JSONException("Missing key '" + key + "'");
            }
        } else {
            throw new JSONException("Missing key '" + key + "'");
        }
    }

    /**
     * A value starting with "{" or "[" is parsed into an object or array; any other value is
     * stored as a plain string.
     */
    public static void add(JSONObject object, String key, String value) throws JSONException {

        Object theValue;

        if (value.startsWith("{")) {
            theValue = new JSONObject(value);
        } else if (value.startsWith("[")) {
            theValue = new JSONArray(value);
        } else {
            theValue = value;
        }

        // An existing key is checked before path handling. The value is appended to the array
        // stored there. If that value is not an array, the exception is swallowed and the object
        // stays unchanged.
        if (object.has(key)) {
            try {
                JSONArray arr = object.getJSONArray(key);
                arr.put(theValue);
            } catch (JSONException e) {
            }

        } else {
            if (key.contains("/")) {
                String[] split = key.split("/");

                if (object.has(split[0])) {
                    // the child object is present we will write into it
                    JSONObject childObject = object.getJSONObject(split[0]);
                    // The raw string is passed down, so the child call parses it again.
                    add(childObject, split[1], value);
                } else {
                    // the child object is not present, we create and add it
                    // into the object
                    JSONObject childObject = new JSONObject();
                    // The new child is attached before the recursive call fills it.
                    object.put(split[0], childObject);
                    add(childObject, split[1], value);
                }
            } else {
                object.put(key, theValue);
            }
        }
    }
}
