package org.talend.core.tis.ptp;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This is the entity for collected PTP track data
 */
public class PTPDataEntity {

    @JsonProperty(value = "id")
    String id;

    @JsonProperty(value = "source")
    String source;

    @JsonProperty(value = "specversion")
    String specVersion;

    @JsonProperty(value = "type")
    String type;

    @JsonProperty(value = "datacontenttype")
    String dataContentType;

    /**
     * Set by buildPTPData as a UTC time string with a literal 'Z' suffix, for example
     * "2024-01-05T10:15:30.123Z".
     */
    @JsonProperty(value = "time")
    String time;

    /**
     * Taken from the tenantId in the account info, and buildPTPData throws before serialising if
     * it is blank, so a sent record always carries a non-blank value.
     */
    @JsonProperty(value = "orgaccountid")
    String orgAccountId;

    /**
     * Holds a data center label such as "aws_eu", not the repository id it was matched from.
     * buildPTPData refuses to build the record when no label matches.
     */
    @JsonProperty(value = "orgtalenddc")
    String orgTalendDC;

    /**
     * Filled from VersionUtils.getInternalMajorVersion().
     */
    @JsonProperty(value = "studioversion")
    String studioVersion;

    /**
     * Stays null when no IInstalledPatchService is available, so the schema must accept a missing
     * release.
     */
    @JsonProperty(value = "studiorelease")
    String studioRelease;

    @JsonProperty(value = "studiocomponentlabel")
    String studioComponentLabel;

    /**
     * The four studio fields and data are copied unchanged from the caller, so null values reach
     * the JSON as null.
     */
    @JsonProperty(value = "studiojobid")
    String studioJobId;

    @JsonProperty(value = "studiojobcomponentid")
    String studioJobComponentId;

    /**
     * buildPTPData declares its content type as "application/xml", so this is expected to hold XML
     * text carried as a string.
     */
    @JsonProperty(value = "data")
    String data;

    /**
     * Getter for id.
     * 
     * @return the id
     */
    public String getId() {
        return this.id;
    }

    /**
     * Sets the id.
     * 
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Getter for source.
     * 
     * @return the source
     */
    public String getSource() {
        return this.source;
    }

    /**
     * Sets the source.
     * 
     * @param source the source to set
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Getter for specVersion.
     * 
     * @return the specVersion
     */
    public String getSpecVersion() {
        return this.specVersion;
    }

    /**
     * Sets the specVersion.
     * 
     * @param specVersion the specVersion to set
     */
    public void setSpecVersion(String specVersion) {
        this.specVersion = specVersion;
    }

    /**
     * Getter for type.
     * 
     * @return the type
     */
    public String getType() {
        return this.type;
    }

    /**
     * Sets the type.
     * 
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Getter for dataContentType.
     * 
     * @return the dataContentType
     */
    public String getDataContentType() {
        return this.dataContentType;
    }

    /**
     * Sets the dataContentType.
     * 
     * @param dataContentType the dataContentType to set
     */
    public void setDataContentType(String dataContentType) {
        this.dataContentType = dataContentType;
    }

    /**
     * Getter for time.
     * 
     * @return the time
     */
    public String getTime() {
        return this.time;
    }

    /**
     * Sets the time.
     * 
     * @param time the time to set
     */
    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Getter for orgAccountId.
     * 
     * @return the orgAccountId
     */
    public String getOrgAccountId() {
        return this.orgAccountId;
    }

    /**
     * Sets the orgAccountId.
     * 
     * @param orgAccountId the orgAccountId to set
     */
    public void setOrgAccountId(String orgAccountId) {
        this.orgAccountId = orgAccountId;
    }

    /**
     * Getter for orgTalendDC.
     * 
     * @return the orgTalendDC
     */
    public String getOrgTalendDC() {
        return this.orgTalendDC;
    }

    /**
     * Sets the orgTalendDC.
     * 
     * @param orgTalendDC the orgTalendDC to set
     */
    public void setOrgTalendDC(String orgTalendDC) {
        this.orgTalendDC = orgTalendDC;
    }

    /**
     * Getter for studioVersion.
     * 
     * @return the studioVersion
     */
    public String getStudioVersion() {
        return this.studioVersion;
    }

    /**
     * Sets the studioVersion.
     * 
     * @param studioVersion the studioVersion to set
     */
    public void setStudioVersion(String studioVersion) {
        this.studioVersion = studioVersion;
    }

    /**
     * Getter for studioRelease.
     * 
     * @return the studioRelease
     */
    public String getStudioRelease() {
        return this.studioRelease;
    }

    /**
     * Sets the studioRelease.
     * 
     * @param studioRelease the studioRelease to set
     */
    public void setStudioRelease(String studioRelease) {
        this.studioRelease = studioRelease;
    }

    /**
     * Getter for studioComponentLabel.
     * 
     * @return the studioComponentLabel
     */
    public String getStudioComponentLabel() {
        return this.studioComponentLabel;
    }

    /**
     * Sets the studioComponentLabel.
     * 
     * @param studioComponentLabel the studioComponentLabel to set
     */
    public void setStudioComponentLabel(String studioComponentLabel) {
        this.studioComponentLabel = studioComponentLabel;
    }

    /**
     * Getter for studioJobId.
     * 
     * @return the studioJobId
     */
    public String getStudioJobId() {
        return this.studioJobId;
    }

    /**
     * Sets the studioJobId.
     * 
     * @param studioJobId the studioJobId to set
     */

    public void setStudioJobId(String studioJobId) {
        this.studioJobId = studioJobId;
    }

    /**
     * Getter for studioJobComponentId.
     * 
     * @return the studioJobComponentId
     */
    public String getStudioJobComponentId() {
        return this.studioJobComponentId;
    }

    /**
     * Sets the studioJobComponentId.
     * 
     * @param studioJobComponentId the studioJobComponentId to set
     */
    public void setStudioJobComponentId(String studioJobComponentId) {
        this.studioJobComponentId = studioJobComponentId;
    }

    /**
     * Getter for data.
     * 
     * @return the data
     */
    public String getData() {
        return this.data;
    }

    /**
     * Sets the data.
     * 
     * @param data the data to set
     */
    public void setData(String data) {
        this.data = data;
    }

}
