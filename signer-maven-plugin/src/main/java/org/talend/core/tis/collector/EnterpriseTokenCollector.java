/*
 * Produces a fresh JSON object on each call, keyed md5 and patches. The license part reads the
 * object file from disk, and the patch part asks the update site manager singleton for installed
 * artifacts.
 */
package org.talend.core.tis.collector;

import java.io.File;
import java.io.FileInputStream;

import org.apache.commons.codec.digest.DigestUtils;
import org.talend.commons.utils.VersionUtils;
import org.talend.configurator.common.utils.Utils;
import org.talend.core.runtime.maven.MavenArtifact;
import org.talend.core.tis.updatesite.NexusUpdateSiteManager;
import org.talend.core.ui.token.AbstractTokenCollector;

import us.monoid.json.JSONArray;
import us.monoid.json.JSONObject;

/**
 * Token Collector for Enterprise products. This collector will collect extra information besides
 * {@link AbstractTokenCollector}:
 * <ul>
 * <li>MD5 of the license file</li>
 * <li>Installed Patches</li>
 * </ul>
 */
public class EnterpriseTokenCollector extends AbstractTokenCollector {

    @Override
    public JSONObject collect() throws Exception {
        JSONObject finalToken = new JSONObject();

        try {
            // If the file is null, no md5 key is written at all. Any failure while opening or
            // reading it records "without license" instead.
            File file = Utils.getObjectFile();
            if (file != null) {
                try (FileInputStream fis = new FileInputStream(Utils.getObjectFile())) {
                    String md5 = DigestUtils.md5Hex(fis);
                    finalToken.put("md5", md5);
                }
            }
        } catch (Exception e) {
            finalToken.put("md5", "without license");
        }

        JSONArray installedPatches = new JSONArray();
        // Each installed patch artifact adds its display version. Exceptions here are not caught
        // and propagate out of collect.
        for (MavenArtifact artifact : NexusUpdateSiteManager.getInstance().getInstalledPatchArtifacts()) {
            installedPatches.put(VersionUtils.getDisplayPatchVersion(artifact.getArtifactId()));
        }

        finalToken.put("patches", installedPatches);

        return finalToken;
    }

}
