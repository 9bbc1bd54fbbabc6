/*
 * Holds the item-versioning counts filled in by PendoItemVersioningManager, with JsonProperty
 * names fixing the JSON keys used when the properties are serialised for tracking.
 */
package org.talend.core.tis.pendo;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import org.talend.core.pendo.properties.IPendoDataProperties;

public class PendoItemVersioningProperties implements IPendoDataProperties {

    @JsonProperty("total_latest_items")
    private int totalLatestItems;

    @JsonProperty("total_old_items")
    private int totalOldItems;

    /**
     * Maps a repository type name to its count of latest, non-built-in items; types with a zero
     * count are left out by the manager.
     */
    @JsonProperty("latest_items")
    private Map<String, Integer> latestItems;

    /**
     * Maps a repository type name to the number of versions beyond the first across its items;
     * zero entries are absent.
     */
    @JsonProperty("old_items")
    private Map<String, Integer> oldItems;

    /**
     * Counts active tRunJob nodes whose pinned job version is neither blank nor "Latest"; the
     * joblet and cTalendJob fields below follow the same rule for their own parameters.
     */
    @JsonProperty("tRunJob_with_old_version")
    private int tRunJobWithOldVersion;

    @JsonProperty("Joblet_with_old_version")
    private int jobletWithOldVersion;

    @JsonProperty("cTalendJob_with_old_version")
    private int cTalendJobWithOldVersion;

    public int getTotalLatestItems() {
        return totalLatestItems;
    }

    public void setTotalLatestItems(int totalLatestItems) {
        this.totalLatestItems = totalLatestItems;
    }

    public int getTotalOldItems() {
        return totalOldItems;
    }

    public void setTotalOldItems(int totalOldItems) {
        this.totalOldItems = totalOldItems;
    }

    public Map<String, Integer> getLatestItems() {
        return latestItems;
    }

    public void setLatestItems(Map<String, Integer> latestItems) {
        this.latestItems = latestItems;
    }

    public Map<String, Integer> getOldItems() {
        return oldItems;
    }

    public void setOldItems(Map<String, Integer> oldItems) {
        this.oldItems = oldItems;
    }

    public int gettRunJobWithOldVersion() {
        return tRunJobWithOldVersion;
    }

    public void settRunJobWithOldVersion(int tRunJobWithOldVersion) {
        this.tRunJobWithOldVersion = tRunJobWithOldVersion;
    }

    public int getJobletWithOldVersion() {
        return jobletWithOldVersion;
    }

    public void setJobletWithOldVersion(int jobletWithOldVersion) {
        this.jobletWithOldVersion = jobletWithOldVersion;
    }

    public int getcTalendJobWithOldVersion() {
        return cTalendJobWithOldVersion;
    }

    public void setcTalendJobWithOldVersion(int cTalendJobWithOldVersion) {
        this.cTalendJobWithOldVersion = cTalendJobWithOldVersion;
    }

}
