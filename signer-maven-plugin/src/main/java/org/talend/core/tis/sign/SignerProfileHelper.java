/*
 * A POM extension: updatePom writes the signer mojo version into the model properties under the
 * signer version key, and updatePomTemplate leaves templates untouched.
 */
package org.talend.core.tis.sign;

import org.apache.maven.model.Model;
import org.talend.commons.utils.MojoType;
import org.talend.commons.utils.VersionUtils;
import org.talend.designer.maven.tools.extension.IProjectPomExtension;

public class SignerProfileHelper implements IProjectPomExtension {

    @Override
    public void updatePom(Model model) {
        model.getProperties().setProperty(MojoType.SIGNER.getVersionKey(), VersionUtils.getMojoVersion(MojoType.SIGNER));
    }

    @Override
    public void updatePomTemplate(Model model) {
    }

}
