// Stand-in for the host's update settings that the cloud management console gives a "lite" studio.
package org.talend.core.model.update;

public interface IStudioUpdateConfig {
}
