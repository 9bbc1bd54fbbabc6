package org.talend.core.tis.data;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.talend.commons.model.TalendObject;
import org.talend.configurator.common.utils.Utils;
import org.talend.signature.keystore.KeyStoreManager;

/**
 * The settings of item signatures: the grace periods in which unsigned items are accepted, and the licence's key
 * stores.
 */
public class SignatureSettings {

    /**
     * The grace period: a migration token's {company: end}, else {licence customer: the later end of the product's
     * and the project's grace periods}; empty when there is none.
     */
    public static Map<String, Date> getGPTime() {
        Map<String, Date> tokenTime = ProductDateHelper.getMigrationTokenTime();
        if (tokenTime != null && !tokenTime.isEmpty()) {
            return tokenTime;
        }
        String customer = ImportValidator.getCustomer();
        Date product = ProductDateHelper.getProductGPTime();
        Date project = ProductDateHelper.getProjectGPTime();
        Date end = product == null || project != null && project.after(product) ? project : product;
        if (customer == null || end == null) {
            return Collections.emptyMap();
        }
        return Collections.singletonMap(customer, end);
    }

    /** The key stores of the licence in use. */
    public static KeyStoreManager getKeyStoreManager() {
        return new KeyStoreManager(new TalendObject(Utils.getObjectFile()));
    }
}
