// Stand-in for the host's Maven coordinates of an artifact (here an installed patch).
package org.talend.core.runtime.maven;

/**
 * Holds group, artifact, version and type, joined by colons in toString, type only when set.
 */
public class MavenArtifact {

    private String groupId;

    private String artifactId;

    private String version;

    private String type;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getArtifactId() {
        return artifactId;
    }

    public void setArtifactId(String artifactId) {
        this.artifactId = artifactId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return groupId + ':' + artifactId + ':' + version + (type == null ? "" : ':' + type); //$NON-NLS-1$
    }
}
