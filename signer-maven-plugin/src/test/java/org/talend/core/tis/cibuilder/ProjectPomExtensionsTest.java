/*
 * Writes a job pom into a temporary directory and lets the studio rewrite it through the pom
 * extensions. It then reads the result back with Maven's model reader and checks it. Without the
 * ci.mode property, the builder plug-in and the ci-builder profile are stripped and the
 * cloud-publisher profile is rebuilt. With ci.mode set, the builder is added exactly once.
 */
package org.talend.core.tis.cibuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.maven.model.Model;
import org.apache.maven.model.Plugin;
import org.apache.maven.model.Profile;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.standin.Studio;

/** The registered project pom extensions, run by the studio on a job pom that it generates. */
class ProjectPomExtensionsTest {

    @TempDir
    Path dir;

    /**
     * Runs the studio's pom command, which rewrites the file in place, and then parses that
     * rewritten file from disk.
     */
    private Model generate(Path pom) throws Exception {
        Studio.run("pom", pom.toString());
        try (Reader reader = Files.newBufferedReader(pom)) {
            return new MavenXpp3Reader().read(reader);
        }
    }

    /**
     * Matches on the artifact id alone, so a builder with any group id or version counts.
     */
    private static List<Plugin> builders(Model model) {
        return model.getBuild().getPlugins().stream().filter(p -> "builder-maven-plugin".equals(p.getArtifactId()))
                .collect(Collectors.toList());
    }

    @Test
    void builderOnlyInCiModeCloudPublisherReplacedSignerVersionSet() throws Exception {
        Path pom = dir.resolve("pom.xml");
        // The input holds a builder at 0.9, an empty ci-builder profile and a cloud-publisher
        // profile with a placeholder plug-in, so that each later assertion sees one of them
        // changed.
        Files.writeString(pom, "<project><modelVersion>4.0.0</modelVersion><groupId>g</groupId><artifactId>job</artifactId>"
                + "<version>0.1</version><properties><compliance>11</compliance></properties>"
                + "<build><plugins><plugin><groupId>org.talend.ci</groupId><artifactId>builder-maven-plugin</artifactId>"
                + "<version>0.9</version></plugin></plugins></build><profiles><profile><id>ci-builder</id></profile>"
                + "<profile><id>cloud-publisher</id><build><plugins><plugin><artifactId>old</artifactId></plugin>"
                + "</plugins></build></profile></profiles></project>");
        Model model = generate(pom);
        // Outside CI mode the builder is removed and only the cloud-publisher profile remains.
        assertTrue(builders(model).isEmpty());
        assertEquals(1, model.getProfiles().size());
        Profile publisher = model.getProfiles().get(0);
        assertEquals("cloud-publisher", publisher.getId());
        // The placeholder is replaced rather than joined: there is one plug-in, with the
        // publisher's coordinates, the publish goal and a skip switch bound to a property.
        Plugin plugin = publisher.getBuild().getPlugins().get(0);
        assertEquals(1, publisher.getBuild().getPlugins().size());
        assertEquals("org.talend.ci:cloudpublisher-maven-plugin:1.0.0", plugin.getId());
        assertEquals("[publish]", plugin.getExecutions().get(0).getGoals().toString());
        assertTrue(plugin.getConfiguration().toString().contains("<skip>${cloud.publisher.skip}</skip>"));
        // compliance kept, add-opens written, the signer's version set
        assertEquals("11", model.getProperties().getProperty("compliance"));
        assertEquals("true", model.getProperties().getProperty("add-opens"));
        assertEquals("1.0.0", model.getProperties().getProperty("signer.version"));

        // ci.mode is a JVM-wide system property, so it is cleared in finally to keep it out of
        // other tests.
        System.setProperty("ci.mode", "true");
        try {
            // Generating twice over the same file checks that a second run adds neither a second
            // builder nor a second profile.
            generate(pom);
            model = generate(pom);
        } finally {
            System.clearProperty("ci.mode");
        }
        List<Plugin> builders = builders(model);
        assertEquals(1, builders.size());
        // the builder plug-in's own coordinates and goal (builder-maven-plugin)
        assertEquals("org.talend.ci:builder-maven-plugin:1.0.0", builders.get(0).getId());
        assertEquals("generate-sources", builders.get(0).getExecutions().get(0).getPhase());
        assertEquals("[generate]", builders.get(0).getExecutions().get(0).getGoals().toString());
        assertEquals(1, model.getProfiles().size());
    }
}
