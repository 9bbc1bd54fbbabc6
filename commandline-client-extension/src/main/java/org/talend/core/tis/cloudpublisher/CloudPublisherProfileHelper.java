/*
 * Pom extension that replaces any cloud-publisher profile in a project model with a fresh one
 * whose build runs the cloud publisher plugin's publish goal in the deploy phase. Removing old
 * profiles first means the model holds exactly one profile with that id after each call. The
 * plugin version and skip setting stay as Maven property expressions, resolved when Maven builds
 * the project.
 */
package org.talend.core.tis.cloudpublisher;

import java.util.Iterator;

import org.apache.maven.model.Build;
import org.apache.maven.model.Model;
import org.apache.maven.model.Plugin;
import org.apache.maven.model.PluginExecution;
import org.apache.maven.model.Profile;
import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.talend.designer.maven.tools.extension.IProjectPomExtension;

public class CloudPublisherProfileHelper implements IProjectPomExtension {

	private static final String PROFILE_ID = "cloud-publisher";

	@Override
	public void updatePom(Model model) {
		Iterator<Profile> it = model.getProfiles().iterator();
		while (it.hasNext()) {
			Profile profile = it.next();
			if (PROFILE_ID.equals(profile.getId())) {
				it.remove();
			}
		}

		Profile profile = new Profile();
		profile.setId(PROFILE_ID);
		model.addProfile(profile);

		Plugin plugin = new Plugin();
		profile.setBuild(new Build());
		profile.getBuild().addPlugin(plugin);
		plugin.setGroupId("org.talend.ci");
		plugin.setArtifactId("cloudpublisher-maven-plugin");
		plugin.setVersion("${talend.version}");

		PluginExecution execution = new PluginExecution();
		execution.setPhase("deploy");
		execution.addGoal("publish");

		plugin.getExecutions().add(execution);

		// Plugin configuration
		Xpp3Dom confNode = new Xpp3Dom("configuration");
		// The skip value comes from the cloud.publisher.skip property, so it can be set per build,
		// for example with -Dcloud.publisher.skip=true.
		Xpp3Dom skipNode = new Xpp3Dom("skip");
		skipNode.setValue("${cloud.publisher.skip}");
		confNode.addChild(skipNode);

		plugin.setConfiguration(confNode);
	}

	@Override
	public void updatePomTemplate(Model model) {
		// do nothing
	}
}
