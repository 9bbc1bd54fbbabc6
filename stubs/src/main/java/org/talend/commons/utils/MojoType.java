// Stand-in for the host's Maven plug-ins that job poms use, each with the pom property that holds its version.
package org.talend.commons.utils;

public enum MojoType {

    CI_BUILDER("ci.builder.version"), //$NON-NLS-1$
    CLOUD_PUBLISHER("cloud.publisher.version"), //$NON-NLS-1$
    SIGNER("signer.version"); //$NON-NLS-1$

    private final String versionKey;

    MojoType(String versionKey) {
        this.versionKey = versionKey;
    }

    public String getVersionKey() {
        return versionKey;
    }
}
