// Stand-in for the host's usage-tracking properties: the data of a tracked event, sent as JSON.
package org.talend.core.pendo.properties;

public interface IPendoDataProperties {
}
