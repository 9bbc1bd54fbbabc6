// Stand-in for the studio's JSON library (an old org.json repackaged): the checked exception of a bad JSON text or a missing key.
package org.talend.json;

public class JSONException extends Exception {

    private static final long serialVersionUID = 1L;

    public JSONException(String message) {
        super(message);
    }

    interface Call<T> {

        T run() throws org.json.JSONException;
    }

    /**
     * Runs a call on org.json, giving its exception back as this one.
     */
    static <T> T call(Call<T> call) throws JSONException {
        try {
            return call.run();
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }
}
