/*
 * Prepares a command-line product installation during a Maven build by pulling pieces from a p2
 * update site (URL or folder) and running the Eclipse p2 director in a child JVM.
 * installCommandline drives a fixed sequence: assemble the director's own plugins under
 * p2InstallerPath, fetch the license and read the top feature from it, run the director into
 * productPath, write component repository settings into the installed config.ini, then write
 * .eclipseproduct. Each step checks for a file it produces and skips itself when that file exists,
 * unless forceUpdate is set. Patch sources are resolved lazily, once, into preparedPatchPathMap,
 * which both the repository list and the patch version lookup read.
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
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.maven.artifact.versioning.ComparableVersion;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugin.logging.Log;
import org.talend.ci.util.Utils;
import org.talend.commons.model.TalendObject;
import org.talend.jobbuilder.model.BundleInfo;
import org.talend.jobbuilder.model.EPlatform;
import org.talend.json.JSONObject;
import org.talend.utils.io.FilesUtils;

/**
 * Holds one session's settings and the state built during a run (the prepared patch map, the
 * director's error buffer), so an instance serves one installation.
 */
public class P2Installer {

    /**
     * Folder where the director's plugins and configuration are assembled; it is also the working
     * directory of the director process.
     */
    private String p2InstallerPath;

    /**
     * Install destination; license, .eclipseproduct, p2patches and configuration/config.ini all
     * live under it, and cleanInstallation may empty it.
     */
    private String productPath;

    // can be folder or remote url
    private String p2Origin;

    /**
     * A file path or an http URL; when null, copyLicenseFile returns null and the run fails in
     * resolveInstallingTopFeature.
     */
    private String licensePath;

    // additional update site, added to the repositories like a patch
    private String p2Update;

    /**
     * License credentials are installed as the default Authenticator only when both user and
     * password are non-null.
     */
    private String licenseUser;

    private String licensePassword;

    /**
     * Patch credentials follow the same both-or-nothing rule, applied in preparePatches.
     */
    private String patchUser;

    private String patchPassword;

    /**
     * Each entry may be an http URL to a zip or to an unpacked site, a local zip, or a local
     * directory; preparePatches handles each form.
     */
    private String[] patchPath;

    /**
     * Stays null until preparePatches runs; afterwards maps each patch source to the repository
     * location the director uses (the source itself or its unpacked folder). Being a HashMap, its
     * iteration order is unspecified.
     */
    private Map<String, String> preparedPatchPathMap;

    /**
     * The component repository fields are copied into the installed config.ini only when this URL
     * is not blank.
     */
    private String compNexusUrl;

    private String compNexusRepository;

    private String compNexusSnapshotRepository;

    private String compNexusUser;

    private String compNexusPassword;

    /**
     * Unboxed from the session map in the constructor, so the map must hold a Boolean under this
     * key.
     */
    private boolean forceUpdate;

    /**
     * True when p2Origin begins with "http" in any letter case, which also covers https.
     */
    private boolean isRemoteUpdatesite;

    /**
     * Recreated before each director run and filled by the ERROR stream reader thread.
     */
    private StringBuilder errorFlow;

    /**
     * Supplies the -p2.os and -p2.ws values, so the install can target a system other than the
     * build machine.
     */
    private EPlatform platform;

    private Log mvnLogger;

    /**
     * Starts from the session value; cleanInstallation may switch it to true after inspecting
     * productPath.
     */
    private boolean installerClean;

    /**
     * Feature id read from the license; it picks the top installable unit and whether the branding
     * feature is added.
     */
    private String installingTopFeature;

    /**
     * Prefix of a plugin file base name; a file with it under productPath/plugins marks an
     * installation that is kept rather than wiped.
     */
    private static final String TUP_FEATURE_FLAG = "org.eclipse.gmf.runtime.gef.ui";

    /**
     * Installed as the first unit and also written as the id in .eclipseproduct.
     */
    private static final String PROD_LITE_CI = "org.talend.studio.lite.ci.product";

    /**
     * Added to the unit list for every top feature except the two below.
     */
    private static final String FEAT_BRANDING = "org.talend.lite.branding.feature.feature.group";

    /**
     * Top features for which isTalendProduct returns false, so the branding feature is left out.
     */
    private static final String FEAT_OEM_JETL = "org.talend.rcp.branding.jetl.feature";

    private static final String FEAT_OEM_JETL_BIGDATA = "org.talend.rcp.branding.jetl.bigdata.feature";

    /**
     * The casts throw ClassCastException on values of the wrong type; both Boolean keys must be
     * present since they are unboxed.
     */
    public P2Installer(Map<String, Object> sessionProperties) {
        this.productPath = (String) sessionProperties.get("product.path");
        this.p2InstallerPath = (String) sessionProperties.get("p2Installer.path");
        this.p2Origin = (String) sessionProperties.get("talend.studio.p2.original");
        this.p2Update = (String) sessionProperties.get("talend.studio.p2.update");
        this.patchPath = (String[]) sessionProperties.get("patch.path");
        this.patchUser = (String) sessionProperties.get("patch.remote.user");
        this.patchPassword = (String) sessionProperties.get("patch.remote.password");
        this.forceUpdate = (Boolean) sessionProperties.get("forceUpdate");
        this.licensePath = (String) sessionProperties.get("license.path");
        this.licenseUser = (String) sessionProperties.get("license.remote.user");
        this.licensePassword = (String) sessionProperties.get("license.remote.password");
        this.mvnLogger = (Log) sessionProperties.get("maven.logger");
        this.compNexusUrl = (String) sessionProperties.get("components.nexus.url");
        this.compNexusRepository = (String) sessionProperties.get("components.nexus.repository");
        this.compNexusSnapshotRepository = (String) sessionProperties.get("components.nexus.repository.snapshot");
        this.compNexusUser = (String) sessionProperties.get("components.nexus.user");
        this.compNexusPassword = (String) sessionProperties.get("components.nexus.pass");
        this.installerClean = (Boolean) sessionProperties.get("installer.clean");
        this.platform = EPlatform.getPlatformInfo((String) sessionProperties.get("target.os"));
        // Left null so patch sources are fetched or unzipped only when first asked for.
        this.preparedPatchPathMap = null;

        if (this.p2Origin != null && this.p2Origin.toLowerCase().startsWith("http")) {
            this.isRemoteUpdatesite = true;
        } else {
            this.isRemoteUpdatesite = false;
        }
    }

    /**
     * The order is required: the license is parsed before resolveFromUpdateSite, which may wipe
     * productPath; component settings need the config.ini the director writes; .eclipseproduct is
     * written after any wipe so it survives.
     */
    public void installCommandline() throws MojoExecutionException, MojoFailureException {
        try {
            mvnLogger.info(StringUtils.EMPTY);
            mvnLogger.info("--------< P2Installer start >--------");

            initP2Plugins();
            File licenseFile = copyLicenseFile();
            resolveInstallingTopFeature(licenseFile);
            resolveFromUpdateSite();
            setupComponentNexusProperties();
            resolveEclipseProductFile();

            mvnLogger.info("--------< P2Installer end >----------");
        } catch (Exception e) {
            // Mojo exceptions pass through unchanged; anything else becomes a MojoFailureException
            // so Maven reports a build failure with the cause attached.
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
     * Reads products.default.product.type, then products["top.feature." + type].feature; for a
     * type value "x" the feature comes from "top.feature.x". A missing file or blank feature stops
     * the build.
     */
    private void resolveInstallingTopFeature(File licenseFile) throws Exception {
        if (licenseFile != null && licenseFile.exists()) {
            TalendObject license = new TalendObject(licenseFile);
            JSONObject products = license.getProperties().getJSONObject("products");
            String defaultProductType = products.getString("default.product.type");
            JSONObject topFeatJson = products.getJSONObject("top.feature." + defaultProductType);
            installingTopFeature = topFeatJson.getString("feature");
            if (StringUtils.isBlank(installingTopFeature)) {
                throw new MojoFailureException("Can't find installing feature from license");
            }
        } else {
            throw new MojoFailureException("License is not found, please specify license: -Dlicense.path=...");
        }
    }

    /**
     * Runs whenever forced or when productPath/.eclipseproduct is absent.
     */
    private void resolveEclipseProductFile() throws Exception {
        File targetFile = new File(this.productPath).toPath().resolve(".eclipseproduct").toFile();
        if (forceUpdate || !targetFile.exists()) {
            mvnLogger.info("Resolve .eclipseproduct file...");
            Object source;
            if (isRemoteUpdatesite) {
                // The slash is stripped and re-added so origins with and without a trailing "/"
                // give the same URL.
                source = StringUtils.stripEnd(p2Origin, "/") + "/" + ".eclipseproduct";
            } else {
                source = new File(p2Origin).toPath().resolve(".eclipseproduct").toString();
            }
            this.transferFile(source, targetFile);

            Properties properties = new Properties();
            try (InputStream in = new FileInputStream(targetFile)) {
                properties.load(in);
            }
            // The name and id from the update site are always replaced; the version is replaced
            // only when patches exist.
            properties.setProperty("name", "Talend Commandline");
            properties.setProperty("id", PROD_LITE_CI);
            // Any failure here, including a patch without a version, is only logged, so the file
            // is still written with the update site's version.
            try {
                Collection<String> patches = this.getPreparedPatchesMap().values();
                if (patches != null && !patches.isEmpty()) {
                    String latestVersion = getLatestPatchVersion();

                    if (StringUtils.isBlank(latestVersion)) {
                        throw new Exception("No patch version defination found in patch");
                    }
                    properties.setProperty("version", latestVersion);
                }
            } catch (Exception e) {
                mvnLogger.error(e);
            }

            // Properties.store rewrites the whole file, so comments and key order from the source
            // are not kept.
            try (OutputStream out = new FileOutputStream(targetFile)) {
                properties.store(out, StringUtils.EMPTY);
            }
        }
    }

    /**
     * Downloads patch.properties from every prepared patch into a fresh temp folder and returns
     * the highest product.version by version comparison, so "7.10" sorts above "7.9"; patches
     * without the key are ignored once a version has been found.
     */
    private String getLatestPatchVersion() throws Exception {
        Collection<String> patches = this.getPreparedPatchesMap().values();
        if (patches != null && !patches.isEmpty()) {
            String latestVersion = null;
            for (String p : patches) {
                // Local unpacked patch folders work too, because transferFile treats a non-http
                // string as a file path.
                String path = StringUtils.stripEnd(p, "/") + "/" + "patch.properties";

                // A separate temporary folder per patch keeps same-named files apart; it is
                // deleted right after reading.
                Path tmpFolder = Files.createTempDirectory("patch.properties");
                File tempFile = new File(tmpFolder.toFile(), "patch.properties");

                transferFile(path, tempFile);

                String version = null;
                try (BufferedReader reader = Files.newBufferedReader(tempFile.toPath(), StandardCharsets.UTF_8)) {
                    Properties props = new Properties();
                    props.load(reader);
                    version = props.getProperty("product.version", null);
                }
                FileUtils.deleteQuietly(tmpFolder.toFile());
                // If the first patch has no product.version, latestVersion stays null and the next
                // patch's value is taken without any comparison.
                if (StringUtils.isBlank(latestVersion)) {
                    latestVersion = version;
                } else {
                    if (latestVersion != null && version != null) {
                        if (new ComparableVersion(latestVersion).compareTo(new ComparableVersion(version)) < 0) {
                            latestVersion = version;
                        }
                    }
                }
            }
            return latestVersion;
        }
        return null;
    }

    /**
     * Returns the local license file under productPath, or null when no license path was given.
     */
    private File copyLicenseFile() throws Exception {
        if (this.licensePath == null) {
            return null;
        }
        File target = new File(this.productPath).toPath().resolve("license").toFile();
        // An existing copy is reused unless forceUpdate, in which case it is deleted and fetched
        // again.
        if (target.exists()) {
            if (!forceUpdate) {
                return target;
            } else {
                target.delete();
            }
        }
        // setDefault makes these credentials apply to every later URL connection in this JVM until
        // another setupCredential call replaces them.
        if (licenseUser != null && licensePassword != null) {
            setupCredential(licenseUser, licensePassword);
        }

        mvnLogger.info("Resolve license...");
        transferFile(licensePath, target);

        return target;
    }

    /**
     * Gated on the installer's config.ini, which is copied last, so a run that fails while
     * fetching jars is redone from the start next time.
     */
    private void initP2Plugins() throws Exception {
        File configIniFile = new File(StringUtils.stripEnd(p2InstallerPath, "/") + "/configuration/config.ini");
        if (forceUpdate || !configIniFile.exists()) {
            mvnLogger.info("Init P2Installer plugins...");

            // The bundled bundles.info is copied into place first and then reread to learn which
            // jars to fetch.
            URL bundlesInfoURL = P2Installer.class.getClassLoader().getResource("p2installer/bundles.info");
            File bundleInfoFile = new File(StringUtils.stripEnd(p2InstallerPath, "/")
                    + "/configuration/org.eclipse.equinox.simpleconfigurator/bundles.info");
            transferFile(bundlesInfoURL, bundleInfoFile);

            // LinkedHashSet keeps the file's order and drops entries equal, by BundleInfo's
            // equals, to an earlier one.
            Set<BundleInfo> bundleList = new LinkedHashSet<BundleInfo>();
            try (BufferedReader reader = new BufferedReader(new FileReader(bundleInfoFile))) {
                String line = null;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("#")) {
                        continue;
                    }
                    bundleList.add(new BundleInfo(line));
                }
            }

            mvnLogger.info("Get P2Installer plugins from updatesite...");
            String targetFolder = StringUtils.stripEnd(p2InstallerPath, "/") + "/plugins";
            if (isRemoteUpdatesite) {
                String sourcePath = StringUtils.stripEnd(p2Origin, "/") + "/plugins/";

                for (BundleInfo bundleInfo : bundleList) {
                    // Jar names follow id_version.jar; id "a.b" with version "1.0" is fetched as
                    // plugins/a.b_1.0.jar from the origin.
                    String bundleName = bundleInfo.getBundleId() + "_" + bundleInfo.getBundleVersion() + ".jar";
                    String source = sourcePath + bundleName;
                    File targetFile = new File(targetFolder).toPath().resolve(bundleName).toFile();

                    this.transferFile(source, targetFile);
                }
            } else {
                File sourcePath = new File(p2Origin).toPath().resolve("plugins").toFile();
                for (BundleInfo bundleInfo : bundleList) {
                    String bundleName = bundleInfo.getBundleId() + "_" + bundleInfo.getBundleVersion() + ".jar";
                    String source = sourcePath.toPath().resolve(bundleName).toString();
                    File targetFile = new File(targetFolder).toPath().resolve(bundleName).toFile();

                    this.transferFile(source, targetFile);
                }
            }

            mvnLogger.info("Synchronize P2Installer configration files...");
            URL configURL = P2Installer.class.getClassLoader().getResource("p2installer/config.ini");
            this.transferFile(configURL, configIniFile);
        }
    }

    /**
     * Skipped when the product's config.ini exists and forceUpdate is off.
     */
    private void resolveFromUpdateSite() throws Exception {
        File configIniFile = new File(StringUtils.stripEnd(productPath, "/") + "/configuration/config.ini");
        if (!forceUpdate && configIniFile.exists()) {
            return;
        }

        // Cleaning happens before the command is built, so the patch zips that getRepositories
        // unpacks under productPath/p2patches are not wiped.
        cleanInstallation();

        List<String> commandList = new ArrayList<String>();
        // The launcher jar named here must be among the jars initP2Plugins copied into plugins, or
        // the child JVM cannot start.
        String classpath = StringUtils.stripEnd(p2InstallerPath, "/")
                + "/plugins/org.eclipse.equinox.launcher_1.6.200.v20210416-2027.jar";

        // "java" is looked up through the build process's PATH, not the JVM running Maven.
        commandList.add("java");
        commandList.add("-ea");
        commandList.add("-Xms512m");
        commandList.add("-Xmx2000m");
        commandList.add("-Dfile.encoding=UTF-8");
        commandList.add("-Dosgi.requiredJavaVersion=1.8");
        commandList.add("-XX:+UseG1GC");
        commandList.add("-XX:+UseStringDeduplication");
        commandList.add("-XX:+CMSClassUnloadingEnabled");
        commandList.add("-XX:MinHeapFreeRatio=10");
        commandList.add("-XX:MaxHeapFreeRatio=20");
        commandList.add("-XX:+HeapDumpOnOutOfMemoryError");
        commandList.add("-cp");
        commandList.add(classpath);
        commandList.add("org.eclipse.core.launcher.Main");
        commandList.add("-application");
        commandList.add("org.eclipse.equinox.p2.director");
        // Both -installIU and -repository take comma-separated lists built by the helpers below.
        commandList.add("-installIU");
        commandList.add(getInstallableIUs());
        commandList.add("-repository");
        // Calling getRepositories may trigger preparePatches, which downloads and unzips patches
        // at this point.
        commandList.add(getRepositories());
        commandList.add("-destination");
        commandList.add(productPath);
        commandList.add("-tag");
        commandList.add("cmdline");
        commandList.add("-profile");
        commandList.add("profile");
        commandList.add("-profileProperties");
        commandList.add("org.eclipse.update.install.features=true");
        commandList.add("-roaming");
        commandList.add("-p2.os");
        commandList.add(this.platform.getOs());
        commandList.add("-p2.ws");
        commandList.add(this.platform.getWs());

        mvnLogger.debug("Executing command:" + StringUtils.join(commandList, " "));

        errorFlow = new StringBuilder();
        // A null environment makes the child inherit this process's environment; p2InstallerPath
        // is its working directory.
        Process process = Runtime.getRuntime().exec(commandList.toArray(new String[0]), null,
                new File(this.p2InstallerPath));
        // Both output streams are drained on their own threads so the child cannot block on a full
        // pipe; the threads are not joined, so late lines may be logged after waitFor returns.
        new StreamGobbler(process.getInputStream(), "INFO").start();
        new StreamGobbler(process.getErrorStream(), "ERROR").start();
        int exitCode = process.waitFor();
        // Any non-zero exit fails the build.
        if (exitCode != 0) {
            throw new MojoFailureException("CommandLine installation failed, exit code: " + exitCode);
        }

        mvnLogger.info("CommandLine installation finished.");
    }

    /**
     * For a top feature "f" on a non-OEM product the result is PROD_LITE_CI + "," + FEAT_BRANDING
     * + ",f.feature.group"; for the two OEM features the middle entry is absent.
     */
    private String getInstallableIUs() {
        StringBuilder ius = new StringBuilder();

        ius.append(PROD_LITE_CI);
        if (isTalendProduct()) {
            ius.append(",").append(FEAT_BRANDING);
        }
        ius.append(",").append(getTopFeatureFromLicense());

        return ius.toString();
    }

    /**
     * A null or any other top feature counts as the standard product.
     */
    private boolean isTalendProduct() {
        if (StringUtils.equals(FEAT_OEM_JETL, installingTopFeature)) {
            return false;
        }
        if (StringUtils.equals(FEAT_OEM_JETL_BIGDATA, installingTopFeature)) {
            return false;
        }
        return true;
    }

    /**
     * Appends the p2 group suffix; "x.feature" becomes "x.feature.feature.group".
     */
    private String getTopFeatureFromLicense() {
        return this.installingTopFeature + ".feature.group";
    }

    /**
     * The origin comes first (the URL as given, or a local folder as a file: URI), followed by
     * each prepared patch location, all joined by commas.
     */
    private String getRepositories() throws Exception {
        StringBuilder repositories = new StringBuilder();
        if (this.isRemoteUpdatesite) {
            repositories.append(this.p2Origin);
        } else {
            repositories.append(new File(this.p2Origin).toURI().toString());
        }
        Collection<String> patches = this.getPreparedPatchesMap().values();
        if (patches != null && !patches.isEmpty()) {
            for (String path : patches) {
                repositories.append(",");
                repositories.append(Utils.formatUriStr(path));
            }
        }

        return repositories.toString();
    }

    /**
     * Decides whether productPath must be emptied before the director runs, then empties it if so.
     */
    private void cleanInstallation() {
        mvnLogger.info("Checking existing installation");
        // When cleaning is not already requested, a plugins folder without a marker jar switches
        // it on; if productPath/plugins is absent the flag stays false and nothing is wiped.
        if (this.installerClean == false) {
            File plugins = new File(StringUtils.stripEnd(this.productPath, "/") + "/plugins");
            if (plugins.exists() && plugins.isDirectory()) {
                boolean found = false;
                for (File f : plugins.listFiles()) {
                    if (f.isFile()
                            && StringUtils.startsWith(FilenameUtils.getBaseName(f.getName()), TUP_FEATURE_FLAG)) {
                        found = true;
                        break;
                    }
                }
                this.installerClean = !found;
            }
        }
        mvnLogger.info("Checking existing installation, cleaning required: " + this.installerClean);
        if (this.installerClean) {
            try {
                File productDir = new File(this.productPath);
                if (productDir.exists() && productDir.isDirectory()) {
                    // cleanDirectory removes the folder's contents but keeps the folder; an
                    // IOException is only logged and installation continues.
                    FileUtils.cleanDirectory(productDir);
                    mvnLogger.info("Clean existing installation finished");
                }
            } catch (IOException e) {
                mvnLogger.error(e);
            }
        }
    }

    /**
     * The first call does all downloads and unzips; later calls return the same map without
     * touching the sources again.
     */
    public Map<String, String> getPreparedPatchesMap() throws Exception {
        preparePatches();
        return this.preparedPatchPathMap;
    }

    private void preparePatches() throws Exception {
        if (this.preparedPatchPathMap != null) {
            return;
        }

        this.preparedPatchPathMap = new HashMap<String, String>();

        mvnLogger.info("Resolve patch file...");

        // The extra update site is used unchanged as both key and location.
        if (StringUtils.isNotBlank(this.p2Update)) {
            this.preparedPatchPathMap.put(this.p2Update, this.p2Update);
        }

        if (this.patchPath != null && 0 < this.patchPath.length) {
            if (patchUser != null && patchPassword != null) {
                setupCredential(patchUser, patchPassword);
            }

            String patchName;
            for (String source : this.patchPath) {
                File patchZipFile = null;
                // An http source ending in ".zip" is downloaded; otherwise it is probed for
                // patch.properties and kept as a remote site only on a 200 answer.
                if (source.startsWith("http")) {
                    boolean needDownload = false;
                    if (source.endsWith(".zip")) {
                        needDownload = true;
                    } else {
                        String patchPropertiesPath = StringUtils.stripEnd(source, "/") + "/" + "patch.properties";
                        URL url = new URL(patchPropertiesPath);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setConnectTimeout(3 * 1000);

                        // Any other status means the URL is treated as a zip file; a source ending
                        // in /patchA/ whose probe returns 404 is downloaded as a file named
                        // patchA.
                        if (200 != conn.getResponseCode()) {
                            needDownload = true;
                        }
                    }
                    if (needDownload) {
                        // The patch name is the last path segment after trailing slashes are
                        // stripped; it names both the download and the unpack folder.
                        patchName = StringUtils.substringAfterLast(StringUtils.stripEnd(source, "/"), "/");
                        Path tmpDir = Files.createTempDirectory(patchName);
                        patchZipFile = new File(tmpDir.toFile(), patchName);
                        transferFile(source, patchZipFile);
                    } else {
                        preparedPatchPathMap.put(source, source);
                        continue;
                    }
                } else {
                    patchZipFile = new File(source);
                    // A local directory is used as an unpacked repository; any other local path is
                    // taken to be a zip.
                    if (patchZipFile.isDirectory()) {
                        preparedPatchPathMap.put(source, source);
                        continue;
                    } else {
                        patchName = new File(source).getName();
                    }
                }

                // Two sources with the same file name share one p2patches folder.
                File target = new File(productPath).toPath().resolve("p2patches").resolve(patchName).toFile();

                // An existing target folder is not overwritten: a patch unpacked by an earlier run
                // is used as it is.
                String unzippedPath = target.getCanonicalPath();
                if (!target.exists()) {
                    FilesUtils.unzip(patchZipFile.getCanonicalPath(), unzippedPath);
                }
                preparedPatchPathMap.put(source, unzippedPath);
                // Only the temporary folder of a downloaded zip is removed; local zips are left in
                // place.
                if (source.startsWith("http")) {
                    FileUtils.deleteQuietly(patchZipFile.getParentFile());
                }
            }
        }
    }

    /**
     * Runs after the director, so config.ini normally exists; a read failure is only logged and
     * the file is left as it is.
     */
    private void setupComponentNexusProperties() {
        // The four other component values must be non-null as well, because Properties rejects
        // null values.
        if (StringUtils.isNotBlank(this.compNexusUrl)) {
            File configIniFile = new File(StringUtils.stripEnd(this.productPath, "/") + "/configuration/config.ini");
            mvnLogger.info("Setup Component Nexus properties...");

            Properties properties = new Properties();
            try (FileReader reader = new FileReader(configIniFile)) {
                properties.load(reader);
            } catch (IOException e) {
                mvnLogger.error(e);
                return;
            }

            properties.setProperty("components.nexus.url", this.compNexusUrl);
            properties.setProperty("components.nexus.repository", this.compNexusRepository);
            properties.setProperty("components.nexus.repository.snapshot", this.compNexusSnapshotRepository);
            properties.setProperty("components.nexus.user", this.compNexusUser);
            properties.setProperty("components.nexus.pass", this.compNexusPassword);

            // store rewrites the whole config.ini with a header comment, so the original comments
            // in it are lost.
            try (FileWriter writer = new FileWriter(configIniFile)) {
                properties.store(writer, "Update by P2 Installer");
            } catch (IOException e) {
                mvnLogger.error(e);
            }
        }
    }

    /**
     * Accepts a String (an http URL or a file path) or a URL; a source of any other type is
     * ignored without error.
     */
    private void transferFile(Object source, File target) throws MojoFailureException {
        mvnLogger.debug("Transfer from: " + source + " to: " + target.getAbsolutePath());
        try {
            if (source instanceof String) {
                if (((String) source).startsWith("http")) {
                    URL url = new URL((String) source);
                    URLConnection conn = url.openConnection();
                    // Only the connect timeout is set, at 3 seconds; reading the body has no
                    // timeout.
                    conn.setConnectTimeout(3 * 1000);
                    FilesUtils.copyFile(conn.getInputStream(), target);
                } else {
                    FilesUtils.copyFile(new File((String) source), target);
                }
            } else if (source instanceof URL) {
                FilesUtils.copyFile(((URL) source).openStream(), target);
            }
        } catch (IOException e) {
            // I/O failures become MojoFailureException naming the source.
            throw new MojoFailureException("Transfer " + source + " failed", e);
        }
    }

    /**
     * The authenticator is JVM-wide and hands the same pair to any host that asks; when license
     * and patch credentials both exist, the patch pair replaces the license pair once
     * preparePatches runs.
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
     * Standalone helper that rebuilds bundles.info: for each bundle listed in the bundled copy it
     * picks a matching jar from a local plugins folder, copies it to an output plugins folder and
     * rewrites the entry's version and location.
     */
    public static void main(String[] args) throws Exception {
        Set<BundleInfo> bundleList = new LinkedHashSet<BundleInfo>();
        String path = P2Installer.class.getClassLoader().getResource("p2installer/bundles.info").getPath();
        try (BufferedReader reader = new BufferedReader(new FileReader(new File(path)))) {
            String line = null;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("#")) {
                    continue;
                }
                bundleList.add(new BundleInfo(line));
            }
        }
        String updateSite = "D:\\Build\\Talend_Full_Studio_p2_repository-20190308_1937-V7.2.1SNAPSHOT\\plugins";
        File plugins = new File(updateSite);
        List<File> files = Arrays.asList(plugins.listFiles());
        
        Iterator<BundleInfo> iter = bundleList.iterator();
        while(iter.hasNext()) {
            BundleInfo bundleInfo = iter.next();
            File lastestVersion = null;
            for(File file : files) {
                // Names are compared as strings, so "a_1.9.jar" beats "a_1.10.jar" because '9'
                // sorts after '1' at the first differing character.
                if(file.getName().startsWith(bundleInfo.getBundleId() + "_")) {
                    if(lastestVersion == null) {
                        lastestVersion = file;
                    } else if(file.getName().compareTo(lastestVersion.getName()) > 0) {
                        lastestVersion = file;
                    }
                }
            }
            // Bundles with no matching jar are reported and dropped from the output list.
            if(lastestVersion == null) {
                System.out.println("didn't find bundle:" + bundleInfo.getBundleId());
                iter.remove();
            }else {
                FilesUtils.copyFile(lastestVersion, new File("E:/installer/plugins/" + lastestVersion.getName()));
                // The version is the text after the last "_" once ".jar" is removed; "x_1.2.3.jar"
                // gives "1.2.3".
                String version = StringUtils.removeEnd(lastestVersion.getName(), ".jar");
                version = StringUtils.substringAfterLast(version, "_");
                String oldVersion = bundleInfo.getBundleVersion();
                bundleInfo.setBundleVersion(version);
                // The location is updated by replacing the old version text with the new one
                // inside it.
                bundleInfo.setBundleLocation(bundleInfo.getBundleLocation().replace(oldVersion,version));
            }
        }
        
        try (BufferedWriter writer = new BufferedWriter(new FileWriter("E:/installer/configuration/org.eclipse.equinox.simpleconfigurator/bundles.info"))) {
            // Writes the two header lines that the parser above skips as comments.
            writer.write("#encoding=UTF-8\n");
            writer.write("#version=1\n");
            
            for(BundleInfo bundleInfo : bundleList) {
                writer.write(bundleInfo.toString()+"\n");
            }
            
            writer.flush();
        }
    }

    /**
     * An inner class so each reader thread can use the enclosing instance's logger and errorFlow.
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
                // Lines are decoded with the platform default charset.
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                String line = null;
                while ((line = br.readLine()) != null) {
                    // The type picks the log level; the director's own "[INFO]"/"[ERROR]" tags are
                    // stripped so Maven's prefix is not doubled, and only error lines go into
                    // errorFlow, appended without separators.
                    switch (type) {
                    case "INFO":
                        mvnLogger.info(line.replace("[INFO]", ""));
                        break;
                    case "ERROR":
                        mvnLogger.error(line.replace("[ERROR]", ""));
                        errorFlow.append(line);
                        break;
                    default:
                        break;
                    }
                }
            } catch (IOException ioe) {
                // A read failure is logged and ends the thread; the director's exit code still
                // decides the outcome.
                mvnLogger.error(ioe);
            }
        }
    };
}
