/*
 * Tests the sign goal end to end, configured the way a Maven build would configure it. The start
 * method runs once: it makes a JKS and a PKCS12 keystore with keytool in the shared keys folder,
 * starts a Plexus container and registers the plugin's components from its plugin.xml. Before each
 * test, a new job module is built with an unsigned two-entry zip under its target folder. The sign
 * method then builds a session from the given properties and asks Maven's plan calculator and
 * plugin manager for the configured mojo before running it. The tests check signed zips with
 * jarsigner or by verifying the digest entries, and check that failures and skips leave the zip's
 * bytes and its folder as they were.
 */
package org.talend.signature;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.maven.artifact.repository.MavenArtifactRepository;
import org.apache.maven.execution.DefaultMavenExecutionRequest;
import org.apache.maven.execution.DefaultMavenExecutionResult;
import org.apache.maven.execution.MavenSession;
import org.apache.maven.lifecycle.internal.LifecycleExecutionPlanCalculator;
import org.apache.maven.model.Model;
import org.apache.maven.model.Plugin;
import org.apache.maven.plugin.MavenPluginManager;
import org.apache.maven.plugin.Mojo;
import org.apache.maven.plugin.MojoExecution;
import org.apache.maven.plugin.MojoExecutionException;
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
import org.talend.core.tis.sign.SignerSessionUtil;
import org.talend.daikon.signature.signer.JobArtifactSigner;

/**
 * Runs the goal on a job module, configured as Maven configures it: its descriptor read from plugin.xml, its
 * "mng-4384" dispatcher from the container, its parameters from the session's properties. The keystores are the
 * user's own (signer.path), made with keytool.
 */
class SignExecutorTest {

    /**
     * Static, so JUnit creates it before start runs; both keystores are written here once and
     * shared by every test.
     */
    @TempDir
    static Path keys;

    /**
     * Built in start and reused by every sign call; stop disposes of it after the last test.
     */
    private static DefaultPlexusContainer container;

    /**
     * The goal's descriptor as read from plugin.xml; sign takes the "sign" mojo from it for each
     * run.
     */
    private static PluginDescriptor plugin;

    /**
     * A fresh folder for each test, holding the module's target folder, the local repository and
     * the licence file.
     */
    @TempDir
    Path tmp;

    private MavenProject job;

    private File zip;

    /**
     * The zip's bytes just after jobModule writes it; failures and skips must leave the zip byte
     * for byte equal to these.
     */
    private byte[] unsigned;

    /**
     * Collects the mojo's info messages; skips are detected only through this list, and it fills
     * across every sign call within one test.
     */
    private final List<String> log = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        // The JKS store has a key password that differs from its store password, so a wrong key
        // password fails at key recovery rather than at store loading; the PKCS12 store gets no
        // -keypass, so its key takes the store password.
        keytool("-keystore", "signer.jks", "-storetype", "JKS", "-storepass", "store-pw", "-keypass", "key-pw");
        keytool("-keystore", "signer.p12", "-storetype", "PKCS12", "-storepass", "p12-pw");
        container = new DefaultPlexusContainer(new DefaultContainerConfiguration()
                .setClassPathScanning(PlexusConstants.SCANNING_INDEX).setAutoWiring(true));
        // The descriptor is read from the plugin's own resource, as Maven reads it from the plugin
        // jar.
        try (Reader reader = new InputStreamReader(SignExecutor.class.getResourceAsStream("/META-INF/maven/plugin.xml"),
                StandardCharsets.UTF_8)) {
            plugin = new PluginDescriptorBuilder().build(reader);
        }
        // The container's realm loads the mojo classes from the test class path.
        plugin.setClassRealm(container.getContainerRealm());
        // The descriptor gets a Plugin with its own group, artifact and version, the coordinates a
        // project's build section would give.
        plugin.setPlugin(new Plugin());
        plugin.getPlugin().setGroupId(plugin.getGroupId());
        plugin.getPlugin().setArtifactId(plugin.getArtifactId());
        plugin.getPlugin().setVersion(plugin.getVersion());
        // Each component of the descriptor is registered in the container realm, so the lookups
        // made in sign can create the mojo and what it needs.
        for (ComponentDescriptor<?> component : plugin.getComponents()) {
            component.setRealm(container.getContainerRealm());
            container.addComponentDescriptor(component);
        }
    }

    /**
     * Generates an RSA 2048 key pair under the alias "signer", valid for two days, for the subject
     * CN=Job Signer; the jarsigner test looks for this subject.
     */
    private static void keytool(String... store) throws Exception {
        List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "signer", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname",
                "CN=Job Signer"));
        Collections.addAll(command, store);
        // Runs in the keys folder, so relative store names such as signer.jks end up there; any
        // exit code other than 0 fails the setup.
        assertEquals(0, new ProcessBuilder(command).directory(keys.toFile()).inheritIO().start().waitFor());
    }

    @AfterAll
    static void stop() {
        container.dispose();
    }

    @BeforeEach
    void jobModule() throws Exception {
        // The talend.job.id property marks the module as a job (the skip test removes it);
        // finalName gives the zip name job_a_0.1.zip.
        Model model = new Model();
        model.setArtifactId("job_a");
        model.getProperties().setProperty("talend.job.id", "_jobA");
        model.getProperties().setProperty("talend.job.finalName", "job_a_0.1");
        job = new MavenProject(model);
        job.getBuild().setDirectory(tmp.resolve("target").toString());
        zip = new File(Files.createDirectories(tmp.resolve("target")).toFile(), "job_a_0.1.zip");
        // Two entries: a run script and a three-byte jar, whose bytes the PKCS12 test finds intact
        // after signing.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("job_a/job_a_run.sh"));
            out.write("java -cp lib/job_a.jar demo.job_a\n".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("job_a/lib/job_a.jar"));
            out.write(new byte[] { 1, 2, 3 });
        }
        unsigned = Files.readAllBytes(zip.toPath());
    }

    /** Runs the goal; each pair is a name=value of the session's system properties, or of its user ones with "-D". */
    private void sign(String... properties) throws Exception {
        DefaultMavenExecutionRequest request = new DefaultMavenExecutionRequest();
        Properties system = new Properties(), user = new Properties();
        for (String property : properties) {
            // Only the first "-D" is stripped, and the split keeps at most two parts, so a value
            // may hold "="; for example "-Dsigner.keystore.type=PKCS12" becomes the user property
            // signer.keystore.type with the value PKCS12.
            String[] pair = property.replaceFirst("^-D", "").split("=", 2);
            (property.startsWith("-D") ? user : system).setProperty(pair[0], pair[1]);
        }
        request.setSystemProperties(system);
        request.setUserProperties(user);
        // A session needs a local repository, so one is placed under the test's folder.
        request.setLocalRepository(new MavenArtifactRepository("local", tmp.resolve("m2").toUri().toString(), null, null, null));
        MavenSession session = new MavenSession(container, new DefaultRepositorySystemSession(), request,
                new DefaultMavenExecutionResult());
        // The module is both the only project and the current one, so the mojo's project parameter
        // resolves to it.
        session.setProjects(List.of(job));
        session.setCurrentProject(job);
        MojoExecution execution = new MojoExecution(plugin.getMojo("sign"));
        // Fills the execution's configuration from the descriptor's parameters, as a lifecycle run
        // does, so that getConfiguredMojo can evaluate it against the session's properties.
        container.lookup(LifecycleExecutionPlanCalculator.class).setupMojoExecution(session, job, execution);
        Mojo mojo = container.lookup(MavenPluginManager.class).getConfiguredMojo(Mojo.class, session, execution);
        // Captures each info message and still prints it; the mojo's exceptions reach the caller
        // of sign unchanged.
        mojo.setLog(new SystemStreamLog() {

            @Override
            public void info(CharSequence content) {
                log.add(content.toString());
                super.info(content);
            }
        });
        mojo.execute();
    }

    /**
     * Base system properties for a JKS run: a licence path under tmp, a fresh session id, the JKS
     * store with both of its passwords and the alias, followed by any extra properties.
     */
    private String[] jks(String... more) {
        List<String> properties = new ArrayList<>(List.of("license.path=" + tmp.resolve("licence"),
                "session.id=" + SignerSessionUtil.generateSessionId(), "signer.path=" + keys.resolve("signer.jks"),
                "signer.keystore.password=store-pw", "signer.key.password=key-pw", "signer.key.alias=signer"));
        Collections.addAll(properties, more);
        return properties.toArray(new String[0]);
    }

    @Test
    void jksGivesAJarSignatureInPlaceOfTheZip() throws Exception {
        // A file already holds the name the signed copy might take first; it must survive as
        // "earlier", and the goal must use another free name.
        File earlier = new File(zip.getParentFile(), "job_a_0.1_sign_.zip");
        Files.writeString(earlier.toPath(), "earlier");
        sign(jks());
        // verified by jarsigner in a JVM of its own: the tests' JVM leaves the SHA-256 jar signatures unchecked
        // (stubs/standin.java.security)
        Process verify = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "jarsigner").toString(), "-verify",
                "-verbose", "-certs", zip.getPath()).redirectErrorStream(true).start();
        // The output is read to its end before waitFor, so a full pipe cannot stall jarsigner.
        String verified = new String(verify.getInputStream().readAllBytes());
        assertEquals(0, verify.waitFor(), verified);
        assertTrue(verified.contains("jar verified.") && verified.contains("CN=Job Signer")
                && verified.contains("META-INF/TALENDZI.RSA"), verified);
        // the signed copy was written beside the zip under a free name, then moved over it
        assertEquals(List.of("job_a_0.1.zip", "job_a_0.1_sign_.zip"), List.of(zip.getParentFile().list()).stream().sorted().toList());
        assertEquals("earlier", Files.readString(earlier.toPath()));
    }

    @Test
    void pkcs12GivesTheNewSchemeWithTheStorePassword() throws Exception {
        // a zip named after the job is found when the exact name is missing
        File found = new File(zip.getParentFile(), "job_a_0.1-dist.zip");
        // The exact name job_a_0.1.zip is gone, so the goal has to find the zip by the job's name.
        assertTrue(zip.renameTo(found));
        // No signer.key.password is given, so the key is recovered with the store password
        // "p12-pw".
        sign("-Dsigner.keystore.type=PKCS12", "-Dsigner.digest.algorithm=SHA-512",
                "-Dsigner.signature.algorithm=SHA512withRSA", "license.path=" + tmp.resolve("licence"),
                "session.id=" + SignerSessionUtil.generateSessionId(), "signer.path=" + keys.resolve("signer.p12"),
                "signer.keystore.password=p12-pw", "signer.key.alias=signer");
        try (ZipFile signed = new ZipFile(found)) {
            byte[] digests = signed.getInputStream(signed.getEntry(JobArtifactSigner.DIGESTS_ENTRY)).readAllBytes();
            // The digests entry opens with an algorithm line, followed by one name and digest per
            // line, starting with the run script.
            assertTrue(new String(digests, StandardCharsets.UTF_8).startsWith("Digest-Algorithm: SHA-512\njob_a/job_a_run.sh: "));
            // The signature covers the bytes of the digests entry and is checked against the
            // certificate stored in the zip.
            Signature signature = Signature.getInstance("SHA512withRSA");
            signature.initVerify(CertificateFactory.getInstance("X.509")
                    .generateCertificate(signed.getInputStream(signed.getEntry(JobArtifactSigner.CERTIFICATE_ENTRY))));
            signature.update(digests);
            assertTrue(signature.verify(signed.getInputStream(signed.getEntry(JobArtifactSigner.SIGNATURE_ENTRY)).readAllBytes()));
            assertArrayEquals(new byte[] { 1, 2, 3 }, signed.getInputStream(signed.getEntry("job_a/lib/job_a.jar")).readAllBytes());
        }
        // Only the renamed zip remains, so no temporary signed copy was left beside it.
        assertEquals(List.of("job_a_0.1-dist.zip"), List.of(zip.getParentFile().list()));
    }

    @Test
    void failuresLeaveTheZipAsItWas() throws Exception {
        // A session id is Base64 of six characters followed by epoch milliseconds; 25 hours old is
        // past the limit that the 23-hours case in sessionIdIsAFreshTimeAfterSixCharacters still
        // accepts.
        String stale = Base64.getEncoder().encodeToString(("123456" + (System.currentTimeMillis() - 25 * 3600_000L)).getBytes());
        Files.writeString(tmp.resolve("licence"), "customer_key");
        String p12 = "signer.path=" + keys.resolve("signer.p12");
        // message, cause, properties removed, properties added
        String[][] cases = {
                { "The parameter license.path is required, but it is empty", null, "license.path" },
                { "Check session id failed.", null, "session.id" },
                { "Check session id failed.", null, "session.id", "session.id=" + stale },
                // without signer.path the default key comes from the licence, which is refused
                { "Load key store failed.", null, "signer.path" },
                { "Load key store failed.", null, "signer.keystore.password", "signer.keystore.password=wrong" },
                { "Sign artifact failed", "Cannot recover key", "signer.key.password", "signer.key.password=wrong" },
                { "Sign artifact failed", "Not supported algorithm: MD5", "signer.(path|keystore.password)", p12,
                        "signer.keystore.password=p12-pw", "-Dsigner.keystore.type=PKCS12", "-Dsigner.digest.algorithm=MD5" } };
        for (String[] c : cases) {
            List<String> properties = new ArrayList<>(List.of(jks()));
            // The regex is anchored to the whole "name=value" pair, so "session.id" removes only
            // that pair.
            properties.removeIf(p -> p.matches(c[2] + "=.*"));
            properties.addAll(Arrays.asList(c).subList(3, c.length));
            Exception e = assertThrows(Exception.class, () -> sign(properties.toArray(new String[0])));
            assertEquals(c[0], e.getMessage());
            assertTrue(c[1] == null ? e instanceof MojoFailureException
                    : e instanceof MojoExecutionException && e.getCause().getMessage().startsWith(c[1]), e::toString);
            // After every failing case, the zip is unchanged and no other file is left in the
            // target folder.
            assertArrayEquals(unsigned, Files.readAllBytes(zip.toPath()), c[0]);
            assertEquals(List.of("job_a_0.1.zip"), List.of(zip.getParentFile().list()));
        }
    }

    @Test
    void modulesWithoutAJobAndDisabledSigningAreSkipped() throws Exception {
        job.getProperties().remove("talend.job.id");
        sign(jks());
        assertTrue(log.contains("Skipping non-job artifact to sign"), log::toString);
        // Runs with signer.disabled alone and no licence, session or keystore properties; the job
        // id is still removed at this point, yet the disabled message must appear.
        sign("-Dsigner.disabled=true");
        assertTrue(log.contains("Sign is disabled, skip sign"), log::toString);
        assertArrayEquals(unsigned, Files.readAllBytes(zip.toPath()));
    }

    @Test
    void sessionIdIsAFreshTimeAfterSixCharacters() {
        // Null fails; "123456" alone fails because no time follows; "123456now" fails because the
        // tail is not a number; 23 hours ago and one hour ahead both pass.
        assertFalse(SignExecutor.checkSessionId(null));
        assertFalse(SignExecutor.checkSessionId(Base64.getEncoder().encodeToString("123456".getBytes())));
        assertFalse(SignExecutor.checkSessionId(Base64.getEncoder().encodeToString("123456now".getBytes())));
        long now = System.currentTimeMillis();
        assertTrue(SignExecutor.checkSessionId(Base64.getEncoder().encodeToString(("123456" + (now - 23 * 3600_000L)).getBytes())));
        assertTrue(SignExecutor.checkSessionId(Base64.getEncoder().encodeToString(("123456" + (now + 3600_000L)).getBytes())));
    }
}
