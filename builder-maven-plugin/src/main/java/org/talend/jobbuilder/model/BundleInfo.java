/*
 * Parses one comma-separated bundles.info line into five text fields and writes them back in the
 * same order with toString. Equality and hashing use only the id and version, so two lines for the
 * same bundle at different locations count as equal.
 */
package org.talend.jobbuilder.model;

import java.util.Objects;

/**
 * One line of an Equinox bundles.info: "id,version,location,startLevel,autoStart".
 */
public class BundleInfo {

    private String bundleId;

    private String bundleVersion;

    private String bundleLocation;

    private String startLevel;

    private String autoStart;

    public BundleInfo(String line) {
        // The line is trimmed first and must have at least five fields. Because split drops
        // trailing empty strings, a line such as "a,1,loc,4," gives four fields, and fields[4]
        // throws ArrayIndexOutOfBoundsException.
        String[] fields = line.trim().split(",");
        bundleId = fields[0];
        bundleVersion = fields[1];
        bundleLocation = fields[2];
        startLevel = fields[3];
        autoStart = fields[4];
    }

    public String getBundleId() {
        return bundleId;
    }

    public String getBundleVersion() {
        return bundleVersion;
    }

    public void setBundleVersion(String bundleVersion) {
        this.bundleVersion = bundleVersion;
    }

    public String getBundleLocation() {
        return bundleLocation;
    }

    public void setBundleLocation(String bundleLocation) {
        this.bundleLocation = bundleLocation;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof BundleInfo && bundleId.equals(((BundleInfo) obj).bundleId)
                && bundleVersion.equals(((BundleInfo) obj).bundleVersion);
    }

    @Override
    public int hashCode() {
        return Objects.hash(bundleId, bundleVersion);
    }

    @Override
    public String toString() {
        return String.join(",", bundleId, bundleVersion, bundleLocation, startLevel, autoStart);
    }
}
