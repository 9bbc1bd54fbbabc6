// Stand-in for the configurator's licence evaluator: answers from a licence that the licence reader accepted (the
// stand-in decryption accepts none, so creating it from the studio's licence file is refused).
package org.talend.configurator.common.config;

import java.util.HashSet;
import java.util.Set;

import org.talend.commons.model.KeyConstants;
import org.talend.commons.model.TalendObject;
import org.talend.configurator.common.utils.Utils;
import org.talend.json.JSONArray;

public class TalendConfiguratorManager {

    private final TalendObject licence;

    /** The studio's licence in use. */
    public TalendConfiguratorManager() {
        this(Utils.getTalendObject());
    }

    public TalendConfiguratorManager(TalendObject licence) {
        this.licence = licence;
    }

    public boolean hasBigDataFeature() {
        return licence.isAvailable("features", "bigdata"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public boolean isExpired() {
        try {
            return licence.isExpired(KeyConstants.VALIDITY_DATE);
        } catch (Exception e) {
            return true;
        }
    }

    /** The licence is for this studio's major version. */
    public boolean isVersionCorrect() {
        try {
            return licence.getString("products/version").equals(org.talend.commons.utils.VersionUtils.getTalendVersion()); //$NON-NLS-1$
        } catch (Exception e) {
            return false;
        }
    }

    public String getCompanyName() {
        try {
            return licence.getString(KeyConstants.COMPANY_NAME);
        } catch (Exception e) {
            return null;
        }
    }

    /** The components that the licence does not allow. */
    public Set<String> getCompBlackList() {
        Set<String> components = new HashSet<>();
        try {
            JSONArray array = licence.getProperties().getJSONObject(KeyConstants.PRODUCTS_JSON_KEY)
                    .getJSONArray("components.blacklist"); //$NON-NLS-1$
            for (int i = 0; i < array.length(); i++) {
                components.add(array.getString(i));
            }
        } catch (Exception e) {
            // no blacklist in the licence
        }
        return components;
    }
}
