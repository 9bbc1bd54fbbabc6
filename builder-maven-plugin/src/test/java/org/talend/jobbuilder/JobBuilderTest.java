/*
 * Runs the generate goal through Maven's own configuration path inside a Plexus container, against
 * a fresh copy of example/workspace whose DEMO/poms reactor holds a parent and two job modules.
 * startContainer runs once and registers the plugin descriptor; copyExample rebuilds the workspace
 * and the three projects before each test. A test then builds a session and hands it to generate,
 * which configures and executes the mojo while keeping the info lines in log. Server tests start a
 * separate JVM on the stubs classpath and pass its port; local tests link stubs into a product's
 * plugins folder. Each test then checks the log, the session's system properties, module
 * properties and workspace files.
 */
package org.talend.jobbuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.maven.artifact.repository.MavenArtifactRepository;
import org.apache.maven.execution.DefaultMavenExecutionRequest;
import org.apache.maven.execution.DefaultMavenExecutionResult;
import org.apache.maven.execution.MavenSession;
import org.apache.maven.graph.DefaultProjectDependencyGraph;
import org.apache.maven.lifecycle.internal.LifecycleExecutionPlanCalculator;
import org.apache.maven.model.Model;
import org.apache.maven.model.Plugin;
import org.apache.maven.model.Profile;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.apache.maven.plugin.MavenPluginManager;
import org.apache.maven.plugin.Mojo;
import org.apache.maven.plugin.MojoExecution;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugin.descriptor.PluginDescriptor;
import org.apache.maven.plugin.descriptor.PluginDescriptorBuilder;
import org.apache.maven.plugin.logging.SystemStreamLog;
import org.apache.maven.project.MavenProject;
import org.codehaus.plexus.DefaultContainerConfiguration;
import org.codehaus.plexus.DefaultPlexusContainer;
import org.codehaus.plexus.PlexusConstants;
import org.codehaus.plexus.component.repository.ComponentDescriptor;
import org.eclipse.aether.DefaultRepositorySystemSession;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.commons.model.TalendObject;

/**
 * Runs the goal on a copy of the example beside the plug-in, configured as Maven configures it: its descriptor
 * read from plugin.xml, its components (the "mng-4384" dispatcher) from the container, its parameters from the
 * session's properties.
 */
class JobBuilderTest {

    /**
     * Shared by every test: created with index scanning and autowiring in startContainer, and
     * disposed once all tests have run.
     */
    private static DefaultPlexusContainer container;

    /**
     * Parsed from the plugin.xml on the test classpath; generate looks up its "generate" mojo for
     * each run.
     */
    private static PluginDescriptor plugin;

    /** The stubs jar (or classes), which holds the stand-in commandline. */
    private static File stubs;

    /**
     * JUnit gives each test a new folder. It holds the workspace copy, the m2 local repository,
     * user.home, and any product, licence or patch files.
     */
    @TempDir
    Path tmp;

    /**
     * Rebuilt before each test, so files a run changes, such as talend.project or status.log,
     * never carry over to the next test.
     */
    private File workspace;

    /**
     * Read straight from the poms. A test that changes their properties affects every later
     * session it builds, since all sessions share these objects.
     */
    private MavenProject parent, jobA, jobB;

    /**
     * Keeps growing across every generate call in one test until it is cleared. A new list comes
     * with each test instance.
     */
    private final List<String> log = new ArrayList<>();

    @BeforeAll
    static void startContainer() throws Exception {
        // The code source of the launcher class is a jar or a classes folder. It serves both as
        // the server's -cp and as the target of the local tests' launcher link.
        stubs = new File(org.eclipse.core.launcher.Main.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        container = new DefaultPlexusContainer(new DefaultContainerConfiguration()
                .setClassPathScanning(PlexusConstants.SCANNING_INDEX).setAutoWiring(true));
        // The descriptor is read from JobBuilder's own class loader as UTF-8.
        try (Reader reader = new InputStreamReader(JobBuilder.class.getResourceAsStream("/META-INF/maven/plugin.xml"),
                StandardCharsets.UTF_8)) {
            plugin = new PluginDescriptorBuilder().build(reader);
        }
        // Points the descriptor at the container realm, so the mojo and its components load from
        // the test classpath, and gives it a Plugin whose coordinates match the descriptor.
        plugin.setClassRealm(container.getContainerRealm());
        plugin.setPlugin(new Plugin());
        plugin.getPlugin().setGroupId(plugin.getGroupId());
        plugin.getPlugin().setArtifactId(plugin.getArtifactId());
        plugin.getPlugin().setVersion(plugin.getVersion());
        // Each component the descriptor declares is added in the container realm, so the lookups
        // made while the mojo is configured can find it.
        for (ComponentDescriptor<?> component : plugin.getComponents()) {
            component.setRealm(container.getContainerRealm());
            container.addComponentDescriptor(component);
        }
    }

    @AfterAll
    static void stopContainer() {
        // Runs after all tests, releasing the components the container created.
        container.dispose();
    }

    @BeforeEach
    void copyExample() throws Exception {
        workspace = tmp.resolve("ws").toFile();
        // The copy comes from example/workspace relative to the working directory, so the tests
        // expect to run from the module folder.
        FileUtils.copyDirectory(new File("example/workspace"), workspace);
        File poms = new File(workspace, "DEMO/poms");
        // The three poms are read without a project builder, so each project keeps only the
        // properties written in its own pom, and its basedir is the pom's folder.
        parent = project(new File(poms, "pom.xml"));
        jobA = project(new File(poms, "job_a/pom.xml"));
        jobB = project(new File(poms, "job_b/pom.xml"));
        // as Maven's project builder collects the modules below each project
        parent.setCollectedProjects(List.of(jobA, jobB));
        // Each job module collects no modules of its own; only the parent aggregates.
        jobA.setCollectedProjects(List.of());
        jobB.setCollectedProjects(List.of());
    }

    private static MavenProject project(File pom) throws Exception {
        // The raw model is read as written, with no inheritance or interpolation, before it is
        // wrapped.
        try (Reader reader = new FileReader(pom)) {
            Model model = new MavenXpp3Reader().read(reader);
            MavenProject project = new MavenProject(model);
            project.setFile(pom);
            return project;
        }
    }

    /** A session of the example's reactor, parent first; user properties are name=value pairs. */
    private MavenSession session(MavenProject current, List<String> selected, String... userProperties) throws Exception {
        DefaultMavenExecutionRequest request = new DefaultMavenExecutionRequest();
        // The parent's basedir, DEMO/poms, becomes the reactor base directory, so path selectors
        // such as "job_b" or "job_b/pom.xml" resolve against it.
        File poms = parent.getBasedir();
        request.setBaseDirectory(poms);
        request.setSelectedProjects(selected);
        // JVM properties are copied, then user.dir is set to the poms folder and user.home to the
        // test's temp folder.
        Properties system = new Properties();
        system.putAll(System.getProperties());
        system.setProperty("user.dir", poms.getPath());
        system.setProperty("user.home", tmp.toString());
        request.setSystemProperties(system);
        Properties user = new Properties();
        // Each pair is split at its first '=', so "product.path=/a=b" gives the name product.path
        // and the value "/a=b". A pair without '=' makes substring(0, -1) throw.
        for (String property : userProperties) {
            user.setProperty(property.substring(0, property.indexOf('=')), property.substring(property.indexOf('=') + 1));
        }
        request.setUserProperties(user);
        // The local repository is a file URI under tmp/m2. One test replaces it after the session
        // is built.
        request.setLocalRepository(new MavenArtifactRepository("local", tmp.resolve("m2").toUri().toString(), null, null, null));
        MavenSession session = new MavenSession(container, new DefaultRepositorySystemSession(), request,
                new DefaultMavenExecutionResult());
        // The same three projects form the reactor and the dependency graph, with the parent first
        // and marked as the execution root.
        List<MavenProject> projects = List.of(parent, jobA, jobB);
        parent.setExecutionRoot(true);
        session.setProjects(projects);
        session.setProjectDependencyGraph(new DefaultProjectDependencyGraph(projects));
        // The current project decides which module the goal runs for.
        session.setCurrentProject(current);
        return session;
    }

    /** Runs the goal on the session's current project, as Maven configures it. */
    private void generate(MavenSession session) throws Exception {
        // The execution starts from the descriptor's mojo. setupMojoExecution fills its
        // configuration from the parameter definitions, so property-bound parameters and
        // ${session} are evaluated against this session when the plugin manager builds the mojo.
        MojoExecution execution = new MojoExecution(plugin.getMojo("generate"));
        container.lookup(LifecycleExecutionPlanCalculator.class).setupMojoExecution(session, session.getCurrentProject(),
                execution);
        Mojo mojo = container.lookup(MavenPluginManager.class).getConfiguredMojo(Mojo.class, session, execution);
        // Info lines are trimmed before they are kept, so assertions can compare "Generating code
        // for :job_a" even when the goal logs it with a leading space.
        mojo.setLog(new SystemStreamLog() {

            @Override
            public void info(CharSequence content) {
                log.add(content.toString().trim());
                super.info(content);
            }
        });
        // Any MojoFailureException from the goal reaches the test unchanged.
        mojo.execute();
    }

    @Test
    void serverModeGeneratesEachJobAndPublishesTheSessionInfo() throws Exception {
        // The server only receives this path as -Dlicense.path; no file is written here.
        File licence = tmp.resolve("licence").toFile();
        // the stand-in commandline serving the workspace on a free port, which it prints first
        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Dlicense.path=" + licence, "-cp", stubs.getPath(), "org.eclipse.core.launcher.Main", "-data",
                workspace.getPath(), "-port", "0").redirectErrorStream(true).start();
        try {
            // The first output line ends with the port after its last space. A line ending in "
            // 40123" gives "commandline.port=40123".
            String listening = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            String port = "commandline.port=" + listening.substring(listening.lastIndexOf(' ') + 1);
            MavenSession session = session(parent, List.of(), port);
            generate(session);
            // The supplier turns the captured log into the failure message only when the assertion
            // fails.
            assertTrue(log.contains("Generating code for :job_a"), log::toString);
            assertTrue(log.contains("Generating code for :job_b"), log::toString);
            assertTrue(log.contains("Successfully generated sources"));
            // The license.path published to the session must be the one the server process was
            // started with.
            assertEquals(licence.getPath(), session.getSystemProperties().getProperty("license.path"));
            // The session id, Base64-decoded, must be all digits: a nonzero digit followed by at
            // least six more.
            assertTrue(new String(Base64.getDecoder().decode(session.getSystemProperties().getProperty("session.id")))
                    .matches("[1-9]\\d{5}\\d+"));

            // -pl: only the selected job is generated
            log.clear();
            // The same server is reused with the -pl selector ":job_b".
            generate(session(parent, List.of(":job_b"), port));
            assertFalse(log.contains("Generating code for :job_a"), log::toString);
            assertTrue(log.contains("Generating code for :job_b"), log::toString);

            // an unknown job is the commandline's failure, and the goal's
            jobB.getProperties().setProperty("talend.job.id", "_unknown");
            // jobB now carries an unknown job id. The goal's failure wraps a cause whose own cause
            // names that id.
            MojoFailureException e = assertThrows(MojoFailureException.class, () -> generate(session(parent, List.of(), port)));
            assertTrue(e.getMessage().startsWith("Fail to execute command: "), e.getMessage());
            assertTrue(e.getCause().getCause().getMessage().contains("_unknown"));
        } finally {
            // Done in finally, so the server JVM is stopped even when an assertion fails.
            server.destroy();
        }
    }

    @Test
    void serverModeRestoresTheProjectFilesWhenACreationFails() throws Exception {
        // the stand-in commandline serving another workspace, which has no project DEMO to create
        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                stubs.getPath(), "org.eclipse.core.launcher.Main", "-data", Files.createDirectory(tmp.resolve("other"))
                        .toString(), "-port", "0").redirectErrorStream(true).start();
        try {
            String listening = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            String port = "commandline.port=" + listening.substring(listening.lastIndexOf(' ') + 1);
            // The innermost message checked here comes from the server, which cannot create DEMO
            // in its own empty workspace.
            MojoFailureException e = assertThrows(MojoFailureException.class, () -> generate(session(parent, List.of(), port)));
            assertTrue(e.getCause().getCause().getMessage().startsWith("no project DEMO"), e.getCause().getCause()::getMessage);
            // The creation failure still leaves no talend.project.bak behind.
            assertFalse(new File(workspace, "DEMO/talend.project.bak").exists());
        } finally {
            server.destroy();
        }
    }

    @Test
    void localModeRunsTheLauncherOfTheProductFolder() throws Exception {
        Path plugins = Files.createDirectories(tmp.resolve("product/plugins"));
        // A link named like an Equinox launcher jar points at the stubs location inside
        // product/plugins.
        Files.createSymbolicLink(plugins.resolve("org.eclipse.equinox.launcher_1.0.0.standin.jar"), stubs.toPath());
        File talendProject = new File(workspace, "DEMO/talend.project");
        // The original talend.project text is kept so the run's restore can be checked below.
        String project = Files.readString(talendProject.toPath());
        // The patch is a zip with one empty entry, patch.properties.
        File patch = tmp.resolve("patch.zip").toFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(patch))) {
            zip.putNextEntry(new ZipEntry("patch.properties"));
        }
        // Local mode with a 64 MB heap, a studio licence path and the patch. The same array is
        // reused for the failing run.
        String[] properties = { "generation.type=local", "product.path=" + plugins.getParent(), "jvm.arguments=-Xmx64m",
                "studio.license.path=/licences/ci", "patch.path=" + patch };
        MavenSession session = session(parent, List.of(), properties);
        generate(session);
        assertTrue(log.contains("Prepare command to generating code for :job_a"), log::toString);
        assertTrue(log.contains("Prepare command to generating code for :job_b"), log::toString);
        // status.log ends with exactly five lines: one init, one logon, one build per job and one
        // logoff. No project creation line appears.
        assertEquals(List.of("1:COMPLETED InitLocalCommand", "2:COMPLETED LogonProjectCommand",
                "3:COMPLETED BuildItemSourcesCommand", "4:COMPLETED BuildItemSourcesCommand", "5:COMPLETED LogoffProjectCommand"),
                Files.readAllLines(new File(workspace, "status.log").toPath()));
        // In this mode the published license.path is the value of studio.license.path.
        assertEquals("/licences/ci", session.getSystemProperties().getProperty("license.path"));
        // the project files are restored and their backups removed
        assertEquals(project, Files.readString(talendProject.toPath()));
        assertFalse(new File(workspace, "DEMO/talend.project.bak").exists());

        // a FAILED status line ends the wait with the goal's failure
        jobA.getProperties().setProperty("talend.job.version", "9.9");
        // The version 9.9 given to jobA makes a build command fail, and the message names that
        // command.
        MojoFailureException e = assertThrows(MojoFailureException.class, () -> generate(session(parent, List.of(), properties)));
        assertEquals("Failed to execute [BuildItemSourcesCommand], check ci-builder.log for more details", e.getMessage());
        // every launch of both runs gets the patch, unzipped by the first, as a p2 repository
        String update = "-Dtalend.studio.p2.update=" + new File(plugins.getParent().toFile(), "p2patches/patch.zip").toURI();
        // The log is not cleared between the two runs. Two runs with two launches each give four
        // Exec lines carrying the patch's p2 URI under product/p2patches.
        assertEquals(4, log.stream().filter(line -> line.startsWith("Exec ") && line.contains(update)).count());
    }

    @Test
    void localModeFailsWhenTheCommandlineEndsBeforeItsScript() throws Exception {
        Path plugins = Files.createDirectories(tmp.resolve("product/plugins"));
        Files.createSymbolicLink(plugins.resolve("org.eclipse.equinox.launcher_1.0.0.standin.jar"), stubs.toPath());
        File talendProject = new File(workspace, "DEMO/talend.project");
        String project = Files.readString(talendProject.toPath());
        // an option of the default jvm.arguments that Java 17 refuses: the commandline ends with no status line
        MojoFailureException e = assertThrows(MojoFailureException.class, () -> assertTimeoutPreemptively(Duration
                .ofMinutes(1), () -> generate(session(parent, List.of(), "generation.type=local", "product.path="
                        + plugins.getParent(), "jvm.arguments=-XX:+CMSClassUnloadingEnabled"))));
        // The one-minute limit makes a wait that never ends fail the test instead of hanging it.
        // The goal's exception passes through assertTimeoutPreemptively to assertThrows.
        assertEquals("Commandline ended before executing all commands, check ci-builder.log for more details",
                e.getMessage());
        // the project files are restored and their backups removed
        assertEquals(project, Files.readString(talendProject.toPath()));
        // The restore also happens when the launch fails before any status line is written.
        assertFalse(new File(workspace, "DEMO/talend.project.bak").exists());
    }

    @Test
    void localModePassesALocalRepositoryWithASpaceAsOneArgument() throws Exception {
        Path plugins = Files.createDirectories(tmp.resolve("product/plugins"));
        Files.createSymbolicLink(plugins.resolve("org.eclipse.equinox.launcher_1.0.0.standin.jar"), stubs.toPath());
        MavenSession session = session(parent, List.of(), "generation.type=local", "product.path=" + plugins.getParent(),
                "jvm.arguments=-Xmx64m");
        // The local repository is replaced after the session is built, with a folder whose name
        // holds a space.
        session.getRequest().setLocalRepository(new MavenArtifactRepository("local", tmp.resolve("m2 repo").toUri()
                .toString(), null, null, null));
        generate(session);
        assertTrue(log.contains("Successfully generated sources"), log::toString);
        // The option must show up whole, with the space inside it and separators on both sides, so
        // the path reached the process as one argument.
        assertTrue(log.stream().anyMatch(line -> line.startsWith("Exec ") && line.contains(" -Dmaven.local.repository="
                + tmp.resolve("m2 repo") + " ")), log::toString);
    }

    @Test
    void installStopsAtTheLicenceRefusal() throws Exception {
        // a local p2 origin holding the installer's bundles
        File origin = tmp.resolve("p2").toFile();
        // The installer's bundle list is read from the plugin's classpath.
        try (BufferedReader bundles = new BufferedReader(new InputStreamReader(
                JobBuilder.class.getResourceAsStream("/p2installer/bundles.info"), StandardCharsets.UTF_8))) {
            for (String line = bundles.readLine(); line != null; line = bundles.readLine()) {
                if (!line.startsWith("#")) {
                    // A line that is not a comment must have at least three comma fields, or [2]
                    // throws. The third field is touched as an empty file under the origin, so
                    // every listed bundle exists there.
                    FileUtils.touch(new File(origin, line.split(",")[2]));
                }
            }
        }
        File licence = tmp.resolve("licence").toFile();
        // A licence file with fixed content.
        Files.writeString(licence.toPath(), "customer_key");
        File product = tmp.resolve("product").toFile();
        // The run names the p2 origin, the licence, a product folder that does not exist yet and
        // an installer folder.
        MojoFailureException e = assertThrows(MojoFailureException.class,
                () -> generate(session(parent, List.of(), "talend.studio.p2.original=" + origin, "license.path=" + licence,
                        "product.path=" + product, "p2Installer.path=" + tmp.resolve("p2installer"))));
        // The message ends after the colon; the detail is in the cause.
        assertEquals("P2 Install failed: ", e.getMessage());
        // The cause must carry the same message TalendObject throws for this licence file, so the
        // goal stops at that licence check.
        assertEquals(assertThrows(IllegalStateException.class, () -> new TalendObject(licence)).getMessage(),
                e.getCause().getMessage());
        // The installer's launcher jar was laid out before the refusal.
        assertTrue(new File(tmp.toFile(), "p2installer/plugins/org.eclipse.equinox.launcher_1.6.200.v20210416-2027.jar").isFile());
        // The licence is placed into the product as product/license before the refusal.
        assertTrue(new File(product, "license").isFile());
        // nothing is installed and nothing generated
        assertFalse(new File(product, "configuration").exists());
        assertFalse(new File(workspace, "status.log").exists());
    }

    @Test
    void skipLogicPerModule() throws Exception {
        // the whole goal is skipped
        generate(session(parent, List.of(), "ci.builder.skip=true"));
        // With the whole goal skipped, no skip property is set.
        assertNull(parent.getProperties().getProperty("maven.install.skip"));

        // with the commandline skipped, the aggregator (no job id) is not installed, deployed nor assembled
        parent.getActiveProfiles().add(new Profile());
        parent.getActiveProfiles().get(0).setId("signature");
        generate(session(parent, List.of(), "commandline.skip=true"));
        // With the commandline skipped, the parent, which has no job id and the signature profile
        // active, gets install, assembly and cloud publishing skipped.
        assertEquals("true", parent.getProperties().getProperty("maven.install.skip"));
        assertEquals("true", parent.getProperties().getProperty("assembly.skipAssembly"));
        assertEquals("true", parent.getProperties().getProperty("cloud.publisher.skip"));
        // jobA has a job id and there is no -pl, so it keeps its install step.
        assertNull(jobA.getProperties().getProperty("maven.install.skip"));
        // a job module that is not first in the reactor calls no commandline (no server listens)
        generate(session(jobA, List.of(), "commandline.port=1"));
        // Port 1 would make any connection attempt fail. The run ends normally and jobA is left
        // unflagged.
        assertNull(jobA.getProperties().getProperty("maven.install.skip"));

        // a pom module that names no project is left alone
        parent.getProperties().remove("talend.project.name");
        // Without talend.project.name the parent pom is ignored, and its earlier skip flag is
        // cleared first so this run is checked on its own.
        parent.getProperties().remove("maven.install.skip");
        generate(session(parent, List.of(), "commandline.skip=true"));
        assertNull(parent.getProperties().getProperty("maven.install.skip"));
    }

    @Test
    void projectsOutsideTheSelectionAreNotInstalled() throws Exception {
        // The four forms are ":artifactId", "groupId:artifactId", a folder relative to DEMO/poms
        // and a pom path relative to it. Each must select only job_b.
        for (String selector : List.of(":job_b", "org.example.demo:job_b", "job_b", "job_b/pom.xml")) {
            // Cleared on every pass so each selector's assertions depend only on its own run.
            jobA.getProperties().remove("maven.install.skip");
            generate(session(jobB, List.of(selector), "commandline.skip=true"));
            // The selector is the failure message, naming the form that failed.
            assertEquals("true", jobA.getProperties().getProperty("maven.install.skip"), selector);
            assertEquals("true", jobA.getProperties().getProperty("docker.skip"), selector);
            assertNull(jobB.getProperties().getProperty("maven.install.skip"), selector);
        }
    }

    @Test
    void sessionInfoIsPublishedFromBuildProperties() throws Exception {
        // without build.properties nothing is published
        MavenSession session = session(parent, List.of(), "commandline.skip=true");
        generate(session);
        // The workspace has no build.properties yet, so no session id is published.
        assertNull(session.getSystemProperties().getProperty("session.id"));

        // The file goes in the workspace root, the folder that holds DEMO.
        Files.writeString(new File(workspace, "build.properties").toPath(), "license.path=/licences/ci\n");
        // The session is now on jobB, a module that does not drive the commandline, with the
        // commandline skipped.
        session = session(jobB, List.of(), "commandline.skip=true");
        generate(session);
        assertEquals("/licences/ci", session.getSystemProperties().getProperty("license.path"));
        // A session id is published alongside license.path.
        assertTrue(session.getSystemProperties().getProperty("session.id").length() > 0);
    }
}
