/*
 * Stamps an EMF item's Property with a keyed SHA-256 value in its additional properties, and later
 * checks that value. The value is hashed from the property id followed by the encoded signing
 * private key, which the constructor loads once from the KeyStoreManager into pKey. It depends
 * only on the id and the key, so other edits to the item leave it unchanged. digest writes the
 * value and saves the owning resource only when it differs from the stored one, using a resource
 * handler that forwards to the registered handlers except DigestResourceHandler. validate and
 * isDigestValid recompute the value and compare it with the stored one.
 */
package org.talend.core.tis.xml;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.runtime.model.emf.provider.EmfResourcesFactoryReader;
import org.talend.commons.runtime.model.emf.provider.ResourceHandler;
import org.talend.core.model.properties.Property;
import org.talend.core.tis.data.SignatureSettings;
import org.talend.signature.keystore.KeyStoreManager;
import org.talend.core.tis.emf.DigestResourceHandler;

public class ItemDigester {

    /**
     * Null when loading the key failed; getDigest then throws, so every digest or validity check
     * fails.
     */
    protected PrivateKey pKey = null;

    private static final String DIGEST_ALG = "SHA-256";

    private static final String DIGEST_KEY = "item_key";

    public static final String SIGNATURE = "Signature";

    /**
     * Result codes; validate combines them with bitwise OR into an int, and V_VALID (0) means a
     * digest is present and matches.
     */
    public static final int V_VALID = 0;

    public static final int V_INVALID = 13;

    public static final int V_NO_DIGEST = 26;

    public static final int V_NO_SIGNATURE = 52;

    public static final int V_SIGNATURE_MULTIPLE = 104;

    public static final int V_INVALID_ALGORITHM = 208;

    public static final int V_INVALID_SIGN_NODE = 416;

    public static final int V_NO_CA = 832;

    public static final int V_MISSING_TIMESTAMP = 1664;

    public static final int V_INVALID_TIMESTAMP = 3328;

    public ItemDigester() {
        // init runs from the constructor, so an overriding getSigningKey or getKeyStoreManager is
        // called before any subclass field initializers have run.
        this.init();
    }

    /**
     * Returns true only when it wrote output. On the first call there is no stored key, so the
     * value is written. A second call with the same id and key finds equal strings and returns
     * false without writing to os.
     */
    public boolean digest(Resource resource, OutputStream os) throws Exception {
        if (resource == null) {
            throw new IllegalArgumentException("resource is null");
        }
        Property property = ItemResourceHelper.getProperty(resource);
        boolean update = true;
        // The value is computed before the stored-key check, so a missing signing key throws even
        // when nothing would be saved.
        String hashNew = getDigest(resource);
        if (this.containDigest(resource)) {
            String hashOld = (String) property.getAdditionalProperties().get(DIGEST_KEY);
            update = !StringUtils.equals(hashOld, hashNew);
        }
        if (update) {
            property.getAdditionalProperties().put(DIGEST_KEY, hashNew);
            Map<String, Object> options = EmfResourcesFactoryReader.INSTANCE.getSaveOptions(resource);

            // Copying leaves the shared save options untouched while this save uses its own
            // handler.
            Map<String, Object> optionsCopy = new HashMap<String, Object>();
            optionsCopy.putAll(options);
            optionsCopy.put(XMLResource.OPTION_RESOURCE_HANDLER, getResourceHandler());

            // Saves the resource that owns the Property into os, which may differ from the
            // resource argument.
            property.eResource().save(os, optionsCopy);
            return true;
        }
        return false;
    }

    /**
     * Returns 0, V_NO_DIGEST or V_INVALID. Each check returns at once, so at most one flag is set.
     */
    public int validate(Resource resource) throws Exception {
        int result = 0;
        if (!containDigest(resource)) {
            result |= V_NO_DIGEST;
            return result;
        }
        if (!isDigestValid(resource)) {
            result |= V_INVALID;
            return result;
        }
        return result;
    }

    public boolean isDigestValid(Resource resource) throws Exception {
        if (resource == null) {
            throw new IllegalArgumentException("property is null");
        }

        // An absent key gives false before any digest is computed.
        if (!containDigest(resource)) {
            return false;
        }

        Property property = ItemResourceHelper.getProperty(resource);

        String digestStr = (String) property.getAdditionalProperties().get(DIGEST_KEY);

        // Null and empty stored values both count as invalid.
        if (StringUtils.isEmpty(digestStr)) {
            return false;
        }

        // Throws IllegalArgumentException when the signing key was not loaded.
        final String calculatedDigest = getDigest(resource);

        return StringUtils.equals(digestStr, calculatedDigest);

    }

    public boolean containDigest(Resource resource) {
        if (resource == null) {
            return false;
        }

        Property property = ItemResourceHelper.getProperty(resource);

        // Tests only that the key is present; the stored value may still be null or empty.
        return property.getAdditionalProperties().containsKey(DIGEST_KEY);

    }

    protected String getDigest(Resource resource) throws NoSuchAlgorithmException {
        if (resource == null) {
            throw new IllegalArgumentException("resource is null");
        }

        Property property = ItemResourceHelper.getProperty(resource);

        byte[] data;

        if (pKey == null) {
            throw new IllegalArgumentException("private key is null");
        }

        MessageDigest digest = MessageDigest.getInstance(DIGEST_ALG);
        // The buffer is laid out as the id's UTF-8 bytes followed by the key encoding. For
        // example, a 3-byte id and an N-byte key give 3 + N bytes, with the key starting at offset
        // 3.
        byte[] idBytes = property.getId().getBytes(StandardCharsets.UTF_8);
        data = new byte[idBytes.length + pKey.getEncoded().length];

        System.arraycopy(idBytes, 0, data, 0, idBytes.length);
        System.arraycopy(pKey.getEncoded(), 0, data, idBytes.length, pKey.getEncoded().length);
        final byte[] digestData = digest.digest(data);
        // Signum 1 reads the hash as unsigned, and %064x pads back any leading zero bytes, giving
        // exactly 64 lowercase hex characters.
        return String.format("%064x", new BigInteger(1, digestData));
    }

    protected void init() {
        this.pKey = getSigningKey();
    }

    /**
     * Logs the failure and returns null on any failure to load the key, including a
     * ClassCastException when the alias holds no private-key entry.
     */
    protected PrivateKey getSigningKey() {
        try {
            KeyStore store = getKeyStoreManager().getSignKeyStore();
            KeyStore.PrivateKeyEntry keyEntry = (KeyStore.PrivateKeyEntry) store.getEntry(
                    getKeyStoreManager().getSignKeyStoreSetting().getKeyAlias(),
                    new KeyStore.PasswordProtection(getKeyStoreManager().getSignKeyStoreSetting().getKeyPassword()));
            return keyEntry.getPrivateKey();
        } catch (NoSuchAlgorithmException e) {
            ExceptionHandler.process(e);
        } catch (UnrecoverableEntryException e) {
            ExceptionHandler.process(e);
        } catch (KeyStoreException e) {
            ExceptionHandler.process(e);
        } catch (RuntimeException e) {
            // the licence refused, or no signing key in it
            ExceptionHandler.process(e);
        }
        ExceptionHandler.log("ItemDigestService.getSigningKey, can not load signing key");
        return null;
    }

    protected KeyStoreManager getKeyStoreManager() {
        return SignatureSettings.getKeyStoreManager();
    }

    /**
     * Each call returns a new handler with its own lazily built handler list.
     */
    protected XMLResource.ResourceHandler getResourceHandler() {
        return new XMLResource.ResourceHandler() {

            ResourceHandler handlers[];

            // Built on first use: the registered handlers in registry order, with every
            // DigestResourceHandler removed.
            ResourceHandler[] getResourceHandlers() {
                if (handlers == null) {
                    if (handlers == null) {
                        handlers = EmfResourcesFactoryReader.INSTANCE.getResourceHandlers();
                        List<ResourceHandler> handlerList = new ArrayList<ResourceHandler>(Arrays.asList(handlers));

                        Iterator<ResourceHandler> it = handlerList.iterator();
                        while (it.hasNext()) {
                            ResourceHandler rh = it.next();
                            if (rh instanceof DigestResourceHandler) {
                                it.remove();
                            }
                        }

                        handlers = handlerList.toArray(new ResourceHandler[0]);
                    }

                }
                return handlers;
            }

            @Override
            public void preLoad(XMLResource resource, InputStream inputStream, Map<?, ?> options) {
                // Each callback here and below forwards the same arguments to every kept handler
                // in order.
                for (ResourceHandler handler : getResourceHandlers()) {
                    handler.preLoad(resource, inputStream, options);
                }
            }

            @Override
            public void postLoad(XMLResource resource, InputStream inputStream, Map<?, ?> options) {
                for (ResourceHandler handler : getResourceHandlers()) {
                    handler.postLoad(resource, inputStream, options);
                }
            }

            @Override
            public void preSave(XMLResource resource, OutputStream outputStream, Map<?, ?> options) {
                for (ResourceHandler handler : getResourceHandlers()) {
                    handler.preSave(resource, outputStream, options);
                }
            }

            @Override
            public void postSave(XMLResource resource, OutputStream outputStream, Map<?, ?> options) {
                for (ResourceHandler handler : getResourceHandlers()) {
                    handler.postSave(resource, outputStream, options);
                }
            }

        };
    }

}
