// Stand-in for the configurator's bundle entry: a bundle's symbolic name and version.
package org.talend.configurator.common.model;

public class BundleInfo {

    private final String symbolicName;

    private final String version;

    public BundleInfo(String symbolicName, String version) {
        this.symbolicName = symbolicName;
        this.version = version;
    }

    public String getSymbolicName() {
        return symbolicName;
    }

    public String getVersion() {
        return version;
    }
}
