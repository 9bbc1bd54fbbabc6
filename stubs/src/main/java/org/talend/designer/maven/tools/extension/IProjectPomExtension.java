// Stand-in for the host's project pom extension: the studio hands each registered one (point
// org.talend.designer.maven.projectPomExtension) the Maven model of a project pom that it generates.
package org.talend.designer.maven.tools.extension;

import org.apache.maven.model.Model;

public interface IProjectPomExtension {

    void updatePom(Model model);

    void updatePomTemplate(Model model);
}
