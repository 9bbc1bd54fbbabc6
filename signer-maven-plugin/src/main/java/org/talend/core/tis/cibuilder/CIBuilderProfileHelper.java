/*
 * Keeps a Maven project model in step with CI mode. updatePom first strips the CI builder plugin
 * from the main build and from every profile build, and drops any profile with the ci-builder id.
 * Then, only when CI mode is on, it adds the plugin back to the main build with one execution.
 * Because removal comes before addition, repeated calls leave at most one copy.
 */
package org.talend.core.tis.cibuilder;

import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.apache.maven.model.Build;
import org.apache.maven.model.BuildBase;
import org.apache.maven.model.Model;
import org.apache.maven.model.Plugin;
import org.apache.maven.model.PluginExecution;
import org.apache.maven.model.Profile;
import org.talend.commons.utils.MojoType;
import org.talend.commons.utils.VersionUtils;
import org.talend.designer.maven.tools.extension.IProjectPomExtension;
import org.talend.designer.runprocess.ProcessorUtilities;

public class CIBuilderProfileHelper implements IProjectPomExtension {

    private static final String PROFILE_ID = "ci-builder";

    @Override
    public void updatePom(Model model) {
        Iterator<Profile> ite = model.getProfiles().iterator();
        Profile profile = null;
        while (ite.hasNext()) {
            profile = ite.next();
            removeCIBuilderPlugin(profile.getBuild());
            // Every profile whose id matches is removed, not just the first. Other profiles stay,
            // with only the plugin taken out of their builds.
            if (PROFILE_ID.equals(profile.getId())) {
                ite.remove();
            }
        }
        removeCIBuilderPlugin(model.getBuild());
        if (ProcessorUtilities.isCIMode()) {
            if (model.getBuild() == null) {
                model.setBuild(new Build());
            }
            Plugin plugin = new Plugin();
            model.getBuild().addPlugin(plugin);
            plugin.setGroupId("org.talend.ci");
            plugin.setArtifactId("builder-maven-plugin");
            plugin.setVersion(VersionUtils.getMojoVersion(MojoType.CI_BUILDER));
            PluginExecution execution = new PluginExecution();
            // Bound to generate-sources with the generate goal, so it runs before compilation in
            // the Maven lifecycle.
            execution.setPhase("generate-sources");
            execution.addGoal("generate");
            plugin.getExecutions().add(execution);
        }

    }

    @Override
    public void updatePomTemplate(Model model) {
    }

    private static void removeCIBuilderPlugin(BuildBase build) {
        // A null build or a null plugin list is a no-op. StringUtils.equals also tolerates null
        // group or artifact ids.
        if (build != null && build.getPlugins() != null) {
            Iterator<Plugin> pluginIt = build.getPlugins().iterator();
            Plugin plugin;
            while (pluginIt.hasNext()) {
                plugin = pluginIt.next();
                if (StringUtils.equals("org.talend.ci", plugin.getGroupId())
                        && StringUtils.equals("builder-maven-plugin", plugin.getArtifactId())) {
                    pluginIt.remove();
                }
            }
        }
    }
}
