package org.talend.core.tis.ptp;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This is the entity for posting data to backend PTP
 */
public class PTPPayloadEntity {

    /**
     * Set only by buildPTPData, always to "0".
     */
    @JsonProperty(value = "acks")
    String acks;

    @JsonProperty(value = "sync")
    boolean sync;

    /**
     * Holds the base64 text of an Avro container file containing one PTP track record.
     */
    @JsonProperty(value = "file")
    String file;

    /**
     * Getter for acks.
     * 
     * @return the acks
     */
    public String getAcks() {
        return this.acks;
    }

    /**
     * Sets the acks.
     * 
     * @param acks the acks to set
     */
    public void setAcks(String acks) {
        this.acks = acks;
    }

    /**
     * Getter for sync.
     * 
     * @return the sync
     */
    public boolean isSync() {
        return this.sync;
    }

    /**
     * Sets the sync.
     * 
     * @param sync the sync to set
     */
    public void setSync(boolean sync) {
        this.sync = sync;
    }

    /**
     * Getter for file.
     * 
     * @return the file
     */
    public String getFile() {
        return this.file;
    }

    /**
     * Sets the file.
     * 
     * @param file the file to set
     */
    public void setFile(String file) {
        this.file = file;
    }

}
