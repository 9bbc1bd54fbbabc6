/*
 * Rewrites a Maven project model so it carries a single cloud-publisher profile. updatePom fills
 * in two build properties when they are absent and removes every existing profile with that id. It
 * then adds a fresh profile whose plugin publishes in the deploy phase, so each call discards
 * earlier edits to that profile.
 */
package org.talend.core.tis.cloudpublisher;

import java.util.Iterator;
import java.util.Properties;

import org.apache.maven.model.Build;
import org.apache.maven.model.Model;
import org.apache.maven.model.Plugin;
import org.apache.maven.model.PluginExecution;
import org.apache.maven.model.Profile;
import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.talend.commons.utils.MojoType;
import org.talend.commons.utils.VersionUtils;
import org.talend.commons.utils.generation.JavaUtils;
import org.talend.core.runtime.util.ModuleAccessHelper;
import org.talend.designer.maven.tools.extension.IProjectPomExtension;

public class CloudPublisherProfileHelper implements IProjectPomExtension {

    private static final String PROFILE_ID = "cloud-publisher";

    @Override
    public void updatePom(Model model) {
        Properties properties = model.getProperties();
        // Existing values win. compliance falls back to the Java compliance level, and add-opens
        // to whether internal Java access is allowed, written as "true" or "false".
        if (!properties.containsKey("compliance")) { //$NON-NLS-1$
            String complianceLevel = JavaUtils.getComplianceLevel();
            properties.setProperty("compliance", complianceLevel); //$NON-NLS-1$
        }
        if (!properties.containsKey("add-opens")) {
            properties.setProperty("add-opens", Boolean.toString(ModuleAccessHelper.allowJavaInternalAcess(null)));
        }

        Iterator<Profile> ite = model.getProfiles().iterator();
        Profile profile = null;
        while (ite.hasNext()) {
            profile = ite.next();
            if (PROFILE_ID.equals(profile.getId())) {
                ite.remove();
            }
        }

        // The new profile is added after the old ones are removed, so the model ends with exactly
        // one profile of this id.
        profile = new Profile();
        profile.setId(PROFILE_ID);
        model.addProfile(profile);
        Plugin plugin = new Plugin();

        profile.setBuild(new Build());
        profile.getBuild().addPlugin(plugin);
        plugin.setGroupId("org.talend.ci");
        plugin.setArtifactId("cloudpublisher-maven-plugin");
        plugin.setVersion(VersionUtils.getMojoVersion(MojoType.CLOUD_PUBLISHER));
        PluginExecution execution = new PluginExecution();
        execution.setPhase("deploy");
        execution.addGoal("publish");
        plugin.getExecutions().add(execution);

        Xpp3Dom confNode = new Xpp3Dom("configuration");
        Xpp3Dom skipNode = new Xpp3Dom("skip");
        // The value is a Maven property expression left unresolved here. Maven substitutes
        // cloud.publisher.skip at build time, so that property can switch publishing off.
        skipNode.setValue("${cloud.publisher.skip}");
        confNode.addChild(skipNode);
        plugin.setConfiguration(confNode);
    }

    @Override
    public void updatePomTemplate(Model model) {
    }

}
