/*
 * Drives a separate commandline application from a Maven build so that it generates the sources of
 * the jobs described by the reactor's modules. execute filters the reactor and groups the item id
 * and version of every job module by project name into projectMap. It then finds the workspace by
 * walking up from the top-level pom to a folder holding talend.project, lists the projects there,
 * writes ci-setting.properties and prepares patches through P2Installer. Generation either sends
 * commands to a running commandline server through a client, or writes them to a script file and
 * launches the commandline JVM, first for a project-creation script and then for the generation
 * script. A local run is watched by a background task that compares status.log with the script; it
 * coordinates with the launching thread through the volatile flags commandExit and
 * commandlineEnded and through the restart and doclean flags in build.properties.
 */
package org.talend.jobbuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.Component;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;
import org.sonatype.plexus.components.sec.dispatcher.SecDispatcher;
import org.sonatype.plexus.components.sec.dispatcher.SecDispatcherException;
import org.talend.ci.installer.P2Installer;
import org.talend.ci.util.Utils;
import org.talend.commandline.client.CommandLineJavaClient;
import org.talend.commandline.client.command.CommandStatus;
import org.talend.commandline.client.command.CreateProjectCommand;
import org.talend.commandline.client.command.IJavaCommand;
import org.talend.commandline.client.command.InitLocalCommand;
import org.talend.commandline.client.command.LogoffProjectCommand;
import org.talend.commandline.client.command.LogonProjectCommand;
import org.talend.commandline.client.command.extension.BuildItemSourcesCommand;
import org.talend.core.tis.sign.SignerSessionUtil;
import org.talend.jobbuilder.model.ItemInfo;
import org.talend.jobbuilder.model.TalendProject;
import org.talend.utils.io.FilesUtils;

@Mojo(name = "generate", defaultPhase = LifecyclePhase.GENERATE_SOURCES)
public class JobBuilder extends AbstractMojo {

    /**
     * Pom property naming the owning project. execute reads it from the current module to decide
     * whether a pom module is a job project, and from every module to group items in projectMap.
     */
    private static final String TALEND_PROJECT_NAME = "talend.project.name";

    /**
     * Job id property; a module without it gets the skip properties, and only modules with id,
     * version and project name become ItemInfo entries.
     */
    private static final String TALEND_JOB_ID = "talend.job.id";

    private static final String TALEND_JOB_VERSION = "talend.job.version";

    /**
     * The two values generationType is compared with in execute; any other value runs neither
     * generation branch, while the signer session info is still published.
     */
    protected final String SERVER_GENERATE = "server";

    protected final String LOCAL_GENERATE = "local";

    /**
     * "server" talks to an already running commandline over CommandLineJavaClient; "local"
     * launches it as a child JVM. installPatchAndCar switches it to local whenever a p2 original
     * location is configured.
     */
    @Parameter(required = false, property = "generation.type", defaultValue = "server")
    protected String generationType;

    /**
     * Read with Boolean.valueOf, so only "true" in any letter case skips; every other string,
     * including "yes", counts as false.
     */
    @Parameter(required = false, property = "ci.builder.skip", defaultValue = "false")
    private String skip;

    /**
     * When true, no command is sent or launched; execute only locates the workspace and publishes
     * the signer session info, so sources must already exist.
     */
    @Parameter(required = false, property = "commandline.skip", defaultValue = "false")
    private String skipCommandline;

    @Parameter(required = false, property = "commandline.user", defaultValue = "jobbuilder@ci-builder.example")
    protected String commandlineUser;

    @Parameter(required = false, property = "commandline.host", defaultValue = "localhost")
    protected String commandlineHost;

    /**
     * Port used with commandlineHost only in server mode; local mode launches its own process and
     * ignores both.
     */
    @Parameter(required = false, property = "commandline.port", defaultValue = "8002")
    protected int commandlinePort;

    /**
     * Start folder for the workspace search when pomDir is unset, which is always the case on the
     * skip-commandline path because pomDir is only set on the generation path.
     */
    @Parameter(required = false, defaultValue = "${user.dir}", readonly = true)
    private String userDir;

    /**
     * Absolute base directory of the top-level project, set in execute just before initFields so
     * that the workspace search starts from the reactor root.
     */
    private String pomDir;

    /**
     * Used by getP2Origin only when talend.studio.p2.original is blank, with a deprecation
     * warning; when both are set the newer property wins.
     */
    @Deprecated
    @Parameter(required = false, property = "updatesite.path")
    private String updatesitePath;

    /**
     * When non-blank, installPatchAndCar installs the commandline and forces local generation, and
     * the launched JVM also gets -Dmaven.repository=global and a formatted
     * -Dtalend.studio.p2.original.
     */
    @Parameter(required = false, property = "talend.studio.p2.original")
    private String p2Origin;

    @Parameter(required = false, property = "talend.studio.p2.update")
    private String p2Update;

    /**
     * Patch locations handed to P2Installer as an array; its prepared result is what
     * appendLiteP2Patch passes to the launched commandline.
     */
    @Parameter(required = false, property = "patch.path")
    private String[] patchpath;

    @Parameter(required = false, property = "patch.remote.user")
    private String patchUser;

    /**
     * Like the other password parameters, passed through secDispatcher.decrypt before it reaches
     * P2Installer; a decryption failure fails the build.
     */
    @Parameter(required = false, property = "patch.remote.password")
    private String patchPassword;

    @Parameter(required = false, property = "target.os")
    private String targetOs;

    @Parameter(required = false, property = "forceUpdate")
    private boolean forceUpdate;

    @Parameter(required = false, property = "license.path")
    private String licensePath;

    @Parameter(required = false, property = "license.remote.user")
    private String licenseUser;

    @Parameter(required = false, property = "license.remote.password")
    private String licensePassword;

    /**
     * Installation folder of the commandline; prepareLocalExcution searches its plugins subfolder
     * for the equinox launcher jar used as the classpath.
     */
    @Parameter(required = false, property = "product.path", defaultValue = "${user.home}/.installation/.commandline")
    protected String productPath;

    @Parameter(required = false, property = "installer.clean")
    private boolean installerClean;

    /**
     * Written to ci-setting.properties; a null or blank value is stored as an empty string rather
     * than omitted.
     */
    @Parameter(required = false, property = "talend.project.branch", defaultValue = "")
    private String branchName;

    //components
    @Parameter(required = false, property = "components.nexus.url")
    private String compNexusUrl;

    @Parameter(required = false, property = "components.nexus.repository")
    private String compNexusRepository;

    @Parameter(required = false, property = "components.nexus.repository.snapshot")
    private String compNexusSnapshotRepository;

    @Parameter(required = false, property = "components.nexus.user")
    private String compNexusUser;

    @Parameter(required = false, property = "components.nexus.password")
    private String compNexusPassword;

    //p2
    @Parameter(required = false, property = "p2Installer.path", defaultValue = "${user.home}/.installation/.p2Installer")
    private String p2InstallerPath;

    /**
     * Adds a JDWP agent with suspend=y, so the launched commandline JVM waits for a debugger to
     * attach before it runs the script.
     */
    @Parameter(required = false, property = "debug")
    private boolean debug;

    /**
     * Split into separate arguments by getScriptExecCommand; prepareLocalExcution appends the
     * local repository path in double quotes so a path with spaces stays one argument.
     */
    @Parameter(required = false, property = "jvm.arguments", defaultValue = "-ea -Xms512m -Dfile.encoding=UTF-8 -Xmx2000m -XX:+CMSClassUnloadingEnabled"
            + " -XX:MinHeapFreeRatio=10 -XX:MaxHeapFreeRatio=20 -XX:+HeapDumpOnOutOfMemoryError")
    protected String jvmArguments;

    /**
     * Source of the reactor order, the -pl selectors, the user properties forwarded to the
     * commandline and the system properties set by setSignerSessionInfo.
     */
    @Parameter(defaultValue = "${session}")
    protected MavenSession session;

    /**
     * Decrypts the Maven-encrypted passwords given for patches, licence and component repository.
     */
    @Component(role = org.sonatype.plexus.components.sec.dispatcher.SecDispatcher.class, hint = "mng-4384")
    private SecDispatcher secDispatcher;

    /**
     * Parent of the folder holding talend.project, set by initFields. Project folders,
     * build.properties, ci-setting.properties, status.log and ci-builder.log are all resolved
     * against it, so initFields must run first.
     */
    protected String commandlineWorkspace;

    /**
     * Located once by prepareLocalExcution and kept, so the second script run reuses the launcher
     * found for the first.
     */
    protected String launcherPath;

    /**
     * Read from the top-level pom only when not already set; only the workspace project with
     * exactly this name is logged on and generated.
     */
    private String projectName;

    /*
     * Talend projects found in the commandline workspace.
     */
    protected List<TalendProject> talendProjectList = new ArrayList<TalendProject>();

    /**
     * Stream tags that select how StreamGobbler reports a line, and prefixes of each line written
     * to ci-builder.log, such as "ERROR>...".
     */
    private final String LOG_ERROR = "ERROR";

    private final String LOG_OUTPUT = "OUTPUT";

    /**
     * Platform line separator ending every script line and every log line.
     */
    protected final String LINE = System.getProperty("line.separator");

    /**
     * Temporary file created on first use and then reused, so the project-creation script and the
     * generation script overwrite the same file in turn.
     */
    protected File scriptFile;

    /**
     * status.log in the workspace, emptied before each script run; the commandline appends one
     * line per executed command, parsed by parseStatus.
     */
    private File statusFile;

    /**
     * Opened by initLogAndStatusFile for each script run, shared by both stream gobblers, and
     * closed in the finally block of generateScriptAndRun.
     */
    protected FileWriter logWriter;

    // Map<TalendProjectName, List<ItemInfo>>
    private Map<String, List<ItemInfo>> projectMap = new HashMap<String, List<ItemInfo>>();

    /**
     * Filled by installPatchAndCar; while null, appendLiteP2Patch only logs an error and adds no
     * update location.
     */
    private Map<String, String> preparedPatchesMap = null;

    /**
     * Set by the status watcher once all commands have reported or a failure is seen; the
     * launching loop stops on it. It is volatile because two threads write and read it.
     */
    private volatile boolean commandExit = false;

    /**
     * Set by the launching loop when the commandline process has returned without a restart
     * request; the watcher then fails if not every command has reported.
     */
    private volatile boolean commandlineEnded = false;

    /**
     * Adds to talendProjectList every direct subfolder of the workspace that holds a
     * talend.project file. The list is appended to, not cleared. An empty result only logs a
     * warning, so later loops just do nothing, while a missing workspace folder stops the build.
     */
    protected void initializeProjectList() throws MojoExecutionException {
        getLog().info("List projects from:" + commandlineWorkspace);
        File workspace = new File(commandlineWorkspace);

        if (workspace != null && workspace.exists()) {
            File[] files = workspace.listFiles();

            // listFiles gives no defined order; sorting by name makes the order of
            // talendProjectList, and so the order in which projects are created, the same on every
            // machine.
            Arrays.sort(files, new Comparator<File>() {

                @Override
                public int compare(File f1, File f2) {
                    return f1.getName().compareTo(f2.getName());
                }
            });
            for (File file : files) {
                if (file.isDirectory()) {
                    // The project is recorded inside findTalendProjects; the returned file only
                    // tells a project folder from a plain folder for the log line.
                    File talendProjects = findTalendProjects(file);
                    if (talendProjects == null) {
                        getLog().info("  Not valid folder (no talend project) in:" + file.getName());
                    }
                }
            }
            if (talendProjectList.isEmpty()) {
                getLog().warn(new RuntimeException("No valid talend projects"));
            }
        } else {
            throw new MojoExecutionException("Invalid or not existing workspace directory");
        }
    }

    private File findTalendProjects(File parentFolder) {
        File talendProjectFile = new File(parentFolder, "talend.project");
        if (talendProjectFile.isFile() && talendProjectFile.exists()) {
            // Only the folder is recorded; backupProjectFile later rebuilds the folder path from
            // commandlineWorkspace and the project name.
            talendProjectList.add(new TalendProject(parentFolder, null));
            getLog().info("  Found project:" + parentFolder.getName());
            return talendProjectFile;
        }
        return null;
    }

    /**
     * Maven calls this once for every reactor module. Each call may mark modules to skip
     * publishing, but commandline work is done only in the call for the first module in reactor
     * order, so sources for all selected job modules are generated once per build.
     */
    public void execute() throws MojoExecutionException, MojoFailureException {

        if (Boolean.valueOf(skip)) {
            getLog().info("Skipping ci-builder");
            return;
        }

        // The dependency graph gives modules in build order; its first entry is compared below
        // with the current module to pick the single call that generates.
        List<MavenProject> sortedProjects = session.getProjectDependencyGraph().getSortedProjects();
        if (sortedProjects.isEmpty()) {
            getLog().debug("no projects to build");
            return;
        }

        // if current project is not like a "Job project", we should skip it
        MavenProject currentProject = session.getCurrentProject();
        // An aggregator pom without the project name property has nothing to do; a pom that does
        // carry the property goes on, since the top-level module triggers generation.
        if (currentProject.getPackaging().equals("pom")
                && currentProject.getProperties().getProperty(TALEND_PROJECT_NAME) == null) {
            getLog().debug("Not a talend project pom:" + currentProject.getName());
            return;
        }

        getLog().debug("CurrentProject=" + currentProject.getName());
        String jobId = currentProject.getProperties().getProperty(TALEND_JOB_ID);
        // A module without a job id must not be installed, deployed or published, so
        // setSkipToProject turns those steps off for it.
        if (jobId == null) {
            // make sure to skip the item project for the small sub projects part.
            setSkipToProject(currentProject);
        }

        List<String> selectors = this.session.getRequest().getSelectedProjects();
        File reactorDirectory = new File(session.getRequest().getBaseDirectory());
        // With -pl selectors, every module matched by none of them is marked as skipped; for
        // example, with selector ":jobA" only the module whose artifactId is jobA keeps its
        // install and deploy steps.
        if (!selectors.isEmpty()) {
            // skip any projects not in our list
            Iterator<MavenProject> it = sortedProjects.iterator();
            while (it.hasNext()) {
                MavenProject currentMavenProject = it.next();
                boolean needSkip = true;
                for (String selector : selectors) {
                    if (isMatchingProject(currentMavenProject, selector, reactorDirectory)) {
                        needSkip = false;
                    }
                }
                if (needSkip) {
                    setSkipToProject(currentMavenProject);
                }
            }
        }

        // Without commandline calls pomDir stays null, so initFields searches from the user
        // directory; setSignerSessionInfo below still runs on this path.
        if (Boolean.valueOf(skipCommandline)) {
            getLog().info("Skipping commandline calls "
                    + "(assuming the jobs are already generated before)");
            initFields();
        } else {

            // in case the current project is not the main before, finish the execution directly
            if (!sortedProjects.get(0).equals(currentProject)) {
                // Modules later in the order return here; their sources come from the generation
                // already done in the first module's call.
                getLog().debug("No call of commandline " + "(not main project)");
                return;
            }

            // The workspace search starts from the top-level project's folder rather than from the
            // current module's folder.
            MavenProject firstProjectNeedBuild = session.getTopLevelProject();
            pomDir = firstProjectNeedBuild.getBasedir().getAbsolutePath();
            getLog().debug("**** START **** Prepare List to build");

            getLog().debug(
                    "CurrentProject="
                            + this.session.getCurrentProject().getName());
            getLog().debug("firstProject=" + firstProjectNeedBuild.getName());

            if (projectName == null) {
                projectName = firstProjectNeedBuild.getProperties().getProperty(TALEND_PROJECT_NAME);
            }

            List<MavenProject> topAndSubProjects = new ArrayList<MavenProject>();
            // Each selected module is taken with all its collected sub-modules; entries are not
            // deduplicated, so a module reached through two selectors yields two ItemInfo entries.
            if (!selectors.isEmpty()) {
                Iterator<MavenProject> it = sortedProjects.iterator();
                while (it.hasNext()) {
                    MavenProject currentMavenProject = it.next();
                    for (String selector : selectors) {
                        if (isMatchingProject(currentMavenProject, selector, reactorDirectory)) {
                            topAndSubProjects.add(currentMavenProject);
                            topAndSubProjects.addAll(currentMavenProject.getCollectedProjects());
                        }
                    }
                }
            } else {
                topAndSubProjects.addAll(sortedProjects);
            }

            // A module counts as a job only with all three properties present; its ItemInfo is
            // appended to the list under its project name, creating that list on first use.
            topAndSubProjects.forEach(p -> {
                String talendProjectName = p.getProperties().getProperty(TALEND_PROJECT_NAME);
                String itemId = p.getProperties().getProperty(TALEND_JOB_ID);
                String itemVersion = p.getProperties().getProperty(TALEND_JOB_VERSION);
                if (talendProjectName != null && itemId != null && itemVersion != null) {
                    getLog().debug("Project=" + talendProjectName + " / id=" + itemId + " / version=" + itemVersion);
                    if (!projectMap.containsKey(talendProjectName)) {
                        projectMap.put(talendProjectName, new ArrayList<ItemInfo>());
                    }
                    projectMap.get(talendProjectName).add(new ItemInfo(itemId, itemVersion, p.getName()));
                } else {
                    getLog().debug("Nothing to build in=" + p.getName());
                }
            });

            getLog().debug("****  END  **** Prepare List to build");
            getLog().info("");
            getLog().info("*****************************************************");

            // initFields sets commandlineWorkspace, which initializeProjectList,
            // setConfigToCommandline and every later file path need, so this order must be kept.
            initFields();

            initializeProjectList();

            try {
                this.setConfigToCommandline();
            } catch (IOException e) {
                throw new MojoFailureException("Set ci-setting info failed.", e);
            }

            // installPatchAndCar can switch generationType to local, so it has to run before the
            // branch below reads generationType.
            this.installPatchAndCar();

            if (generationType.equals(SERVER_GENERATE)) {
                executeByServerCommandline();
            } else if (generationType.equals(LOCAL_GENERATE)) {
                executeByLocalCommandline();
            }
        }

        // Runs on both paths and reads build.properties from the workspace, so it relies on
        // initFields having set commandlineWorkspace.
        setSignerSessionInfo();
    }

    // install patches and car
    protected void installPatchAndCar() throws MojoExecutionException, MojoFailureException {
        // The map uses the plugin's property names as keys for P2Installer. Passwords are
        // decrypted first, and the component password goes under the key components.nexus.pass.
        String liteP2Origin = getP2Origin();

        Map<String, Object> sessionProperties = new HashMap<>();
        sessionProperties.put("product.path", productPath);
        sessionProperties.put("p2Installer.path", p2InstallerPath);
        sessionProperties.put("talend.studio.p2.original", liteP2Origin);
        sessionProperties.put("talend.studio.p2.update", p2Update);
        sessionProperties.put("patch.path", patchpath);
        sessionProperties.put("patch.remote.user", patchUser);
        sessionProperties.put("patch.remote.password", decrypt("patch.remote.password", patchPassword));
        sessionProperties.put("target.os", targetOs);
        sessionProperties.put("forceUpdate", forceUpdate);
        sessionProperties.put("license.path", licensePath);
        sessionProperties.put("license.remote.user", licenseUser);
        sessionProperties.put("license.remote.password", decrypt("license.remote.password", licensePassword));
        sessionProperties.put("components.nexus.url", compNexusUrl);
        sessionProperties.put("components.nexus.repository", compNexusRepository);
        sessionProperties.put("components.nexus.repository.snapshot", compNexusSnapshotRepository);
        sessionProperties.put("components.nexus.user", compNexusUser);
        sessionProperties.put("components.nexus.pass", decrypt("components.nexus.pass", compNexusPassword));
        sessionProperties.put("maven.logger", getLog());
        sessionProperties.put("installer.clean", installerClean);

        P2Installer p2Installer = new P2Installer(sessionProperties);
        // A configured p2 original location installs the commandline and forces local generation;
        // with only patch paths in local mode, nothing is installed here and the patches reach the
        // commandline through appendLiteP2Patch.
        if (liteP2Origin != null) {
            generationType = LOCAL_GENERATE;
            p2Installer.installCommandline();

            getLog().info("Patch and components are ready for installation");
        } else if (generationType.equals(LOCAL_GENERATE) && patchpath != null && patchpath.length > 0) {
            getLog().info("Patch paths will be pass to commandline by -Dtalend.studio.p2.update");
        }

        try {
            // The prepared patch map is fetched whether or not anything was installed; any failure
            // is wrapped as a build failure.
            preparedPatchesMap = p2Installer.getPreparedPatchesMap();
        } catch (Exception e) {
            throw new MojoFailureException("Failed to prepare patch", e);
        }
    }

    /**
     * Publishes a fresh signer session id and the licence path as session system properties, but
     * only when the commandline has recorded license.path in build.properties; otherwise nothing
     * is set.
     */
    private void setSignerSessionInfo() throws MojoFailureException {
        Properties buildProperties = getBuildProperties();
        // Published only when the commandline has recorded its licence in build.properties.
        if (buildProperties.getProperty("license.path") != null) {
            session.getSystemProperties().setProperty("session.id",
                    SignerSessionUtil.generateSessionId());
            session.getSystemProperties().setProperty("license.path",
                    buildProperties.getProperty("license.path"));
        }
    }

    /**
     * The key only names the parameter in the failure message; any decryption error fails the
     * build.
     */
    private String decrypt(String key, String password) throws MojoFailureException {
        try {
            return secDispatcher.decrypt(password);
        } catch (SecDispatcherException e) {
            throw new MojoFailureException("Decrypt password " + key + " failed:", e);
        }
    }

    /**
     * A missing build.properties yields an empty Properties object and is not created.
     * waitForScriptRun calls this about every 100 ms while a script runs.
     */
    private Properties getBuildProperties() throws MojoFailureException {
        Properties buildProperties = new Properties();
        File buildPropertiesFile = new File(commandlineWorkspace, "build.properties");
        if (buildPropertiesFile.exists()) {
            try (FileReader reader = new FileReader(buildPropertiesFile);) {
                buildProperties.load(reader);
            } catch (IOException e) {
                throw new MojoFailureException("Loading build.properties failed:", e);
            }
        }
        return buildProperties;
    }

    /**
     * With null, the current file content is reloaded and written back. Otherwise the whole file
     * is replaced by the given properties, preceded by the comment line and the date line that
     * Properties.store writes.
     */
    private void storeBuildProperties(Properties properties) throws MojoFailureException {
        if (properties == null) {
            properties = getBuildProperties();
        }
        File buildPropertiesFile = new File(commandlineWorkspace, "build.properties");
        try (FileWriter writer = new FileWriter(buildPropertiesFile);) {
            properties.store(writer, "Update build.properties by CI-builder");
        } catch (IOException e) {
            throw new MojoFailureException("Writing build.properties failed:", e);
        }
    }

    /**
     * Rewrites ci-setting.properties from a fresh Properties object holding only the branch key,
     * so any other key in the file is dropped. For example, a null branchName is stored as
     * "talend.project.branch=".
     */
    protected void setConfigToCommandline() throws IOException {
        // set the branch information to ci-setting.properties under work space
        File settingFile = new File(commandlineWorkspace, "ci-setting.properties");
        if (!settingFile.exists()) {
            settingFile.createNewFile();
        }
        Properties properties = new Properties();
        String branchNameProp = "";
        if (StringUtils.isNotBlank(branchName)) {
            branchNameProp = branchName;
        }
        properties.put("talend.project.branch", branchNameProp);

        Writer fileWriter = new FileWriter(settingFile);
        properties.store(fileWriter, "Update ci-setting properties");
        fileWriter.close();
    }

    /**
     * Turns off install, deploy, docker and cloud publishing through project properties; the
     * assembly is also skipped, but only when a profile with id "signature" is active.
     */
    private void setSkipToProject(MavenProject project) {
        boolean skipAssembly = project.getActiveProfiles()
                .stream().anyMatch(p -> p.getId().equals("signature"));
        if (skipAssembly) {
            project.getProperties().setProperty("assembly.skipAssembly", "true");
        }
        project.getProperties().setProperty("maven.install.skip", "true");
        project.getProperties().setProperty("maven.deploy.skip", "true");
        project.getProperties().setProperty("docker.skip", "true");
        project.getProperties().setProperty("cloud.publisher.skip", "true");
    }

    /**
     * Matches selectors the way -pl does: one containing a colon must equal ":artifactId" or
     * "groupId:artifactId" exactly; any other selector is a path relative to the reactor
     * directory. For example, "com.acme:jobA" matches groupId com.acme with artifactId jobA, while
     * "jobA:" matches nothing.
     */
    private boolean isMatchingProject(MavenProject project, String selector, File reactorDirectory) {
        if (selector.indexOf(':') >= 0) {
            String id = ':' + project.getArtifactId();
            if (id.equals(selector)) {
                return true;
            }
            id = project.getGroupId() + id;
            if (id.equals(selector)) {
                return true;
            }
        } else if (reactorDirectory != null) {
            // normalize removes "." and ".." segments, so "poms/../jobA" resolves to the same
            // folder as "jobA"; a path that does not exist matches no module.
            File selectedProject = new File(new File(reactorDirectory, selector).toURI().normalize());
            if (selectedProject.isFile()) {
                return selectedProject.equals(project.getFile());
            } else if (selectedProject.isDirectory()) {
                return selectedProject.equals(project.getBasedir());
            }
        }
        return false;
    }

    /**
     * Walks up from pomDir, or the user directory, to the first ancestor that lists a
     * talend.project entry; that ancestor's parent becomes the workspace. For example, starting at
     * /ws/PROJ/poms finds /ws/PROJ and sets the workspace to /ws.
     */
    private void initFields() throws MojoExecutionException {
        File projectFolder;
        if (pomDir != null) {
            projectFolder = new File(pomDir);
        } else {
            projectFolder = new File(userDir);
        }
        File pomFolder = projectFolder;

        // walk up from the pom folder to the first folder holding a talend.project file
        boolean foundProject = false;

        // get project folder
        while (true) {
            // The walk starts with the parent, so a talend.project file in the start folder itself
            // is never found.
            projectFolder = projectFolder.getParentFile();
            if (projectFolder == null) {
                break;
            }
            // ArrayUtils.contains returns false for a null array, so a folder that cannot be
            // listed is passed over and the walk continues upward.
            if (ArrayUtils.contains(projectFolder.list(), "talend.project")) {
                foundProject = true;
                break;
            }
        }

        if (foundProject && projectFolder != null) {
            // get workspace folder
            File workspaceFolder = projectFolder.getParentFile();
            if (workspaceFolder != null) {
                commandlineWorkspace = workspaceFolder.getAbsolutePath();
                getLog().info("Workspace found :" + commandlineWorkspace);
            }
        } else {
            throw new MojoExecutionException("Workspace not found based on current pom folder :"
                    + pomFolder.getAbsolutePath());
        }
    }

    /**
     * Connects, switches to the local workspace, creates each found project while its metadata
     * files are backed up, logs off and restores them. It then logs on to the project named
     * projectName, builds every ItemInfo in projectMap, logs off and disconnects;
     * addCommandAndCheck stops the sequence at the first failing command.
     */
    private void executeByServerCommandline() throws MojoExecutionException, MojoFailureException {

        CommandLineJavaClient client = new CommandLineJavaClient(commandlineHost, commandlinePort);

        try {
            client.connect();
        } catch (Exception e) {
            throw new MojoFailureException("Can't connect to Commandline server : " + client.getHostname()
                    + " with port: " + client.getPort(), e);
        }

        // switch to the select commandline workspace
        addCommandAndCheck(client, new InitLocalCommand());

        // Projects are created from their existing folders, and the backup taken first lets the
        // original metadata files be put back after creation.
        getLog().info("");
        getLog().info("Creating the detected projects for Commandline workspace.");

        // back project file.
        Map<File, File> backupFilesMap = backupProjectFile();
        // The finally block restores the backed up files even when a creation command fails.
        try {
            // create the projects since they are not found by default in the workspace
            for (TalendProject project : talendProjectList) {
                addCommandAndCheck(client, new CreateProjectCommand(project.getName(), "from CI Builder", "java",
                        commandlineUser));
                getLog().info("  Created project (base on existing folder): " + project.getName());
            }

            // Logging off after creation leaves the session ready for the logon of the generation
            // step below.
            addCommandAndCheck(client, new LogoffProjectCommand());
        } finally {
            // revert project file.
            restoreProjectFile(backupFilesMap);
        }

        getLog().info("");
        getLog().info("*****************************************************");
        getLog().info("Starting to generate sources");

        // generate only selected job?
        boolean mainJobOnly = this.session.getRequest().getSelectedProjects().isEmpty();

        for (TalendProject project : talendProjectList) {

            // only logon on the corresponding talend project
            if (!projectName.equals(project.getName())) {
                getLog().info("Nothing to generate on project (skip):" + project.getName());
                continue;
            }

            getLog().info("");
            getLog().info(" Logon project");

            addCommandAndCheck(client, new LogonProjectCommand(project.getName(), commandlineUser, null, true));

            getLog().info(" Generating code...");

            for (List<ItemInfo> listItemInfo : projectMap.values()) {
                for (ItemInfo itemInfo : listItemInfo) {
                    getLog().info(" Generating code for :" + itemInfo.getName());
                    // mainJobOnly is true when no -pl selector was given and is passed as the
                    // string "true" or "false"; for example, building with -pl :jobA sends
                    // "false".
                    BuildItemSourcesCommand buildItem = new BuildItemSourcesCommand(itemInfo.getId(), itemInfo
                            .getVersion(), String.valueOf(mainJobOnly));
                    addCommandAndCheck(client, buildItem);
                }
            }

            getLog().info(" Logoff project");
            addCommandAndCheck(client, new LogoffProjectCommand());

            getLog().info(" Successfully generated sources");
        }

        getLog().info("");
        getLog().info("Finished to generate the code");
        getLog().info("*****************************************************");

        // Sources are already generated at this point, so a failed disconnection is only logged.
        try {
            client.disconnect();
        } catch (IOException e) {
            // a failed disconnection does not fail the build, just logging the error
            getLog().error(e);
        }

    }

    /**
     * Nothing is sent directly: prepareLocalExcution runs a first script that creates the
     * projects, then this method collects init, logon, one build command per ItemInfo and logoff
     * into a second script and runs it through generateScriptAndRun.
     */
    private void executeByLocalCommandline() throws MojoExecutionException, MojoFailureException {

        prepareLocalExcution();

        List<IJavaCommand> commands = new ArrayList<IJavaCommand>();

        getLog().info("");
        getLog().info("*****************************************************");
        getLog().info("Starting to generate sources");

        // generate only selected job?
        boolean mainJobOnly = this.session.getRequest().getSelectedProjects().isEmpty();
        // Init is always the first command, so the script is never empty even when no project
        // matches projectName.
        commands.add(new InitLocalCommand());
        for (TalendProject project : talendProjectList) {

            // only logon on the corresponding talend project
            if (!projectName.equals(project.getName())) {
                getLog().info("Nothing to generate on project (skip):" + project.getName());
                continue;
            }

            getLog().info("");
            getLog().info("Generating commandline script...");

            commands.add(new LogonProjectCommand(project.getName(), commandlineUser, null, true));

            for (List<ItemInfo> listItemInfo : projectMap.values()) {
                for (ItemInfo itemInfo : listItemInfo) {
                    getLog().info("Prepare command to generating code for :" + itemInfo.getName());
                    BuildItemSourcesCommand buildItem = new BuildItemSourcesCommand(itemInfo.getId(), itemInfo
                            .getVersion(), String.valueOf(mainJobOnly));
                    commands.add(buildItem);
                }
            }

            commands.add(new LogoffProjectCommand());
        }
        getLog().info("Executing script...");
        generateScriptAndRun(commands);
        getLog().info("Script execution finished.");
        getLog().info("Successfully generated sources");
        getLog().info("");
        getLog().info("Finished to generate the code");
        getLog().info("*****************************************************");
    }

    /**
     * Appends the local repository path to jvmArguments, finds the launcher jar if not yet known,
     * and runs a script creating every found project, with project metadata backed up before and
     * restored after the run.
     */
    protected void prepareLocalExcution() throws MojoFailureException, MojoExecutionException {
        jvmArguments += " \"-Dmaven.local.repository=" + session.getLocalRepository().getBasedir() + "\"";

        if (launcherPath == null) {
            // The first file in plugins whose name matches the launcher pattern is taken; a
            // missing plugins folder gives a null listing and ends in the same failure as no
            // match.
            File pluginsFolder = new File(productPath, "plugins");
            Pattern pattern = Pattern.compile("org.eclipse.equinox.launcher_.+\\.jar");
            File[] plugins = pluginsFolder.listFiles();
            if (plugins != null) {
                for (File plugin : plugins) {
                    if (pattern.matcher(plugin.getName()).matches()) {
                        launcherPath = plugin.getAbsolutePath();
                        break;
                    }
                }
            }
            if (launcherPath == null) {
                throw new MojoExecutionException("Can not find equinox launcher!");
            }
        }
        // back project file.
        Map<File, File> backupFilesMap = backupProjectFile();
        // The backup is taken before the creation script is written, and the finally block below
        // restores it after the commandline process has ended.
        getLog().info("");
        getLog().info("Creating the detected projects for Commandline workspace.");
        List<IJavaCommand> commands = new ArrayList<IJavaCommand>();
        commands.add(new InitLocalCommand());
        // create the projects since they are not found by default in the workspace
        for (TalendProject project : talendProjectList) {
            commands.add(new CreateProjectCommand(project.getName(), "from CI Builder", "java", commandlineUser));

            getLog().info(" Created project (base on existing folder): " + project.getName());
        }

        commands.add(new LogoffProjectCommand());

        try {
            generateScriptAndRun(commands);
        } finally {
            // revert project file.
            restoreProjectFile(backupFilesMap);
        }
    }

    /**
     * Back up the project files and remove the .project file for importing workspace to launch CommandLine.
     *
     * @return map of original files to their backups
     * @throws MojoFailureException
     */
    protected Map<File, File> backupProjectFile() throws MojoFailureException {
        // Each backup is a copy next to its original with ".bak" appended, mapped from original to
        // copy; only entries that exist are copied and recorded, so restoreProjectFile touches
        // only those.
        Map<File, File> backupFilesMap = new HashMap<File, File>();

        for (TalendProject project : talendProjectList) {
            File projectFolder = new File(commandlineWorkspace, project.getName());

            File projectFile = new File(projectFolder, ".project");
            // backup talend.project file
            doBackup("talend.project", backupFilesMap, project, projectFolder);
            // backup .settings folder
            doBackup(".settings", backupFilesMap, project, projectFolder);
            // backup recycle_bin
            doBackup("recycle_bin.index", backupFilesMap, project, projectFolder);

            // The .project file is deleted after the backups and is not among them, so
            // restoreProjectFile never brings it back.
            projectFile.delete();
        }
        return backupFilesMap;
    }

    /**
     * Folders are copied with FilesUtils.copyFolder and files with copyFile; the map entry is
     * added only after the copy succeeds, and an IOException fails the build naming the entry and
     * project.
     */
    private void doBackup(String fileName, Map<File, File> backupFilesMap, TalendProject project, File projectFolder)
            throws MojoFailureException {
        File file = new File(projectFolder, fileName);
        if (file.exists()) {
            File backupFile = new File(projectFolder, fileName + ".bak");
            try {
                if (file.isDirectory()) {
                    FilesUtils.copyFolder(file, backupFile, false, null, null, true);
                } else {
                    FilesUtils.copyFile(file, backupFile);
                }
                backupFilesMap.put(file, backupFile);
            } catch (IOException e) {
                throw new MojoFailureException("Can't backup the " + fileName + " for: " + project.getName(), e);
            }
        }
    }

    /**
     * Restore project file back.
     *
     * @param backupFilesMap
     * @throws MojoFailureException
     */
    protected void restoreProjectFile(Map<File, File> backupFilesMap) throws MojoFailureException {
        // Copies every backup over its original, folders with copyFolder and files through a
        // stream, then deletes the backup in the finally block, whether or not the copy succeeded.
        // The first failure stops the loop with a build failure.
        for (File file : backupFilesMap.keySet()) {
            File backupFile = backupFilesMap.get(file);
            InputStream fis = null;
            try {
                if (file.isDirectory()) {
                    FilesUtils.copyFolder(backupFile, file, true, null, null, true);
                } else {
                    fis = new FileInputStream(backupFile);
                    FilesUtils.copyFile(fis, file);
                }
            } catch (IOException e) {
                throw new MojoFailureException("Can't revert file: " + file.getName(), e);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        getLog().error(e);
                    }
                }
                if (backupFile.exists()) {
                    if (backupFile.isDirectory()) {
                        FilesUtils.deleteFolder(backupFile, true);
                    } else {
                        backupFile.delete();
                    }
                }
            }

        }
    }

    /**
     * Blocks until the server reports the command's status. An exception carried in the status, or
     * thrown by the call, disconnects the client and is rethrown as MojoFailureException naming
     * the command, so later server commands are not sent.
     */
    protected void addCommandAndCheck(CommandLineJavaClient client, IJavaCommand command) throws MojoExecutionException,
            MojoFailureException {
        try {
            CommandStatus status = client.addCommandAndWait(command);
            if (status.getException() != null) {
                throw new MojoExecutionException("Have exceptions when execute the command: " + command.toString(),
                        status.getException());
            }
        } catch (Exception e) {
            // a failed command ends the generation, so the connection is closed first
            try {
                client.disconnect();
            } catch (IOException ex) {
                getLog().error(ex);
            }
            throw new MojoFailureException("Fail to execute command: " + command.toString(), e);
        }
    }

    /**
     * The order is required: the log writer and an empty status.log must exist before the script
     * is written and the commandline reads it. The log writer is closed once the launched process
     * and its gobblers are done.
     */
    protected void generateScriptAndRun(List<IJavaCommand> commands) throws MojoFailureException, MojoExecutionException {

        try {
            initLogAndStatusFile();
            generateScriptFile(commands);
            waitForScriptRun();
        } catch (MojoFailureException e) {
            throw e;
        } finally {
            try {
                if (logWriter != null) {
                    logWriter.close();
                }
            } catch (IOException e) {
                getLog().error(e);
            }
        }
    }

    /**
     * Runs the commandline on this thread while a FutureTask on a second thread watches
     * status.log. Whenever the process exits, build.properties decides between relaunching it and
     * marking it ended. The watcher's outcome is then turned into a build failure if it reported
     * an error.
     */
    protected void waitForScriptRun() throws MojoFailureException {
        // Cleared before the watcher starts, so a value left by the previous script run cannot
        // make the watcher fail at once.
        commandlineEnded = false;
        FutureTask<Exception> futureTask = new FutureTask<Exception>(new Callable<Exception>() {

            @Override
            public Exception call() {
                try {
                    waitForExecutionDone();
                    return null;
                } catch (Exception e) {
                    return e;
                }
            }

        });
        // The watcher must run while the blocking exec call below waits for the process, so it
        // gets its own thread.
        new Thread(futureTask).start();

        List<String> commandList = getScriptExecCommand();
        RuntimeExecutor executor = new RuntimeExecutor();
        // exec returns only after the process has ended and its output has been drained;
        // java.io.tmpdir is used as working directory because the script is passed by file name
        // only.
        executor.exec(commandList, java.lang.System.getProperty("java.io.tmpdir"));
        // waitForExecutionDone
        while (!commandExit && !futureTask.isDone()) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                getLog().error(e);
            }
            Properties properties = getBuildProperties();
            boolean doclean = false;
            // Both flags are reset and stored before acting on them, so a relaunch happens again
            // only if the commandline writes them again. For example, doclean=true and
            // restart=true relaunch with "-clean", which then stays in the list for later
            // relaunches.
            if (Boolean.valueOf(properties.getProperty("doclean", Boolean.FALSE.toString()))) {
                doclean = true;
                properties.setProperty("doclean", Boolean.FALSE.toString());
                storeBuildProperties(properties);
            }
            if (Boolean.valueOf(properties.getProperty("restart", Boolean.FALSE.toString()))) {
                properties.setProperty("restart", Boolean.FALSE.toString());
                storeBuildProperties(properties);
                getLog().info("Restarting commandline..." + (doclean ? " with -clean " : ""));
                if (doclean) {
                    commandList.add("-clean");
                }
                executor.exec(commandList, java.lang.System.getProperty("java.io.tmpdir"));
            } else {
                // exec returns once the commandline has ended: with no restart, no more status line will come
                commandlineEnded = true;
            }
        }
        try {
            // Blocks until the watcher ends and returns the exception it caught, or null. Both the
            // wrapped exception and any failure of get end as MojoFailureException carrying only a
            // message.
            Exception e = futureTask.get();
            if (e != null) {
                throw new MojoFailureException(e.fillInStackTrace().getMessage());
            }
        } catch (Exception ex) {
            throw new MojoFailureException(ex.getMessage());
        }
    }

    private void waitForExecutionDone() throws MojoFailureException, MojoExecutionException {
        // The script is read once; its non-blank line count is the number of status lines that
        // ends the wait.
        List<String> cmds = loadScript();
        // Cleared here as well, so the launching loop keeps running until this watcher sets it
        // again.
        commandExit = false;
        while (true) {
            // read before the status file, so that a commandline that has ended has written all its lines
            boolean ended = commandlineEnded;
            // The whole status file is re-read on every pass, every 300 ms, and any line with
            // level FAILED stops the wait at once.
            List<org.talend.jobbuilder.model.CommandStatus> statusList = loadStatusFromFile();
            for (org.talend.jobbuilder.model.CommandStatus status : statusList) {
                if (status != null && CommandStatus.CommandStatusLevel.FAILED
                        .name().equals(status.getLevel())) {
                    MojoExecutionException e = new MojoExecutionException("Failed to execute ["
                            + status.getCommandName() + "], check ci-builder.log for more details");
                    getLog().error(e);
                    commandExit = true;
                    throw e;
                }
            }

            // The wait ends when the number of status lines equals the number of non-blank script
            // lines; a script holding a blank or multi-line command never reaches this count, and
            // fails once the commandline has ended.
            if (statusList.size() == cmds.size()) {
                // Line i of status.log must name the command on line i of the script. For example,
                // a status name "logonProject" against a script line starting "logonProject"
                // passes, while a different first word fails the build naming that script line.
                commandExit = true;
            } else {
                for (int i = 0; i < cmds.size(); i++) {
                    if (statusList.size() > i) {
                        String cmdName = statusList.get(i).getCommandName();
                        // Only the first space-separated word of the script line is compared,
                        // ignoring case, as a substring of the reported command name.
                        String cmd = cmds.get(i).split(" ")[0].trim();
                        if (!org.apache.commons.lang3.StringUtils.containsIgnoreCase(cmdName, cmd)) {
                            MojoExecutionException e = new MojoExecutionException("Failed to execute [" + cmds.get(i)
                                    + "], check ci-builder.log for more details");
                            getLog().error(e);
                            commandExit = true;
                            throw e;
                        }
                    }
                }
            }

            // A commandline that ended without a restart and without a complete, failure-free
            // status list fails here instead of being waited for indefinitely.
            if (ended && !commandExit) {
                MojoExecutionException e = new MojoExecutionException(
                        "Commandline ended before executing all commands, check ci-builder.log for more details");
                getLog().error(e);
                commandExit = true;
                throw e;
            }
            if (commandExit) {
                break;
            }
            try {
                Thread.sleep(300L);
            } catch (InterruptedException e) {
                getLog().error(e);
            }
        }
    }

    /**
     * Builds the launcher command in a fixed order: java, the JVM arguments, forwarded user
     * properties, debug options, p2 and repository settings, then the equinox launcher main class
     * with the commandline application, the workspace as -data and the script file name.
     */
    private List<String> getScriptExecCommand() throws MojoFailureException {
        List<String> commandList = new ArrayList<String>();
        commandList.add("java");
        if (jvmArguments != null && jvmArguments.length() > 0) {
            // split on whitespace, keeping double-quoted arguments together, without their quotes
            Matcher m = Pattern.compile("(?:([^\"]\\S*)|\"(.+?)\")\\s*").matcher(jvmArguments);
            // Tokens are either unquoted words or quoted text without its quotes; for example
            // -Xmx2g "-Da=/x y" gives the two arguments "-Xmx2g" and "-Da=/x y".
            while (m.find()) {
                commandList.add(m.group(1) != null ? m.group(1) : m.group(2));
            }
        }
        commandList.add("-Dci.mode=true");

        // User properties starting with "studio." are passed without that prefix and those
        // starting with "talend." are passed whole; for example studio.foo=bar becomes -Dfoo=bar
        // and talend.x=y becomes -Dtalend.x=y.
        session.getUserProperties().entrySet().stream().filter(e -> e.getKey().toString().startsWith("studio.")).forEach(
                e -> {
                    commandList.add("-D" + StringUtils.substringAfter(e.getKey().toString(), "studio.") + "=" + e
                            .getValue());
                });

        session.getUserProperties().entrySet().stream().filter(e -> e.getKey().toString().startsWith("talend.")).forEach(
                e -> {
                    commandList.add("-D" + e.getKey().toString() + "=" + e.getValue());
                });

        if (debug) {
            commandList.add("-Xdebug");
            commandList.add("-agentlib:jdwp=server=y,transport=dt_socket,suspend=y,address=9195");
        }
        // These run after the user properties, so a p2 setting computed here replaces the matching
        // -D entry a user supplied as a talend.* property.
        appendLiteP2Origin(commandList);
        appendLiteP2Patch(commandList);
        appendMavenRepository(commandList);
        commandList.add("-classpath");
        commandList.add(launcherPath);
        commandList.add("org.eclipse.core.launcher.Main");
        commandList.add("-application");
        commandList.add("org.talend.commandline.CommandLine");
        commandList.add("-consolelog");
        commandList.add("-data");
        commandList.add(commandlineWorkspace);
        // Only the file name is passed; it resolves because the process runs in java.io.tmpdir,
        // where File.createTempFile places the script by default.
        commandList.add("scriptFile");
        commandList.add(scriptFile.getName());

        return commandList;
    }

    /**
     * The global repository flag is added only when a p2 original location is configured, the same
     * condition under which installPatchAndCar forces local generation.
     */
    private void appendMavenRepository(List<String> commandList) {
        String origin = getP2Origin();
        if (StringUtils.isNotBlank(origin)) {
            commandList.add("-Dmaven.repository=global");
        }
    }

    /**
     * Returns talend.studio.p2.original when set, otherwise updatesite.path, otherwise null,
     * warning whenever updatesite.path is used or set. For example, both set gives p2Origin and a
     * warning; only updatesite.path set gives it with a deprecation warning.
     */
    private String getP2Origin() {
        boolean isUpdatesitePathEmpty = StringUtils.isBlank(updatesitePath);
        boolean isP2OriginEmpty = StringUtils.isBlank(p2Origin);

        if (isUpdatesitePathEmpty && isP2OriginEmpty) {
            return null;
        } else {
            if (isP2OriginEmpty) {
                getLog().warn("[updatesite.path] is deprecated, use [talend.studio.p2.original] instead.");
                return updatesitePath;
            } else {
                if (!isUpdatesitePathEmpty) {
                    getLog().warn("[updatesite.path] is deprecated, using [talend.studio.p2.original] here.");
                }
                return p2Origin;
            }
        }
    }

    /**
     * Replaces at most one earlier -Dtalend.studio.p2.original entry with the configured location
     * formatted by Utils.formatUriStr; a formatting error fails the build.
     */
    private void appendLiteP2Origin(List<String> commandList) throws MojoFailureException {
        String liteP2Origin = getP2Origin();

        if (StringUtils.isNotBlank(liteP2Origin)) {
            try {
                String paramName = "-Dtalend.studio.p2.original=";
                // Only the first matching entry is removed before the new one is appended.
                for (Iterator<String> iterator = commandList.iterator(); iterator.hasNext();) {
                    String next = iterator.next();
                    if (next != null && next.startsWith(paramName)) {
                        iterator.remove();
                        break;
                    }
                }
                commandList.add(paramName + Utils.formatUriStr(liteP2Origin));
            } catch (URISyntaxException e) {
                throw new MojoFailureException(e.getMessage());
            }
        }
    }

    /**
     * Joins the formatted locations of all prepared patches with commas into one
     * -Dtalend.studio.p2.update argument; for example two patches give
     * "-Dtalend.studio.p2.update=uri1,uri2". With no patches, any update argument a user supplied
     * is left as it is.
     */
    private void appendLiteP2Patch(List<String> commandList) throws MojoFailureException {
        if (this.preparedPatchesMap == null) {
            getLog().error(new Exception("patch is not prepared, can't update."));
            return;
        }
        Collection<String> patches = preparedPatchesMap.values();
        if (patches != null && !patches.isEmpty()) {
            StringBuilder repositories = new StringBuilder();
            try {
                // Patches are joined in the iteration order of the map's values, and a comma
                // precedes every location after the first.
                for (String path : patches) {
                    if (0 < repositories.length()) {
                        repositories.append(",");
                    }
                    repositories.append(Utils.formatUriStr(path));
                }
            } catch (URISyntaxException e) {
                throw new MojoFailureException(e.getMessage());
            }
            String paramName = "-Dtalend.studio.p2.update=";
            // As for the p2 original, only the first earlier update entry is replaced.
            for (Iterator<String> iterator = commandList.iterator(); iterator.hasNext();) {
                String next = iterator.next();
                if (next != null && next.startsWith(paramName)) {
                    iterator.remove();
                    break;
                }
            }
            commandList.add(paramName + repositories.toString());
        }
    }

    /**
     * Writes one line per command, using writeToString and the platform separator, to the reused
     * temporary script. Both callers always add InitLocalCommand, so the list is never empty.
     */
    private void generateScriptFile(List<IJavaCommand> commands) throws MojoFailureException {
        FileWriter writer = null;
        try {
            if (scriptFile == null) {
                scriptFile = File.createTempFile("script_command_", ".txt");
            }
            StringBuilder commandsBuilder = new StringBuilder();
            for (IJavaCommand command : commands) {
                commandsBuilder.append(command.writeToString());
                commandsBuilder.append(LINE);
            }
            // The file is opened for writing only when there is text, which replaces any earlier
            // content.
            if (commandsBuilder.length() > 0) {
                writer = new FileWriter(scriptFile);
                writer.write(commandsBuilder.toString());
            }
        } catch (IOException e) {
            throw new MojoFailureException("Failed to generate script command file.");
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                getLog().error(e);
            }
        }
    }

    protected void initLogAndStatusFile() throws MojoFailureException {
        try {
            File logFile = new File(commandlineWorkspace + "/ci-builder.log");
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            // The log is kept across runs and appended to, but is recreated empty once it exceeds
            // 10 * 1024 * 1024 = 10,485,760 bytes.
            if (logFile.length() > 10 * 1024 * 1024L) {
                logFile.delete();
                logFile.createNewFile();
            }
            logWriter = new FileWriter(logFile, true);
        } catch (IOException e) {
            throw new MojoFailureException("Failed to init log file.", e);
        }
        // status.log is emptied so that lines left by an earlier run are not counted against the
        // new script.
        statusFile = new File(commandlineWorkspace + "/status.log");
        resetStatusFile();
    }

    /**
     * Returns the last parsed status line, or null when status.log has no lines.
     */
    private org.talend.jobbuilder.model.CommandStatus getLastCommandStatus() throws MojoFailureException {
        List<org.talend.jobbuilder.model.CommandStatus> list = loadStatusFromFile();
        if (!list.isEmpty()) {
            return list.get(list.size() - 1);
        }

        return null;
    }

    /**
     * Lines are trimmed and blank ones dropped, so the returned count matches the number of
     * commands the watcher waits for.
     */
    protected List<String> loadScript() throws MojoFailureException {
        List<String> cmds = new ArrayList<String>();
        try (BufferedReader br = new BufferedReader(new FileReader(scriptFile))) {
            String line = null;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty()) {
                    cmds.add(line);
                }
            }
            getLog().info("loadScript, loaded temp command script file: " + scriptFile);
        } catch (IOException e) {
            throw new MojoFailureException("Failed to load user command script file", e);
        }
        return cmds;
    }

    /**
     * Reads every line of status.log and parses each, so a blank line still yields a status object
     * with no fields set; a missing file fails with a build failure.
     */
    private List<org.talend.jobbuilder.model.CommandStatus> loadStatusFromFile() throws MojoFailureException {
        List<org.talend.jobbuilder.model.CommandStatus> statusList = new ArrayList<org.talend.jobbuilder.model.CommandStatus>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(statusFile));
            String line = null;
            while ((line = reader.readLine()) != null) {
                statusList.add(parseStatus(line));
            }
        } catch (IOException e) {
            throw new MojoFailureException("Failed to load status from file.", e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                getLog().error(e);
            }
        }

        return statusList;
    }

    /**
     * Expects "id:LEVEL name"; for example "3:FAILED buildItem" gives id 3, level FAILED and name
     * buildItem. Text after a second colon is ignored, a line without a colon sets nothing, and a
     * non-numeric id throws NumberFormatException.
     */
    private org.talend.jobbuilder.model.CommandStatus parseStatus(String line) {
        org.talend.jobbuilder.model.CommandStatus status = new org.talend.jobbuilder.model.CommandStatus();
        String[] parts = line.split(":");
        if (parts != null && parts.length > 1) {
            status.setId(Integer.valueOf(parts[0]));
            String[] fields = parts[1].split(" ");
            // A part after the colon with a single word leaves both level and command name unset.
            if (fields.length > 1) {
                status.setLevel(fields[0]);
                status.setCommandName(fields[1]);
            }
        }
        return status;
    }

    /**
     * Deletes any existing status file and creates an empty one; an IOException fails the build.
     */
    private void resetStatusFile() throws MojoFailureException {
        try {
            if (statusFile.exists()) {
                statusFile.delete();
            }
            statusFile.createNewFile();
        } catch (IOException e) {
            throw new MojoFailureException("Failed to reset status file.", e);
        }
    }

    /**
     * Launches the commandline process and waits for it. Any launch or wait error is only logged,
     * so the caller treats it as a commandline that ended, and the watcher then reports the
     * incomplete run.
     */
    class RuntimeExecutor {

        public void exec(List<String> command, String execDir) {
            if (command.size() == 0) {
                return;
            }

            try {
                Runtime runtime = Runtime.getRuntime();
                getLog().info("Exec " + String.join(" ", command));
                // Runs with the given working directory and the parent's environment, since null
                // is passed for the environment.
                Process process = runtime.exec(command.toArray(new String[] {}), null, new File(execDir));

                // Both streams are drained on their own threads so the child cannot stall on a
                // full output pipe while this thread waits for it.
                StreamGobbler errorGobbler = new StreamGobbler(process.getErrorStream(), LOG_ERROR);
                StreamGobbler outputGobbler = new StreamGobbler(process.getInputStream(), LOG_OUTPUT);
                errorGobbler.start();
                outputGobbler.start();
                // This blocks until the launcher process ends, and the joins until the gobblers have
                // drained its output, before the log writer is closed.
                process.waitFor();
                errorGobbler.join();
                outputGobbler.join();
            } catch (Exception e) {
                getLog().error(e);
            }
        }
    }

    /**
     * Copies each line of one process stream to the Maven log, without the "[INFO]" or "[ERROR]"
     * tag the line may already carry, and to ci-builder.log as "OUTPUT>line" or "ERROR>line".
     */
    class StreamGobbler extends Thread {

        private InputStream in;

        private String type;

        /**
         * Time the missing-launcher error was first seen; it stays null until then, and once set
         * no later line is checked.
         */
        private Long markTime;

        StreamGobbler(InputStream in, String type) {
            this.in = in;
            this.type = type;
        }

        public void run() {
            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                String line = null;
                while ((line = br.readLine()) != null) {
                    handleRuntimeExceptions(line);
                    switch (type) {
                    case LOG_OUTPUT:
                        getLog().info(line.replace("[INFO]", ""));
                        break;
                    case LOG_ERROR:
                        getLog().error(line.replace("[ERROR]", ""));
                    default:
                        break;
                    }
                    // Every line is flushed at once so ci-builder.log is complete even if the JVM
                    // is ended by handleRuntimeExceptions.
                    logWriter.write(type + ">" + line + LINE);
                    logWriter.flush();
                }
            } catch (IOException e) {
                getLog().error(e);
            }
        }

        /**
         * Watches for two fatal lines. The licence message logs an error and ends the whole Maven
         * JVM with exit code 1 at once. The missing launcher class starts a thread that ends the
         * JVM with exit code 1 once more than 2000 ms have passed, so output arriving meanwhile is
         * still logged.
         */
        public void handleRuntimeExceptions(String line) {
            final String ERR_LAUNCHER = "Error: Could not find or load main class org.eclipse.core.launcher.Main";
            final String ERR_LICENSE = "Fetch License From Administrator!";

            if (markTime == null) {
                switch (line) {
                case ERR_LICENSE:
                    getLog().error("Please set up a valid license for commandline first!");
                    System.exit(1);
                case ERR_LAUNCHER:
                    markTime = System.currentTimeMillis();
                    break;
                default:
                    break;
                }
                // The exit thread starts only on the pass that set markTime, because later lines
                // skip this whole block.
                if (markTime != null) {
                    new Thread() {

                        @Override
                        public void run() {
                            while (true) {
                                if (System.currentTimeMillis() - markTime > 2000) {
                                    System.exit(1);
                                }
                            }
                        }
                    }.start();
                }
            }
        }
    }
}
