/*
 * Pom extension that attaches the CI builder plugin, running its generate goal in the
 * generate-sources phase, to a project model. It first drops any profile with the ci-builder id,
 * but adds the plugin to the main build rather than to a profile; pom templates are left
 * untouched.
 */
package org.talend.core.tis.cibuilder;

import java.util.Iterator;

import org.apache.maven.model.Build;
import org.apache.maven.model.Model;
import org.apache.maven.model.Plugin;
import org.apache.maven.model.PluginExecution;
import org.apache.maven.model.Profile;
import org.talend.designer.maven.tools.extension.IProjectPomExtension;

public class CIBuilderProfileHelper implements IProjectPomExtension {

	private static final String PROFILE_ID = "ci-builder";

	@Override
	public void updatePom(Model model) {
		Iterator<Profile> it = model.getProfiles().iterator();
		while (it.hasNext()) {
			Profile profile = it.next();
			if (PROFILE_ID.equals(profile.getId())) {
				it.remove();
			}
		}

		// A model without a build section gets an empty one so addPlugin has a target.
		if (model.getBuild() == null) {
			model.setBuild(new Build());
		}

		Plugin plugin = new Plugin();
		model.getBuild().addPlugin(plugin);
		plugin.setGroupId("org.talend.ci");
		plugin.setArtifactId("builder-maven-plugin");
		plugin.setVersion("${talend.version}");

		PluginExecution execution = new PluginExecution();
		execution.setPhase("generate-sources");
		execution.addGoal("generate");

		plugin.getExecutions().add(execution);
	}

	@Override
	public void updatePomTemplate(Model model) {
		// do nothing
	}
}
