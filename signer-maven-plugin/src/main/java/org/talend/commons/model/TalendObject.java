package org.talend.commons.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.codec.binary.Base64;
import org.talend.json.JSONArray;
import org.talend.json.JSONException;
import org.talend.json.JSONObject;
import org.talend.json.JsonUtils;

import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.signers.RSADigestSigner;

/**
 * License read from a file or a string, decrypted and checked against its signature.
 * 
 */
public final class TalendObject {

    private JSONObject properties;

    /**
     * Creates new instance from a license file.
     */
    public TalendObject(File filePath) {
        initFromFile(filePath.getAbsolutePath());
    }

    /**
     * Creates new instance.
     */
    public TalendObject(String license) {
        if (license.contains("_")) {
            init(license.split("_")[1]);
        } else {
            throw new IllegalStateException(getName("Yvprafr vainyvq"));
        }
    }

    protected void initFromFile(String filePath) {
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                throw new IllegalStateException(getName("Yvprafr abg sbhaq"));
            }
            FileInputStream fileInputStream = new FileInputStream(file);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
            String license = bufferedReader.readLine();
            if (license == null) {
                throw new IllegalStateException(getName("Yvprafr abg sbhaq"));
            }
            if (!license.contains("_")) {
                throw new IllegalStateException(getName("Yvprafr vainyvq"));
            }
            init(license.split("_")[1]);
        } catch (final Throwable t) {
            throw new IllegalStateException(t.getMessage()) {

                @Override
                public synchronized Throwable fillInStackTrace() {
                    return null;
                }

                @Override
                public String toString() {
                    return getMessage();
                }

            };
        }
    }

    protected void init(String license) {
        try {

            CryptographyPassPhrase cryptography = new CryptographyPassPhrase();
            String decrypted = cryptography.decrypt(license);
            if (decrypted == null) {
                throw new IllegalStateException(getName("Yvprafr vainyvq"));
            }
            try {
                this.properties = new JSONObject(decrypted);
            } catch (JSONException e) {
                throw new IllegalStateException(getName("Yvprafr vainyvq"));
            }
            if (checkSignature(properties) == false) {
                throw new RuntimeException("Incorrect signature");
            }

            for (String string : KeyConstants.REQUIRED_KEYS) {
                if (!this.properties.has(string)) {
                    throw new IllegalArgumentException("Required key [" + string + "] is missing !");
                }
            }
            // check date format
            try {
                new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(this.properties.getString(KeyConstants.VALIDITY_DATE));
            } catch (Exception e) {
                throw new IllegalStateException(getName("Yvprafr vainyvq"));
            }
        } catch (final Throwable t) {
            throw new IllegalStateException(t.getMessage()) {

                @Override
                public synchronized Throwable fillInStackTrace() {
                    return null;
                }

                @Override
                public String toString() {
                    return getMessage();
                }

            };
        }
    }

    private static String getName(String name) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < name.length(); i++) {
            char c = (char) name.charAt(i);
            if (c >= 'a' && c <= 'm') {
                c += 13;
            } else {
                if (c >= 'n' && c <= 'z') {
                    c -= 13;
                } else if (c >= 'A' && c <= 'M') {
                    c += 13;
                } else if (c >= 'A' && c <= 'Z') {
                    c -= 13;
                }
            }
            result.append(c);
        }
        return result.toString();
    }

    /**
     * Is module <code>technicalFeature</code> available
     */
    public boolean isAvailable(String category, String technicalFeature) {
        try {
            JSONObject jsonObject = properties.getJSONObject(KeyConstants.PRODUCTS_JSON_KEY);
            JSONArray jsonArray = jsonObject.getJSONArray(category);
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.getString(i).equals(technicalFeature)) {
                    return true;
                }
            }
            return false;
        } catch (JSONException e) {
            // if json object/array doesn't exists, module is not available
            return false;
        }
    }

    /**
     * Returns whether or not a property has been set.
     * 
     * @param key the property to check
     * @return <code>true</code> if the property has been set
     */
    public boolean has(String key) {
        return this.properties.has(key);
    }

    /**
     * Returns boolean value for specified property.
     * 
     * @param key the property to return
     * @return boolean value for specified property.
     * @throws JSONException If the property has not been set or is not convertible to boolean type.
     */
    public boolean getBoolean(String key) throws JSONException {
        return this.properties.getBoolean(key);
    }

    /**
     * Returns int value for specified property.
     * 
     * @param key the property to return
     * @return int value for specified property.
     * @throws JSONException If the property has not been set or is not convertible to int type.
     */
    public int getInt(String key) throws JSONException {
        return this.properties.getInt(key);
    }

    /**
     * Returns String value for specified property.
     * 
     * @param key the property to return
     * @return String value for specified property.
     * @throws JSONException If the property could not be read.
     */
    public String getString(String key) throws JSONException {
        return JsonUtils.get(properties, key);
    }

    /**
     * Returns Date value for specified property.
     * 
     * @param key the property to return
     * @return Date value for specified property.
     * @throws JSONException If the property has not been set
     * @throws ParseException if the date couldn't be parse
     */
    public Date getDate(String key) throws JSONException, ParseException {
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(properties.getString(key));
    }

    /**
     * Returns whether the date of the specified property has been reached.
     * 
     * @param key the property holding the date
     * @return <code>true</code> if the current date is on or after the property date.
     * @throws JSONException If the property has not been set
     * @throws ParseException if the date couldn't be parse
     */
    public boolean isExpired(String key) throws JSONException, ParseException {
        return Calendar.getInstance(Locale.US).getTime().compareTo(getDate(key)) >= 0;
    }

    /**
     * Get license properties.
     */
    public JSONObject getProperties() {
        return this.properties;
    }

    /**
     * Get authorized plugin list.
     */
    public JSONArray getPlugins() {

        try {
            JSONObject jsonObject = properties.getJSONObject(KeyConstants.PRODUCTS_JSON_KEY);

            JSONArray jsonArray = jsonObject.getJSONArray(KeyConstants.RCP_AUTHORIZED_PLUG_INS_JSON_KEY);

            return jsonArray;
        }

        catch (JSONException e) {
            throw new IllegalStateException(getName("Yvprafr vainyvq"));
        }

    }

    /**
     * @param properties : json object received by getProperties().
     * 
     * @return true if signature is valid.
     * 
     * @throws UnsupportedEncodingException
     * @throws SignatureException
     * @throws InvalidKeyException
     * @throws InvalidKeySpecException
     * @throws NoSuchAlgorithmException
     */
    public static boolean checkSignature(JSONObject properties) throws UnsupportedEncodingException, SignatureException,
            InvalidKeyException, InvalidKeySpecException, NoSuchAlgorithmException {
        try {

            // clean then encode json object
            JSONObject tmp = new JSONObject(properties.toString());

            String signature64 = tmp.getString(KeyConstants.SIGNATURE_JSON_KEY);

            byte[] signature = Base64.decodeBase64(signature64.getBytes("UTF-8"));

            BigInteger mod = new BigInteger(properties.getJSONObject(KeyConstants.PUBLIC_KEY_JSON_KEY)
                    .getString(KeyConstants.PUBLIC_KEY_MODULO_JSON_KEY));
            BigInteger exp = new BigInteger(properties.getJSONObject(KeyConstants.PUBLIC_KEY_JSON_KEY)
                    .getString(KeyConstants.PUBLIC_KEY_EXPONENT_JSON_KEY));

            RSAKeyParameters publicKey = new RSAKeyParameters(false, mod, exp);

            RSADigestSigner verifier = new RSADigestSigner(new MD5Digest());

            verifier.init(false, publicKey);

            tmp.remove(KeyConstants.SIGNATURE_JSON_KEY);

            byte[] message = tmp.toString().getBytes("UTF-8");

            verifier.update(message, 0, message.length);

            return verifier.verifySignature(signature);

        }

        catch (JSONException e) {
            throw new RuntimeException("Missing signature");
        }
    }
}
