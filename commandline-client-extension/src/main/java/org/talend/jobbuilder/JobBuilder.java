/*
 * Runs as a Maven goal that has a Talend Commandline generate job sources for the reactor modules
 * that carry a Talend project name, a job id and a job version. execute picks one driving module,
 * marks unselected modules to skip publishing, and groups the requested items by Talend project in
 * projectMap. It then finds the workspace folder and its Talend projects. Generation goes either
 * through a socket client to a running Commandline server, or through a script file run by a local
 * Commandline process whose progress is read back from a status file. In both modes, project files
 * are backed up before the create-project commands and restored after them; a license path from
 * build.properties is then published as session system properties.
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;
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

/**
 * Invoked once per reactor module; only the invocation for the driving module chosen in execute
 * talks to the Commandline, while the others return early or only set skip properties.
 */
@Mojo(name = "generate", defaultPhase = LifecyclePhase.GENERATE_SOURCES)
public class JobBuilder extends AbstractMojo {

    /**
     * Module property naming the Talend project; a pom-packaged module without it is ignored
     * outright, and any module missing it, the job id or the job version contributes no item.
     */
    private static final String TALEND_PROJECT_NAME = "talend.project.name";

    /**
     * When the current module lacks this property, the module still builds but its install,
     * deploy, docker and cloud publishing are switched off.
     */
    private static final String TALEND_JOB_ID = "talend.job.id";

    private static final String TALEND_JOB_VERSION = "talend.job.version";

    /**
     * Compared exactly with generationType in execute; a value matching neither constant runs no
     * generation and raises no error, but the signer step still runs.
     */
    private final String SERVER_GENERATE = "server";

    private final String LOCAL_GENERATE = "local";

    // generation type, default value is "server"
    @Parameter(required = false, property = "generation.type", defaultValue = "server")
    private String generationType;

    /**
     * Read with Boolean.valueOf, so only a case-insensitive "true" skips the goal; any other text,
     * including a misspelling, lets it run.
     */
    @Parameter(required = false, property = "ci.builder.skip", defaultValue = "false")
    private String skip;

    // Commandline skip, default value is false
    @Parameter(required = false, property = "commandline.skip", defaultValue = "false")
    private String skipCommandline;

    // Commandline user
    @Parameter(required = false, property = "commandline.user", defaultValue = "jobbuilder@ci.example")
    private String commandlineUser;

    // Commandline host, default value is localhost / only used in server-generate mode
    @Parameter(required = false, property = "commandline.host", defaultValue = "localhost")
    private String commandlineHost;

    // Commandline port, default value is 8002 / only used in server-generate mode
    @Parameter(required = false, property = "commandline.port", defaultValue = "8002")
    private int commandlinePort;

    /**
     * Starting folder for the upward workspace search when no non-pom module supplied pomDir.
     */
    @Parameter(required = false, defaultValue = "${user.dir}", readonly = true)
    private String userDir;

    /**
     * Base directory of the driving module, set in execute and read by initFields as the start of
     * the workspace search.
     */
    private String pomDir;

    /**
     * Only checked for null, and only in local mode; the default of launcherPath is built from it.
     */
    @Parameter(required = false, property = "product.path")
    private String productPath;

    /**
     * Passed after -classpath when the local Commandline process is started.
     */
    @Parameter(required = false, property = "launcher.path", defaultValue = "${product.path}/plugins/org.eclipse.equinox.launcher_1.3.0.v20140415-2008.jar")
    private String launcherPath;

    /**
     * Split by the pattern in getScriptExecCommand, so an argument containing spaces must be
     * wrapped in double quotes to stay one argument.
     */
    @Parameter(required = false, property = "jvm.arguments", defaultValue = "-ea -Xms512m -Dfile.encoding=UTF-8 -Xmx2000m -XX:+CMSClassUnloadingEnabled -XX:MinHeapFreeRatio=10 -XX:MaxHeapFreeRatio=20 -XX:+HeapDumpOnOutOfMemoryError")
    private String jvmArguments;

    /**
     * Supplies the sorted reactor modules, the -pl selection, the current module and the system
     * properties written by setSignerSessionInfo.
     */
    @Parameter(defaultValue = "${session}")
    private MavenSession session;

    /**
     * Parent of the folder holding talend.project, found by initFields; project folders, backups,
     * ci-builder.log and status.log are resolved against it.
     */
    private String commandlineWorkspace;

    // default project
    private String projectName;

    /**
     * Filled by findTalendProjects in folder-name order; every entry gets a create-project
     * command, but only the entry named projectName gets generate commands.
     */
    private List<TalendProject> talendProjectList = new ArrayList<>();

    /**
     * Tags for the two StreamGobbler kinds; the tag selects the Maven log level and prefixes each
     * line copied to ci-builder.log.
     */
    private final String LOG_ERROR = "ERROR";

    private final String LOG_OUTPUT = "OUTPUT";

    /**
     * Platform line separator used both between script commands and after each log line.
     */
    private final String LINE = System.getProperty("line.separator");

    /**
     * Created once as a temp file and reused, so the second local run overwrites the script of the
     * first under the same name.
     */
    private File scriptFile;

    /**
     * status.log in the workspace, emptied before each script run and reread by
     * waitForExecutionDone to learn how far the Commandline got.
     */
    private File statusFile;

    private Properties buildProperties = new Properties();

    /**
     * Opened in append mode for each script run, written by both gobbler threads, and closed in
     * the finally block of generateScriptAndRun.
     */
    private FileWriter logWriter;

    /**
     * Built once and then cached; it names only the script file, which works because scriptFile
     * keeps the same name for the life of this instance.
     */
    private List<String> scriptExecCommand;

    /**
     * Maps a Talend project name to its requested items in reactor order; it is a HashMap, so the
     * order between projects is not fixed.
     */
    private Map<String, List<ItemInfo>> projectMap = new HashMap<>();

    /**
     * scan the workspace (user directory of Eclipse) and list all projects if the user selects a project that reference another project of the workspace or not.
     * 
     * @throws MojoExecutionException
     */
    private void initializeProjectList() throws MojoExecutionException {
        getLog().info("List projects from:" + commandlineWorkspace);
        File workspace = new File(commandlineWorkspace);
        // A missing workspace ends the goal here; otherwise each direct subfolder is tested on its
        // own, so projects nested deeper than one level are not listed.
        if (workspace != null && workspace.exists()) {
            File[] files = workspace.listFiles();
            // Sorting by name makes the create and generate order independent of the order in
            // which the file system lists entries.
            Arrays.sort(files, new Comparator<File>() {
                
                @Override
                public int compare(final File f1, final File f2) {
                    return (f1.getName()).compareTo(f2.getName());
                }
            });
            for (File file : files) {
                if (file.isDirectory()) {
                    // list all projects belong to the workspace: search if not one of each child folder is a talend project
                    File talendProjects = findTalendProjects(file);
                    if (talendProjects == null) {
                        getLog().info("  Not valid folder (no talend project) in:" + file.getName());
                    }
                }
            }
        } else {
            throw new MojoExecutionException("Invalid or not existing workspace directory");
        }
    }

    /**
     * @param parentFolder
     */
    private File findTalendProjects(File parentFolder) {
        // A folder counts as a Talend project when it holds a regular file named talend.project;
        // the folder, not the marker file, is what gets stored in the list.
        File talendProjectFile = new File(parentFolder, "talend.project");
        if (talendProjectFile.isFile() && talendProjectFile.exists()) {
            talendProjectList.add(new TalendProject(parentFolder, null));
            getLog().info("  Found project:" + parentFolder.getName());
            return talendProjectFile;
        }
        return null;
    }

    @Override
    public void execute() throws MojoExecutionException, MojoFailureException {
        
        if (Boolean.valueOf(skip)) {
            // nothing to do as choosed by the user
            getLog().info("Skipping ci-builder");
            return;
        }

        // The reactor gives the modules in build order; with no modules there is nothing to mark
        // or generate, so the goal returns before touching any property.
        List<MavenProject> sortedProjects = session.getProjectDependencyGraph().getSortedProjects();
        if (sortedProjects.isEmpty()) {
            // No projects to build at all
            getLog().debug("no projects to build");
            return;
        }
        MavenProject currentProject = session.getCurrentProject();
        // A pom module without a Talend project name is an aggregator here, so this invocation
        // does nothing at all, not even the signer step.
        if (currentProject.getPackaging().equals("pom") && currentProject.getProperties().getProperty(TALEND_PROJECT_NAME) == null) {
            // ignore the parent pom too
            getLog().debug("Not a talend project pom:" + currentProject.getName());
            return;
        }
        getLog().debug("CurrentProject=" + currentProject.getName());
        // skip all jobs except what are specified in Maven build
        String jobId = currentProject.getProperties().getProperty(TALEND_JOB_ID);
        // Applies to the current module only: a module with no job id still builds, but its
        // publishing steps are turned off.
        if (jobId == null) {
            setSkipToProject(currentProject);
        }
        // a selectedProjects is a project that requested by the user with "-pl ..."
        List<String> selectors = session.getRequest().getSelectedProjects();
        // Base folder for resolving path-style -pl selectors in isMatchingProject.
        File reactorDirectory = new File(session.getRequest().getBaseDirectory());
        // With -pl given, every reactor module matched by no selector is marked to skip
        // publishing; this loop runs in each module's invocation and sets the same values each
        // time.
        if (!selectors.isEmpty()) {
            for (MavenProject currentMavenProject : sortedProjects) {
                boolean needSkip = true;
                for (String selector : selectors) {
                    if (isMatchingProject(currentMavenProject, selector, reactorDirectory)) {
                        // this project is choosed by the user, just build this in the pipeline.
                        needSkip = false;
                    }
                }
                if (needSkip) {
                    setSkipToProject(currentMavenProject);
                }
            }
        }
        if (!Boolean.valueOf(skipCommandline)) {
            // The first non-pom module in build order decides which Talend project this build
            // generates, and its folder becomes pomDir.
            MavenProject firstProjectNeedBuild = null;
            String talendProject = null;
            for (MavenProject currentMavenProject : sortedProjects) {
                String packaging = currentMavenProject.getPackaging();
                if (!"pom".equals(packaging)) {
                    talendProject = currentMavenProject.getProperties().getProperty(TALEND_PROJECT_NAME);
                    firstProjectNeedBuild = currentMavenProject;
                    pomDir = firstProjectNeedBuild.getBasedir().getAbsolutePath();
                    break;
                }
            }
            // The first module of any packaging with that same project name then takes over, so a
            // parent pom declaring the name ahead of its jobs becomes the driver. Example: reactor
            // [parent pom with name P, job A with name P] picks job A first, then the parent. When
            // the chosen name is null, StringUtils.equals matches the first module lacking the
            // property.
            for (MavenProject currentMavenProject : sortedProjects) {
                if (StringUtils.equals(talendProject, currentMavenProject.getProperties().getProperty(TALEND_PROJECT_NAME))) {
                    firstProjectNeedBuild = currentMavenProject;
                    pomDir = firstProjectNeedBuild.getBasedir().getAbsolutePath();
                    break;
                }
            }
            // Only the invocation for the driving module reaches the Commandline, so generation
            // happens once per reactor; all other invocations return here, before the signer step.
            if (firstProjectNeedBuild == null
                    || !firstProjectNeedBuild.getName().equals(session.getCurrentProject().getName())) {
                getLog().debug("No call of commandline (not main project)");
                return;
            }
            
            getLog().debug("**** START **** Prepare List to build");
            getLog().debug("CurrentProject=" + session.getCurrentProject().getName());
            getLog().debug("firstProject=" + firstProjectNeedBuild.getName());
            for (MavenProject project : sortedProjects) {
                // projectName comes from the driving module and fixes the only Talend project that
                // is logged on to for generation.
                if (projectName == null) {
                    projectName = firstProjectNeedBuild.getProperties().getProperty(TALEND_PROJECT_NAME);
                }
                String talendProjectName = project.getProperties().getProperty(TALEND_PROJECT_NAME);
                String itemId = project.getProperties().getProperty(TALEND_JOB_ID);
                String itemVersion = project.getProperties().getProperty(TALEND_JOB_VERSION);
                // Modules missing any of the three properties, such as aggregator poms, contribute
                // no item.
                if (talendProjectName == null || itemId == null || itemVersion == null) {
                    getLog().debug("Nothing to build in=" + project.getName());
                    continue;
                }
                getLog().debug("Project=" + talendProjectName + " / id=" + itemId + " / version=" + itemVersion);
                // Groups items by their Talend project name, creating the list the first time a
                // name is seen.
                if (!projectMap.containsKey(talendProjectName)) {
                    projectMap.put(talendProjectName, new ArrayList<>());
                }
                projectMap.get(talendProjectName).add(new ItemInfo(itemId, itemVersion, project.getName()));
            }
            getLog().debug("****  END  **** Prepare List to build");
            getLog().info("");
            getLog().info("*****************************************************");
            // initFields must run first, since initializeProjectList lists the workspace folder
            // that initFields finds.
            initFields();
            initializeProjectList();
            if (generationType.equals(SERVER_GENERATE)) {
                executeByServerCommandline();
            } else if (generationType.equals(LOCAL_GENERATE)) {
                executeByLocalCommandline();
            }
        } else {
            getLog().info("Skipping commandline calls (assuming the jobs are already generated before)");
        }
        // Set signer Session info
        try {
            // Reached after either generation mode and after the skip-commandline branch; an
            // IOException reading build.properties fails the build.
            setSignerSessionInfo();
        } catch (IOException ex) {
            throw new MojoFailureException("Set signer session info failed.", ex);
        }

    }

    /**
     * Works only when the workspace holds build.properties with a license.path. It then publishes a
     * fresh session id and that license.path as session system properties.
     */
    private void setSignerSessionInfo() throws IOException {
        File buildPropertiesFile = new File(commandlineWorkspace, "build.properties");
        if (buildPropertiesFile.exists()) {
            try (FileReader reader = new FileReader(buildPropertiesFile)) {
                // Loaded into the shared buildProperties field, so keys already present stay
                // unless the file overwrites them.
                buildProperties.load(reader);
            }
            if (buildProperties.getProperty("license.path") != null) {
                // A new session id is generated on every call that finds license.path.
                session.getSystemProperties().setProperty("session.id", SignerSessionUtil.generateSessionId());
                session.getSystemProperties().setProperty("license.path", buildProperties.getProperty("license.path"));
            }
        }
    }

    /**
     * Sets the skip properties to true for a given project in Maven.
     * 
     * @param project
     *            the Maven project need skip.
     */
    private void setSkipToProject(MavenProject project) {
        // These are ordinary module properties; they take effect only where the install, deploy,
        // docker and cloud publishing steps read them.
        project.getProperties().setProperty("maven.install.skip", "true");
        project.getProperties().setProperty("maven.deploy.skip", "true");
        project.getProperties().setProperty("docker.skip", "true");
        project.getProperties().setProperty("cloud.publisher.skip", "true");
    }

    /**
     * Checks if the selector from "-pl" matches with one of the current Maven project.
     * 
     * @param project
     *            current project
     * @param selector
     *            selected project
     * @param reactorDirectory
     *            base directory where is the selected project
     * @return true if the selected project matches the current Maven project, otherwise return false.
     */
    private boolean isMatchingProject(MavenProject project, String selector, File reactorDirectory) {
        // A selector with a colon must equal ":artifactId" or "groupId:artifactId" exactly.
        // Example: for group g and artifact a, ":a" and "g:a" match while "x:a" does not.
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
            // Any other selector is a path relative to the reactor base; URI normalize removes "."
            // and ".." segments, so "jobs/../jobA" compares equal to "jobA".
            File selectedProject = new File(new File(reactorDirectory, selector).toURI().normalize());
            // A file selector is compared with the module's POM file, a folder selector with its
            // base directory, and a path that does not exist matches nothing.
            if (selectedProject.isFile()) {
                return selectedProject.equals(project.getFile());
            } else if (selectedProject.isDirectory()) {
                return selectedProject.equals(project.getBasedir());
            }
        }
        return false;
    }

    /**
     * Initializes local fields that will be needed for command line execution.
     * 
     * @throws MojoExecutionException
     */
    private void initFields() throws MojoExecutionException {
        // Detect where the workspace root is, if project folder is the given.
        File projectFolder;
        if (pomDir != null) {
            projectFolder = new File(pomDir);
        } else {
            projectFolder = new File(userDir);
        }
        boolean foundProject = false;
        // Walks up from the parent of the start folder until a folder holds a talend.project
        // entry; the start folder itself is never checked. Example: start /ws/PROJ/poms/jobs/jobA
        // with talend.project in /ws/PROJ gives workspace /ws.
        for (;;) {
            projectFolder = projectFolder.getParentFile();
            if (projectFolder == null) {
                break;
            }
            // list() is null for an unreadable folder, and ArrayUtils.contains treats a null array
            // as not containing the name, so the walk simply continues upward.
            if (ArrayUtils.contains(projectFolder.list(), "talend.project")) {
                foundProject = true;
                break;
            }
        }
        if (foundProject && projectFolder != null) {
            File workspaceFolder = projectFolder.getParentFile();
            if (workspaceFolder != null) {
                commandlineWorkspace = workspaceFolder.getAbsolutePath();
                getLog().info("Workspace found :" + commandlineWorkspace);
            }
        } else {
            // Reached when the walk hits the file system root without finding talend.project; the
            // message shows the folder the search started from.
            throw new MojoExecutionException("Workspace not found based on current pom folder :"
                    + new File(pomDir != null ? pomDir : userDir).getAbsolutePath());
        }
    }

    /**
     * Sends the commands one by one to the Commandline Server for the projects that need to be built. For each project, it will firstly create Talend project
     * (if not exists) based on the project folder, and then build the jobs of the project.
     * 
     * @throws MojoExecutionException
     * @throws MojoFailureException
     */
    private void executeByServerCommandline() throws MojoExecutionException, MojoFailureException {
        // A connection failure ends the goal before any command is sent and before any backup is
        // made.
        CommandLineJavaClient client = new CommandLineJavaClient(commandlineHost, commandlinePort);
        try {
            client.connect();
        } catch (Exception e) {
            throw new MojoFailureException("Can't connect to Commandline server : " + client.getHostname() + " with port: "
                    + client.getPort(), e);
        }
        // Each command goes through addCommandAndCheck, which disconnects and throws on the first
        // failure, so every later step runs only after all earlier commands succeeded.
        addCommandAndCheck(client, new InitLocalCommand());
        getLog().info("");
        getLog().info("Creating the detected projects for Commandline workspace.");
        // Besides making .bak copies, this deletes each project's .project file before the create
        // commands run.
        Map<File, File> backupFilesMap = backupProjectFile();
        try {
            for (TalendProject project : talendProjectList) {
                // One create command per listed project, including projects with nothing to
                // generate.
                addCommandAndCheck(client, new CreateProjectCommand(project.getName(), "from CI Builder", "java", commandlineUser));
                getLog().info("  Created project (base on existing folder): " + project.getName());
            }
            addCommandAndCheck(client, new LogoffProjectCommand());
        } finally {
            // Restores the backups after the create commands, also when one of them fails.
            restoreProjectFile(backupFilesMap);
        }

        getLog().info("");
        getLog().info("*****************************************************");
        getLog().info("Starting to generate sources");
        // Only the project named projectName is logged on to; every other listed project is
        // skipped here.
        for (TalendProject project : talendProjectList) {
            if (!projectName.equals(project.getName())) {
                getLog().info("Nothing to generate on project (skip):" + project.getName());
                continue;
            }
            getLog().info("");
            getLog().info(" Logon project");
            addCommandAndCheck(client, new LogonProjectCommand(project.getName(), commandlineUser, null, true));
            getLog().info(" Generating code...");
            // Every item in projectMap is built while logged on to this one project, whatever
            // Talend project name it was grouped under.
            Collection<List<ItemInfo>> listProjects = projectMap.values();
            for (List<ItemInfo> listItemInfo : listProjects) {
                for (ItemInfo itemInfo : listItemInfo) {
                    getLog().info(" Generating code for :" + itemInfo.getName());
                    BuildItemSourcesCommand buildItem = new BuildItemSourcesCommand(itemInfo.getId(), itemInfo.getVersion());
                    addCommandAndCheck(client, buildItem);
                }
            }
            // Logoff
            getLog().info(" Logoff project");
            addCommandAndCheck(client, new LogoffProjectCommand());
            getLog().info(" Successfully generated sources");
        }
        getLog().info("");
        getLog().info("Finished to generate the code");
        getLog().info("*****************************************************");
        try {
            // A disconnect failure is only logged, since all commands have already completed by
            // this point.
            client.disconnect();
        } catch (IOException e) {
            getLog().error(e);
        }
    }

    private void executeByLocalCommandline() throws MojoExecutionException, MojoFailureException {
        // Checked before anything on disk changes, so a missing product path leaves the workspace
        // untouched.
        if (productPath == null) {
            throw new MojoExecutionException("for local-generate mode, productPath is required!");
        }
        Map<File, File> backupFilesMap = backupProjectFile();
        // CreateProjectCommand
        getLog().info("");
        getLog().info("Creating the detected projects for Commandline workspace.");
        // First script: init, one create per project, then log off; that trailing log off is the
        // command waitForExecutionDone waits for.
        List<IJavaCommand> commands = new ArrayList<>();
        commands.add(new InitLocalCommand());
        for (TalendProject project : talendProjectList) {
            commands.add(new CreateProjectCommand(project.getName(), "from CI Builder", "java", commandlineUser));
            getLog().info(" Created project (base on existing folder): " + project.getName());
        }
        commands.add(new LogoffProjectCommand());
        // Project files are restored whether or not the script succeeds, and only after the
        // restore does a failure propagate.
        try {
            // Generate script file & execute the command
            generateScriptAndRun(commands);
        } finally {
            restoreProjectFile(backupFilesMap);
        }
        // Build Item Code Command
        getLog().info("");
        getLog().info("*****************************************************");
        getLog().info("Starting to generate sources");
        // The same list is reused: generateScriptAndRun clears it after a successful run, so this
        // second script starts empty with a fresh init.
        commands.add(new InitLocalCommand());
        for (TalendProject project : talendProjectList) {
            if (!projectName.equals(project.getName())) {
                getLog().info("Nothing to generate on project (skip):" + project.getName());
                continue;
            }
            getLog().info("");
            getLog().info("Generating commandline script...");
            // The log on, the build commands for all items in projectMap and the closing log off
            // go into the same second script.
            commands.add(new LogonProjectCommand(project.getName(), commandlineUser, null, true));
            Collection<List<ItemInfo>> listProjects = projectMap.values();
            for (List<ItemInfo> listItemInfo : listProjects) {
                for (ItemInfo itemInfo : listItemInfo) {
                    getLog().info("Prepare command to generating code for :" + itemInfo.getName());
                    BuildItemSourcesCommand buildItem = new BuildItemSourcesCommand(itemInfo.getId(), itemInfo.getVersion());
                    commands.add(buildItem);
                }
            }
            commands.add(new LogoffProjectCommand());
        }
        // Generate script file & execute the command
        getLog().info("Executing script...");
        // Runs the second script with the same script file and exec command as the first.
        generateScriptAndRun(commands);
        getLog().info("Script execution finished.");
        getLog().info("Successfully generated sources");
        getLog().info("");
        getLog().info("Finished to generate the code");
        getLog().info("*****************************************************");
    }

    /**
     * back up some files of the project folder to revert the project for Eclipse, it just for Commandline.
     * @return a map contains the original file <-> backup file
     * @throws MojoFailureException
     */
    private Map<File, File> backupProjectFile() throws MojoFailureException {
        Map<File, File> backupFilesMap = new HashMap<>();
        for (TalendProject project : talendProjectList) {
            // Each project folder is resolved under commandlineWorkspace by project name.
            File projectFolder = new File(commandlineWorkspace, project.getName());
            File projectFile = new File(projectFolder, ".project");
            // talend.project, the .settings folder and recycle_bin.index are copied beside
            // themselves with a .bak suffix; a name that does not exist is left out of the map.
            doBackup("talend.project", backupFilesMap, project, projectFolder);
            doBackup(".settings", backupFilesMap, project, projectFolder);
            doBackup("recycle_bin.index", backupFilesMap, project, projectFolder);
            // .project is deleted without a backup, so restoreProjectFile does not bring it back.
            projectFile.delete();
        }
        return backupFilesMap;
    }

    /**
     * @param backupFilesMap
     * @param project
     * @param projectFolder
     * @throws MojoFailureException
     */
    private void doBackup(String fileName, Map<File, File> backupFilesMap, TalendProject project, File projectFolder)
            throws MojoFailureException {
        File file = new File(projectFolder, fileName);
        if (file.exists()) {
            File backupFile = new File(projectFolder, fileName + ".bak");
            try {
                if (file.isDirectory()) {
                    // Folders are copied with copyFolder and single files with copyFile; the
                    // original stays in place.
                    FilesUtils.copyFolder(file, backupFile, false, null, null, true);
                } else {
                    FilesUtils.copyFile(file, backupFile);
                }
                // Recorded only after a successful copy, so the restore step never reads a backup
                // that was not written.
                backupFilesMap.put(file, backupFile);
            } catch (IOException e) {
                throw new MojoFailureException("Can't backup the " + fileName + " for: " + project.getName(), e);
            }
        }
    }

    private void restoreProjectFile(Map<File, File> backupFilesMap) throws MojoFailureException {
        // Copies each backup back over its original and then deletes the backup, even when the
        // copy fails; the first failure stops the loop and leaves later backups on disk.
        for (File file : backupFilesMap.keySet()) {
            File backupFile = backupFilesMap.get(file);
            InputStream fis = null;
            try {
                // The type is checked on the original; an original that no longer exists takes the
                // file branch and is rewritten from its backup.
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
     * Sends a command to the commandline server for execution and waits for the result. Will stop the execution and throw exception if any problem is detected.
     * 
     * @param client
     *            commandline client which implements socket to do the request and execution.
     * @param command
     *            instance of the command.
     * @throws MojoExecutionException
     * @throws MojoFailureException
     */
    private void addCommandAndCheck(CommandLineJavaClient client, IJavaCommand command) throws MojoExecutionException, MojoFailureException {
        try {
            // Blocks until the server reports a status; a status carrying an exception becomes a
            // MojoExecutionException, which the catch below wraps like any other error.
            CommandStatus status = client.addCommandAndWait(command);
            if (status.getException() != null) {
                throw new MojoExecutionException("Have exceptions when execute the command: " + command.toString(), status.getException());
            }
        } catch (Exception e) {
            // a failed command ends the generation, so the connection is closed first
            try {
                client.disconnect();
            } catch (IOException ex) {
                getLog().error(ex);
            }
            // The caught error is kept as the cause, so a server-side exception sits two levels
            // down in the stack trace.
            throw new MojoFailureException("Fail to execute command: " + command.toString(), e);
        }
    }

    /**
     * Generates the status report file and command script file, and then execute command.
     * @param commands
     * @throws MojoFailureException
     * @throws MojoExecutionException
     */
    private void generateScriptAndRun(List<IJavaCommand> commands) throws MojoFailureException, MojoExecutionException {
        try {
            // Order matters: the log writer and empty status file must exist before the process
            // starts, and the script must be written before the process reads it.
            initLogAndStatusFile();
            generateScriptFile(commands);
            List<String> execCommand = getScriptExecCommand();
            // exec blocks until the process ends and its output is drained; it logs its own errors
            // instead of throwing, so a failed launch shows up only as a missing status during the
            // wait.
            new RuntimeExecutor().exec(execCommand, System.getProperty("java.io.tmpdir"));
            waitForExecutionDone();
            // Cleared only after success; executeByLocalCommandline relies on this to reuse the
            // list for its second script.
            commands.clear();
        } catch (MojoFailureException|MojoExecutionException e) {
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
     * Polls the status file every 300 ms. It stops when the last line is COMPLETED for
     * LogoffProjectCommand, and throws when the last line is FAILED. Any other last status, or an
     * empty file, fails on the second read, since exec has waited for the commandline to end. Every
     * command list handed to generateScriptAndRun ends with a LogoffProjectCommand, which is what
     * ends this wait.
     */
    private void waitForExecutionDone() throws MojoFailureException, MojoExecutionException {
        boolean polled = false;
        while (true) {
            // Rereads the whole status file on each pass and looks only at its last line.
            org.talend.jobbuilder.model.CommandStatus status = getLastCommandStatus();
            if (status != null) {
                if (CommandStatus.CommandStatusLevel.COMPLETED.name().equals(status.getLevel())
                        && LogoffProjectCommand.class.getSimpleName().equals(status.getCommandName())) {
                    break;
                } else if (CommandStatus.CommandStatusLevel.FAILED.name().equals(status.getLevel())) {
                    throw new MojoExecutionException("Failed to execute [" + status.getCommandName()
                            + "], check ci-builder.log for more details");
                }
            }
            // the commandline has ended, so no later status line will come
            if (polled) {
                throw new MojoExecutionException("Commandline ended before executing all commands, check ci-builder.log for more details");
            }
            polled = true;
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                // An interrupt is only logged; the loop still ends on the next pass, because
                // polled is already true.
                getLog().error(e);
            }
        }
    }

    private List<String> getScriptExecCommand() throws MojoFailureException {
        // Built on the first call and reused for both local runs.
        if (scriptExecCommand == null) {
            List<String> commandList = new ArrayList<>();
            commandList.add("java");
            if (jvmArguments != null && jvmArguments.length() > 0) {
                // split on whitespace, keeping double-quoted arguments together, without their quotes
                Matcher m = Pattern.compile("(?:([^\"]\\S*)|\"(.+?)\")\\s*").matcher(jvmArguments);
                while (m.find()) {
                    commandList.add(m.group(1) != null ? m.group(1) : m.group(2));
                }
            }
            commandList.add("-classpath");
            commandList.add(launcherPath);
            commandList.add("org.eclipse.core.launcher.Main");
            commandList.add("-application");
            commandList.add("org.talend.commandline.CommandLine");
            commandList.add("-data");
            commandList.add(commandlineWorkspace);
            // Only the script file's bare name is passed; exec starts the process in
            // java.io.tmpdir, the folder File.createTempFile uses by default, so the name and the
            // file sit together.
            commandList.add("scriptFile");
            commandList.add(scriptFile.getName());
            scriptExecCommand = commandList;
        }
        return scriptExecCommand;
    }

    private void generateScriptFile(List<IJavaCommand> commands) throws MojoFailureException {
        FileWriter writer = null;
        try {
            if (scriptFile == null) {
                // Created once per instance and then overwritten, which keeps the name in the
                // cached exec command valid.
                scriptFile = File.createTempFile("script_command_", ".txt");
            }
            StringBuilder commandsBuilder = new StringBuilder();
            for (IJavaCommand command : commands) {
                // Each command serialises itself with writeToString, one command per line.
                commandsBuilder.append(command.writeToString());
                commandsBuilder.append(LINE);
            }
            // An empty list writes nothing, so the file keeps whatever content it already had.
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

    private void initLogAndStatusFile() throws MojoFailureException {
        // generate log file & status file
        try {
            // A single ci-builder.log per workspace, shared by every local run.
            File logFile = new File(commandlineWorkspace + "/ci-builder.log");
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            // If the log file > 10MB, delete it and create a new one.
            if (logFile.length() > 10 * 1024 * 1024) {
                logFile.delete();
                logFile.createNewFile();
            }
            // Append mode lets output from both script runs and from earlier builds pile up until
            // the 10 MB reset.
            logWriter = new FileWriter(logFile, true);
        } catch (IOException e) {
            throw new MojoFailureException("Failed to init log file.", e);
        }
        statusFile = new File(commandlineWorkspace + "/status.log");
        // Every run starts from an empty status file, so the wait never sees lines from an earlier
        // run.
        resetStatusFile();
    }

    private org.talend.jobbuilder.model.CommandStatus getLastCommandStatus() throws MojoFailureException {
        org.talend.jobbuilder.model.CommandStatus status = null;
        List<org.talend.jobbuilder.model.CommandStatus> list = loadStatusFromFile();
        // Null for an empty status file, which waitForExecutionDone treats like an unfinished run.
        if (!list.isEmpty()) {
            status = list.get(list.size() - 1);
        }
        return status;
    }

    private List<org.talend.jobbuilder.model.CommandStatus> loadStatusFromFile() throws MojoFailureException {
        List<org.talend.jobbuilder.model.CommandStatus> statusList = new ArrayList<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(statusFile));
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Every line is parsed, blank ones included, and each yields a status object even
                // when its fields stay unset.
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

    private org.talend.jobbuilder.model.CommandStatus parseStatus(String line) {
        org.talend.jobbuilder.model.CommandStatus status = new org.talend.jobbuilder.model.CommandStatus();
        // The expected shape is id:LEVEL CommandName. Example: "3:COMPLETED LogoffProjectCommand"
        // gives id 3, level COMPLETED, name LogoffProjectCommand. A line without a colon, or
        // without a space after it, leaves fields unset, and a non-numeric id throws
        // NumberFormatException, which leaves the goal uncaught.
        String[] parts = line.split(":");
        if (parts != null && parts.length > 1) {
            status.setId(Integer.valueOf(parts[0]));
            String[] levelAndName = parts[1].split(" ");
            if (levelAndName != null && levelAndName.length > 1) {
                status.setLevel(levelAndName[0]);
                status.setCommandName(levelAndName[1]);
            }
        }
        return status;
    }

    private void resetStatusFile() throws MojoFailureException {
        try {
            // The old file is deleted and a new empty one is created, so a file that cannot be
            // created fails the run here.
            if (statusFile.exists()) {
                statusFile.delete();
            }
            statusFile.createNewFile();
        } catch (IOException e) {
            throw new MojoFailureException("Failed to reset status file.", e);
        }
    }

    /**
     * Launches the Commandline process and blocks until it exits and both of its output streams
     * are fully read.
     */
    class RuntimeExecutor {

        public void exec(List<String> command, String execDir) {
            if (command == null || command.isEmpty()) {
                return;
            }

            try {
                // Runs the command as its list of arguments, with no shell to split a path holding a
                // space.
                Runtime runtime = Runtime.getRuntime();
                // A null environment makes the child inherit this JVM's environment variables.
                Process process = runtime.exec(command.toArray(new String[0]), null, new File(execDir));
                // Both streams are drained on their own threads, so the child cannot stall on a
                // full output pipe while this thread waits.
                StreamGobbler errorGobbler = new StreamGobbler(process.getErrorStream(), LOG_ERROR);
                StreamGobbler outputGobbler = new StreamGobbler(process.getInputStream(), LOG_OUTPUT);
                errorGobbler.start();
                outputGobbler.start();
                // The exit code is never read; success is judged only from the status file.
                process.waitFor();
                // the gobblers drain the rest of the output before the log writer is closed
                errorGobbler.join();
                outputGobbler.join();
            } catch (Exception e) {
                getLog().error(e);
            }
        }
    }

    /**
     * Copies one process stream line by line to the Maven log and to ci-builder.log, checking each
     * line for two fatal messages first.
     */
    class StreamGobbler extends Thread {

        private InputStream in;

        private String type;

        /**
         * Time the launcher error was first seen; once it is set, no later line is checked.
         */
        private Long markTime;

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
                    handleRuntimeExceptions(line);
                    switch (type) {
                    case LOG_OUTPUT:
                        // A literal [INFO] or [ERROR] tag is removed, because the Maven log adds
                        // its own level.
                        getLog().info(line.replace("[INFO]", ""));
                        break;
                    case LOG_ERROR:
                        getLog().error(line.replace("[ERROR]", ""));
                        break;
                    default:
                        break;
                    }
                    // Both gobblers write to the same logWriter, so lines from the two streams
                    // interleave in arrival order.
                    logWriter.write(type + ">" + line + LINE);
                    logWriter.flush();
                }
            } catch (IOException e) {
                getLog().error(e);
            }
        }

        /**
         * Only whole-line matches count: the license message calls System.exit(1) at once, ending
         * the Maven build, while the launcher message records the time and starts a thread that
         * exits later.
         */
        public void handleRuntimeExceptions(String line) {
            final String ERR_LAUNCHER = "Error: Could not find or load main class org.eclipse.core.launcher.Main";
            final String ERR_LICENSE = "Fetch License From Administrator!";
            if (markTime == null) { // only mark once
                switch (line) {
                case ERR_LICENSE:
                    getLog().error("Please set up license for commandline first!");
                    System.exit(1);
                    break;
                case ERR_LAUNCHER:
                    markTime = System.currentTimeMillis();
                    break;
                default:
                    break;
                }
                if (markTime != null) {
                    // exit the build 2 seconds after the launcher failure was detected
                    new Thread() {
                        @Override
                        public void run() {
                            while (true) {
                                // Checks the clock in a loop without sleeping until more than 2000
                                // ms have passed since markTime.
                                if ((System.currentTimeMillis() - markTime) > 2000) {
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
