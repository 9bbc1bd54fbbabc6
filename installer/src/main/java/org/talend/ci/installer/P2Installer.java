/*
 * Installs a command-line product into productPath through a fixed sequence of steps. It first
 * stages an Equinox p2 installer under p2InstallerPath: its bundles.info, the plugin jars that
 * file lists, and its config.ini. It then runs that installer's p2 director in a child JVM to
 * install a feature group from the update site. Afterwards it lays onto the product its own
 * config.ini and bundles.info, optional component Nexus settings, a renamed .eclipseproduct, a
 * license file and patch files. All settings are read once from a session map into fields, and
 * every copy goes through transferFile; most steps skip themselves when their target file already
 * exists unless forceUpdate is set.
 */
package org.talend.ci.installer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugin.logging.Log;
import org.talend.jobbuilder.model.BundleInfo;
import org.talend.jobbuilder.model.EPlatform;
import org.talend.utils.io.FilesUtils;

public class P2Installer {

    private String p2InstallerPath;

    private String productPath;

    private String updatesite;

    private String licensePath;

    private String licenseUser;

    private String licensePassword;

    private String patchUser;

    private String patchPassword;

    private String[] patchPath;

    private String compNexusUrl;

    private String compNexusRepository;

    private String compNexusUser;

    private String compNexusPassword;

    private boolean forceUpdate;

    private boolean isRemoteUpdatesite;

    /**
     * Collects raw stderr lines of the director process, with no separators between them. It is
     * recreated for each resolveFromUpdateSite run.
     */
    private StringBuilder errorFlow;

    private EPlatform platform;

    private Log mvnLogger;

    /**
     * Values are cast straight from the map. "patch.path" must hold a String[] and "forceUpdate" a
     * Boolean; a missing "forceUpdate" makes the unboxing throw NullPointerException.
     * "updatesite.path" must be non-null because startsWith is called on it here.
     */
    public P2Installer(Map<String, Object> sessionProperties) {
        this.productPath = (String) sessionProperties.get("product.path");
        this.p2InstallerPath = (String) sessionProperties.get("p2Installer.path");
        this.updatesite = (String) sessionProperties.get("updatesite.path");
        this.patchPath = (String[]) sessionProperties.get("patch.path");
        this.patchUser = (String) sessionProperties.get("patch.remote.user");
        this.patchPassword = (String) sessionProperties.get("patch.remote.password");
        this.forceUpdate = (boolean) sessionProperties.get("forceUpdate");
        this.licensePath = (String) sessionProperties.get("license.path");
        this.licenseUser = (String) sessionProperties.get("license.remote.user");
        this.licensePassword = (String) sessionProperties.get("license.remote.password");
        this.mvnLogger = (Log) sessionProperties.get("maven.logger");
        this.compNexusUrl = (String) sessionProperties.get("components.nexus.url");
        this.compNexusRepository = (String) sessionProperties.get("components.nexus.repository");
        this.compNexusUser = (String) sessionProperties.get("components.nexus.user");
        this.compNexusPassword = (String) sessionProperties.get("components.nexus.pass");
        this.platform = EPlatform.getPlatformInfo((String) sessionProperties.get("target.os"));
        if (this.updatesite.startsWith("http")) {
            this.isRemoteUpdatesite = true;
        } else {
            this.isRemoteUpdatesite = false;
        }
    }

    /**
     * The order matters. The director launched in resolveFromUpdateSite loads its launcher jar
     * from the plugins that initP2Plugins places. setupComponentNexusProperties edits the
     * config.ini that syncCommandlineConfiguration writes, so it must run after it. copyPatchFile
     * may replace the default Authenticator that copyLicenseFile installed.
     */
    public void installCommandline() throws MojoExecutionException, MojoFailureException {
        try {
            mvnLogger.info("");
            mvnLogger.info("--------< P2Installer start >--------");
            initP2Plugins();

            resolveFromUpdateSite();
            syncCommandlineConfiguration();
            setupComponentNexusProperties();
            resolveEclipseProductFile();
            copyLicenseFile();
            copyPatchFile();

            mvnLogger.info("--------< P2Installer end >----------");
        } catch (Exception e) {
            // Mojo exceptions thrown by the steps, such as a failed transfer or a nonzero exit
            // code, pass through unchanged. Any other exception is wrapped as a
            // MojoFailureException.
            if (e instanceof MojoFailureException) {
                throw (MojoFailureException) e;
            } else if (e instanceof MojoExecutionException) {
                throw (MojoExecutionException) e;
            } else {
                throw new MojoFailureException("P2 Install failed: ", e);
            }
        }
    }

    /**
     * Copies .eclipseproduct from the update-site root into productPath, then overrides its name
     * and id keys. Properties.store rewrites the whole file, so comments and key order from the
     * source are not kept.
     */
    private void resolveEclipseProductFile() throws Exception {
        File targetFile = new File(productPath).toPath().resolve(".eclipseproduct").toFile();

        if (!forceUpdate && targetFile.exists()) {
            return;
        }

        mvnLogger.info("Resolve .eclipseproduct file...");

        Object source;

        if (isRemoteUpdatesite) {
            // For a remote site, trailing slashes are stripped before joining, so both "site/" and
            // "site" give "site/.eclipseproduct".
            source = StringUtils.stripEnd(updatesite, "/") + "/" + ".eclipseproduct"; //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            source = new File(updatesite).toPath().resolve(".eclipseproduct").toString();
        }

        transferFile(source, targetFile);

        // fix the name
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(targetFile)) {
            properties.load(in);
        }

        properties.setProperty("name", "Talend Commandline"); //$NON-NLS-1$ //$NON-NLS-2$
        properties.setProperty("id", "org.talend.rcp.branding.generic.product"); //$NON-NLS-1$ //$NON-NLS-2$

        try (OutputStream out = new FileOutputStream(targetFile)) {
            properties.store(out, ""); //$NON-NLS-1$
        }
    }

    /**
     * A null licensePath disables this step. Credentials are installed only when both the user and
     * the password are present.
     */
    private void copyLicenseFile() throws Exception {
        if (licensePath == null) {
            return;
        }

        File target = new File(productPath).toPath().resolve("license").toFile(); //$NON-NLS-1$ //$NON-NLS-2$

        if (!forceUpdate && target.exists()) {
            return;
        }

        if (licenseUser != null && licensePassword != null) {
            setupCredential(licenseUser, licensePassword);
        }

        mvnLogger.info("Resolve license...");
        transferFile(licensePath, target);

    }

    /**
     * Stages the p2 installer's runtime. config.ini is written last, so its presence means every
     * earlier transfer succeeded; if any copy throws, the file stays absent and the next run
     * without forceUpdate repeats the step.
     */
    private void initP2Plugins() throws Exception {

        File configIniFile = new File(StringUtils.stripEnd(p2InstallerPath, "/") + "/configuration/config.ini"); //$NON-NLS-1$ //$NON-NLS-2$

        if (!forceUpdate && configIniFile.exists()) {
            return;
        }

        mvnLogger.info("Init P2Installer plugins...");

        URL bundlesInfoURL = P2Installer.class.getClassLoader().getResource("p2installer/bundles.info"); //$NON-NLS-1$
        File bundleInfoFile = new File(
                StringUtils.stripEnd(p2InstallerPath, "/") + "/configuration/org.eclipse.equinox.simpleconfigurator/bundles.info"); //$NON-NLS-1$ //$NON-NLS-2$
        // The bundled list is first written to disk and then read back from that copy, so the jars
        // fetched below match exactly what the installer will load.
        transferFile(bundlesInfoURL, bundleInfoFile);

        Set<BundleInfo> bundleList = new LinkedHashSet<>();

        // Lines starting with "#" are header lines and are skipped. The LinkedHashSet keeps file
        // order and drops entries that BundleInfo equality treats as equal.
        try (BufferedReader reader = new BufferedReader(new FileReader(bundleInfoFile))) {
            String line = null;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("#")) { //$NON-NLS-1$
                    continue;
                }
                BundleInfo bundleInfo = new BundleInfo(line);
                bundleList.add(bundleInfo);
            }
        }

        mvnLogger.info("Get P2Installer plugins from updatesite...");

        String targetFolder = StringUtils.stripEnd(p2InstallerPath, "/") + "/plugins"; //$NON-NLS-1$ //$NON-NLS-2$

        if (isRemoteUpdatesite) {
            String sourcePath = StringUtils.stripEnd(updatesite, "/") + "/plugins/"; //$NON-NLS-1$//$NON-NLS-2$

            for (BundleInfo bundleInfo : bundleList) {

                // Jar names follow id_version.jar. For example, id "a.b" with version "1.0" gives
                // "a.b_1.0.jar", fetched from the update site's plugins folder.
                String bundleName = bundleInfo.getBundleId() + "_" + bundleInfo.getBundleVersion() + ".jar"; //$NON-NLS-1$ //$NON-NLS-2$

                String source = sourcePath + bundleName;
                File targetFile = new File(targetFolder).toPath().resolve(bundleName).toFile();

                transferFile(source, targetFile);
            }
        } else {
            File sourcePath = new File(updatesite).toPath().resolve("plugins").toFile(); //$NON-NLS-1$

            for (BundleInfo bundleInfo : bundleList) {
                String bundleName = bundleInfo.getBundleId() + "_" + bundleInfo.getBundleVersion() + ".jar"; //$NON-NLS-1$ //$NON-NLS-2$

                String source = sourcePath.toPath().resolve(bundleName).toString();
                File targetFile = new File(targetFolder).toPath().resolve(bundleName).toFile();

                transferFile(source, targetFile);

            }
        }

        mvnLogger.info("Synchronize P2Installer configration files...");
        URL configURL = P2Installer.class.getClassLoader().getResource("p2installer/config.ini"); //$NON-NLS-1$
        transferFile(configURL, configIniFile);

    }

    /**
     * Skipped when productPath/configuration/config.ini already exists and forceUpdate is off.
     * Otherwise it builds a director command line and blocks until the child process exits.
     */
    private void resolveFromUpdateSite() throws Exception {
        File configIniFile = new File(StringUtils.stripEnd(productPath, "/") + "/configuration/config.ini"); //$NON-NLS-1$ //$NON-NLS-2$
        if (!forceUpdate && configIniFile.exists()) {
            return;
        }

        StringBuilder commandBuilder = new StringBuilder();
        // The launcher jar name is fixed, so this jar must be among those that initP2Plugins
        // copied into the plugins folder, or the child JVM cannot start the launcher.
        String classpath = StringUtils.stripEnd(p2InstallerPath, "/") //$NON-NLS-1$
                + "/plugins/org.eclipse.equinox.launcher_1.5.200.v20180922-1751.jar"; //$NON-NLS-1$
        commandBuilder.append("java "); //$NON-NLS-1$
        commandBuilder.append("-ea "); //$NON-NLS-1$
        commandBuilder.append("-Xms512m "); //$NON-NLS-1$
        commandBuilder.append("-Xmx2000m "); //$NON-NLS-1$
        commandBuilder.append("-Dfile.encoding=UTF-8 "); //$NON-NLS-1$
        commandBuilder.append("-Dosgi.requiredJavaVersion=1.8 "); //$NON-NLS-1$
        commandBuilder.append("-XX:+UseG1GC "); //$NON-NLS-1$
        commandBuilder.append("-XX:+UseStringDeduplication "); //$NON-NLS-1$
        commandBuilder.append("-XX:+CMSClassUnloadingEnabled "); //$NON-NLS-1$
        commandBuilder.append("-XX:MinHeapFreeRatio=10 "); //$NON-NLS-1$
        commandBuilder.append("-XX:MaxHeapFreeRatio=20 "); //$NON-NLS-1$
        commandBuilder.append("-XX:+HeapDumpOnOutOfMemoryError "); //$NON-NLS-1$
        commandBuilder.append("-cp " + classpath + " "); //$NON-NLS-1$
        commandBuilder.append("org.eclipse.core.launcher.Main "); //$NON-NLS-1$
        commandBuilder.append("-application org.eclipse.equinox.p2.director "); //$NON-NLS-1$
        commandBuilder.append("-installIU org.talend.commandline.light.feature.feature.group "); //$NON-NLS-1$
        if (isRemoteUpdatesite) {
            commandBuilder.append("-repository " + updatesite + " "); //$NON-NLS-1$
        } else {
            commandBuilder.append("-repository file:///" + updatesite + " "); //$NON-NLS-1$
        }
        commandBuilder.append("-destination " + productPath + " "); //$NON-NLS-1$
        commandBuilder.append("-tag cmdline "); //$NON-NLS-1$
        commandBuilder.append("-profile profile "); //$NON-NLS-1$
        // The target os, windowing system and architecture come from the EPlatform resolved from
        // "target.os", letting the director install for a platform other than the current one.
        commandBuilder.append("-p2.os " + platform.getOs() + " "); //$NON-NLS-1$
        commandBuilder.append("-p2.ws " + platform.getWs() + " "); //$NON-NLS-1$
        commandBuilder.append("-p2.arch " + platform.getArch()); //$NON-NLS-1$

        String command = commandBuilder.toString();
        mvnLogger.debug("Executing command:" + command); // $NON-NLS-1$
        errorFlow = new StringBuilder();
        // Runtime.exec(String) splits the command at whitespace, so paths containing spaces would
        // break the arguments. The child runs with p2InstallerPath as its working directory.
        Process process = Runtime.getRuntime().exec(command, null, new File(p2InstallerPath));
        // Both streams are drained on separate threads so the child cannot stall on a full pipe
        // buffer while waitFor blocks.
        StreamGobbler inputGobbler = new StreamGobbler(process.getInputStream(), "INFO"); //$NON-NLS-1$
        inputGobbler.start();
        StreamGobbler errorGobbler = new StreamGobbler(process.getErrorStream(), "ERROR"); //$NON-NLS-1$
        errorGobbler.start();
        int exitCode = process.waitFor();
        // Only the exit code decides success; the stderr text in errorFlow is logged but does not
        // fail the build.
        if (exitCode != 0) {
            throw new MojoFailureException("CommandLine installation failed, exit code: " + exitCode);
        }
        mvnLogger.info("CommandLine installation finished.");
    }

    /**
     * Overwrites the product's config.ini and the org.talend.configurator bundles.info with
     * classpath copies. It uses the same config.ini guard as resolveFromUpdateSite.
     */
    private void syncCommandlineConfiguration() throws MojoFailureException {

        File configIniFile = new File(StringUtils.stripEnd(productPath, "/") + "/configuration/config.ini"); //$NON-NLS-1$ //$NON-NLS-2$
        if (!forceUpdate && configIniFile.exists()) {
            return;
        }
        mvnLogger.info("Synchronize commandline configration files..."); //$NON-NLS-1$

        URL configURL = P2Installer.class.getClassLoader().getResource("commandline/config.ini"); //$NON-NLS-1$
        transferFile(configURL, configIniFile);

        URL bundlesInfoURL = P2Installer.class.getClassLoader().getResource("commandline/bundles.info"); //$NON-NLS-1$
        File bundleInfoFile = new File(
                StringUtils.stripEnd(productPath, "/") + "/configuration/org.talend.configurator/bundles.info"); //$NON-NLS-1$ //$NON-NLS-2$
        transferFile(bundlesInfoURL, bundleInfoFile);

    }

    /**
     * Patches are copied into productPath/patches. A patch whose target file already exists is
     * skipped even when forceUpdate is set.
     */
    private void copyPatchFile() throws Exception {
        if (patchPath == null || patchPath.length == 0) {
            return;
        }

        mvnLogger.info("Resolve patch file...");

        // Authenticator.setDefault is JVM-wide. These credentials replace any license credentials,
        // and when they are absent, earlier license credentials stay in effect for the patch
        // downloads.
        if (patchUser != null && patchPassword != null) {
            setupCredential(patchUser, patchPassword);
        }

        for (String source : patchPath) {

            String patchName;
            // The file name is the text after the last slash for URLs and File.getName for local
            // paths. Both "a/b/p.zip" and a URL ending in "/p.zip" give "p.zip".
            if (source.startsWith("http")) { //$NON-NLS-1$
                patchName = StringUtils.substringAfterLast(source, "/"); //$NON-NLS-1$
            } else {
                patchName = new File(source).getName();
            }
            File target = new File(productPath).toPath().resolve("patches").resolve(patchName).toFile(); //$NON-NLS-1$
            if (!target.exists()) {
                transferFile(source, target);
            }
        }
    }

    /**
     * Runs only when a non-blank Nexus URL is given. Properties.setProperty rejects null values,
     * so the repository, user and password must also be set, or a NullPointerException escapes, is
     * wrapped by installCommandline and fails the build.
     */
    private void setupComponentNexusProperties() {

        if (StringUtils.isNotBlank(compNexusUrl)) {
            File configIniFile = new File(StringUtils.stripEnd(productPath, "/") + "/configuration/config.ini"); //$NON-NLS-1$ //$NON-NLS-2$

            mvnLogger.info("Setup Component Nexus properties...");

            Properties properties = new Properties();

            try (FileReader reader = new FileReader(configIniFile)) {
                properties.load(reader);
            } catch (IOException e) {
                // A read failure is only logged, and config.ini is left as it is.
                mvnLogger.error(e);
                return;
            }

            properties.setProperty("components.nexus.url", compNexusUrl); //$NON-NLS-1$
            properties.setProperty("components.nexus.repository", compNexusRepository); //$NON-NLS-1$
            properties.setProperty("components.nexus.user", compNexusUser); //$NON-NLS-1$
            properties.setProperty("components.nexus.pass", compNexusPassword); //$NON-NLS-1$

            try (FileWriter writer = new FileWriter(configIniFile)) {
                properties.store(writer, "Update by P2 Installer"); //$NON-NLS-1$
            } catch (IOException e) {
                mvnLogger.error(e);
            }
        }
    }

    /**
     * Accepts a String, treated as a URL when it starts with "http" and as a local path otherwise,
     * or a classpath URL. A source of any other type is logged and nothing is copied. IOExceptions
     * become MojoFailureException naming the source.
     */
    private void transferFile(Object source, File target) throws MojoFailureException {
        mvnLogger.debug("Transfer from: " + source + " to: " + target.getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$

        try {
            if (source instanceof String) {
                if (((String) source).startsWith("http")) {// http(s) //$NON-NLS-1$
                    URL url = new URL((String) source);
                    URLConnection conn = url.openConnection();
                    // Only the connect phase is bounded, to 3000 ms. The connection uses whatever
                    // default Authenticator setupCredential last installed.
                    conn.setConnectTimeout(3000);
                    FilesUtils.copyFile(conn.getInputStream(), target);
                } else {// local file
                    FilesUtils.copyFile(new File((String) source), target);
                }

            } else if (source instanceof URL) {
                FilesUtils.copyFile(((URL) source).openStream(), target);
            }

        } catch (IOException e) {
            throw new MojoFailureException("Transfer " + source + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
        }

    }

    /**
     * The anonymous Authenticator captures the username and password and answers every
     * authentication request with them, for any host.
     */
    private void setupCredential(String username, String password) {
        Authenticator.setDefault(new Authenticator() {

            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(username, password.toCharArray());
            }

        });
    }

    /**
     * Reads one process stream line by line until end of stream and forwards each line to the
     * Maven log by level. The type must be "INFO" or "ERROR"; any other value makes lines be read
     * and discarded.
     */
    class StreamGobbler extends Thread {

        private InputStream in;

        private String type;

        StreamGobbler(InputStream in, String type) {
            this.in = in;
            this.type = type;
        }

        @Override
        public void run() {
            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                String line = null;
                while ((line = br.readLine()) != null) {
                    switch (type) {
                    case "INFO": {
                        // Maven's own "[INFO]" and "[ERROR]" prefixes are removed so the child's
                        // lines are not tagged twice in the log.
                        mvnLogger.info(line.replace("[INFO]", "")); //$NON-NLS-1$ //$NON-NLS-2$
                        break;
                    }
                    case "ERROR": {
                        mvnLogger.error(line.replace("[ERROR]", "")); //$NON-NLS-1$ //$NON-NLS-2$
                        errorFlow.append(line);
                        break;
                    }
                    }
                }
            } catch (IOException e) {
                mvnLogger.error(e);
            }

        }
    }

    /**
     * Standalone helper that rebuilds the installer's bundles.info from a plugins folder. For each
     * listed bundle it picks the plugin jar whose name sorts last, copies that jar, and rewrites
     * the bundle's version and location.
     */
    public static void main(String[] args) throws Exception {
        Set<BundleInfo> bundleList = new LinkedHashSet<>();

        String path = P2Installer.class.getClassLoader().getResource("p2installer/bundles.info").getPath(); //$NON-NLS-1$
        try (BufferedReader reader = new BufferedReader(new FileReader(new File(path)))) {
            String line = null;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("#")) { //$NON-NLS-1$
                    continue;
                }
                BundleInfo bundleInfo = new BundleInfo(line);
                bundleList.add(bundleInfo);
            }
        }

        String updateSite = "D:\\Build\\Talend_Full_Studio_p2_repository-20190308_1937-V7.2.1SNAPSHOT\\plugins"; //$NON-NLS-1$
        File pluginsFolder = new File(updateSite);
        List<File> plugins = Arrays.asList(pluginsFolder.listFiles());

        Iterator<BundleInfo> iterator = bundleList.iterator();

        while (iterator.hasNext()) {
            BundleInfo bundleInfo = iterator.next();

            File lastestVersion = null;
            for (File plugin : plugins) {
                // Matching is by the "id_" prefix, and the newest file is chosen by
                // String.compareTo on the whole name, which is string order and not numeric. For
                // example, "x_2.0.jar" wins over "x_1.9.jar".
                if (plugin.getName().startsWith(bundleInfo.getBundleId() + "_")) { //$NON-NLS-1$
                    if (lastestVersion == null) {
                        lastestVersion = plugin;
                        continue;
                    }
                    if (plugin.getName().compareTo(lastestVersion.getName()) > 0) {
                        lastestVersion = plugin;
                    }
                }
            }

            if (lastestVersion == null) {
                System.out.println("didn't find bundle:" + bundleInfo.getBundleId()); //$NON-NLS-1$
                // Bundles with no matching jar are removed from the set, so they are left out of
                // the bundles.info written below.
                iterator.remove();
                continue;
            }

            // copy the lastestVersion
            FilesUtils.copyFile(lastestVersion, new File("E:/installer/plugins/" + lastestVersion.getName()));

            // update bundles.info
            String version = StringUtils.removeEnd(lastestVersion.getName(), ".jar"); //$NON-NLS-1$
            // For example, "x_2.0.0.v1.jar" loses ".jar" and keeps the text after the last "_",
            // giving "2.0.0.v1". The old version text in the location is then replaced with it.
            version = StringUtils.substringAfterLast(version, "_"); //$NON-NLS-1$
            String oldVersion = bundleInfo.getBundleVersion();
            bundleInfo.setBundleVersion(version);
            bundleInfo.setBundleLocation(bundleInfo.getBundleLocation().replace(oldVersion, version));
        }

        BufferedWriter writer = new BufferedWriter(new FileWriter("E:/installer/configuration/org.eclipse.equinox.simpleconfigurator/bundles.info")); //$NON-NLS-1$
        // These header lines start with "#", so they are exactly the lines that the readers in
        // this class skip.
        writer.write("#encoding=UTF-8\n"); //$NON-NLS-1$
        writer.write("#version=1\n"); //$NON-NLS-1$
        for (BundleInfo bundleInfo : bundleList) {
            writer.write(bundleInfo.toString() + "\n"); //$NON-NLS-1$
        }
        writer.flush();
        writer.close();
    }

}
