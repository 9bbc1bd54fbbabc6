// Stand-in for the configurator's helper: the product type, bundles and values that a licence gives (every licence
// is refused by the licence reader, so these are reached only behind that refusal), and bundle file names. It is
// built with signer-maven-plugin, beside the licence reader that it calls.
package org.talend.configurator.common.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.osgi.framework.BundleContext;
import org.talend.commons.model.KeyConstants;
import org.talend.commons.model.TalendObject;
import org.talend.configurator.common.config.TalendConfiguratorManager;
import org.talend.configurator.common.model.BundleInfo;
import org.talend.json.JSONArray;
import org.talend.json.JSONObject;

public final class ConfiguratorHelper {

    private static final ConfiguratorHelper INSTANCE = new ConfiguratorHelper();

    private ConfiguratorHelper() {
    }

    public static ConfiguratorHelper getInstance() {
        return INSTANCE;
    }

    /** The evaluator of the licence in use. */
    public static TalendConfiguratorManager getManager() {
        return new TalendConfiguratorManager();
    }

    public static KeyConstants.ProjectType getProductTypeFromLicense(TalendObject licence) throws IOException {
        try {
            return KeyConstants.ProjectType.valueOf(licence.getString("products/" + KeyConstants.BRANDING_TYPE)); //$NON-NLS-1$
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public static String getTalendObjectValue(TalendObject licence, String category, String key) throws IOException {
        try {
            return licence.getString(category + '/' + key);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** "org.foo.bar_1.2.3.v2024.jar" (or a folder of that name) gives "org.foo.bar". */
    public static String getCleanPluginName(String bundleName) {
        String name = new File(bundleName).getName();
        int version = name.indexOf('_');
        if (version != -1) {
            return name.substring(0, version);
        }
        return name.endsWith(".jar") ? name.substring(0, name.length() - 4) : name; //$NON-NLS-1$
    }

    /** The bundles that the licence authorises for a product type, with their versions. */
    public Set<BundleInfo> getBundleListFromLicence(BundleContext context, KeyConstants.ProjectType type, boolean all) {
        TalendObject licence = Utils.getTalendObject();
        Set<BundleInfo> bundles = new HashSet<>();
        JSONArray plugins = licence.getPlugins();
        for (int i = 0; plugins != null && i < plugins.length(); i++) {
            try {
                JSONObject plugin = new JSONObject(plugins.getString(i));
                if (all || plugin.getString(KeyConstants.PLUGIN_PRODUCT_ARRAY_JSON_KEY).contains(type.name())) {
                    bundles.add(new BundleInfo(plugin.getString(KeyConstants.PLUGIN_SYMBO_NAME_JSON_KEY),
                            plugin.getString(KeyConstants.PLUGIN_VERSION_JSON_KEY)));
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return bundles;
    }

    /** The bundles (name to version) of a patch's feature index that the licence authorises. */
    public Map<String, String> getExtraBundleInfo4Patch(File featureIndexFile, BundleContext context) throws IOException {
        Properties index = new Properties();
        try (InputStream in = Files.newInputStream(featureIndexFile.toPath())) {
            index.load(in);
        }
        Set<String> authorised = new HashSet<>();
        for (BundleInfo info : getBundleListFromLicence(context, null, true)) {
            authorised.add(info.getSymbolicName());
        }
        Map<String, String> extra = new HashMap<>();
        index.stringPropertyNames().stream().filter(authorised::contains).forEach(name -> extra.put(name, index.getProperty(name)));
        return extra;
    }

    /** The bundles (name to version) that the licence drops from the studio. */
    public Map<String, String> getDropBundleInfo() throws IOException {
        Map<String, String> drop = new HashMap<>();
        try {
            JSONArray dropped = Utils.getTalendObject().getProperties().getJSONObject(KeyConstants.PRODUCTS_JSON_KEY)
                    .getJSONArray("drop.plug-ins"); //$NON-NLS-1$
            for (int i = 0; i < dropped.length(); i++) {
                String[] bundle = dropped.getString(i).split("_", 2); //$NON-NLS-1$
                drop.put(bundle[0], bundle.length > 1 ? bundle[1] : null);
            }
        } catch (org.talend.json.JSONException e) {
            throw new IOException(e);
        }
        return drop;
    }
}
