// Stand-in for the studio's headless commandline, started through the Equinox launcher's Main: it runs a script
// file (-data <workspace> scriptFile <name>) or serves command lines on a port (-data <workspace> -port <n>),
// checks each command against the workspace and answers its status; it generates no sources.
package org.eclipse.core.launcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import org.talend.commandline.client.util.CommandStringBuilder;

public class Main {

    private final File workspace;

    /** The project logged on, null when none. */
    private String project;

    private int count;

    Main(File workspace) {
        this.workspace = workspace;
    }

    public static void main(String[] args) throws IOException {
        List<String> arguments = Arrays.asList(args);
        Main commandline = new Main(new File(value(arguments, "-data"))); //$NON-NLS-1$
        commandline.writeBuildProperties(System.getProperty("license.path")); //$NON-NLS-1$
        String script = value(arguments, "scriptFile"); //$NON-NLS-1$
        if (script != null) {
            commandline.runScript(new File(script));
        } else {
            commandline.serve(Integer.parseInt(value(arguments, "-port"))); //$NON-NLS-1$
        }
    }

    private static String value(List<String> arguments, String name) {
        int index = arguments.indexOf(name);
        return index >= 0 && index + 1 < arguments.size() ? arguments.get(index + 1) : null;
    }

    /**
     * As the commandline does, records in the workspace's build.properties the licence it was started with.
     */
    private void writeBuildProperties(String licensePath) throws IOException {
        if (licensePath == null) {
            return;
        }
        File file = new File(workspace, "build.properties"); //$NON-NLS-1$
        Properties properties = new Properties();
        if (file.exists()) {
            try (FileReader reader = new FileReader(file)) {
                properties.load(reader);
            }
        }
        properties.setProperty("license.path", licensePath); //$NON-NLS-1$
        try (FileWriter writer = new FileWriter(file)) {
            properties.store(writer, null);
        }
    }

    /**
     * Appends one status line a command to the workspace's status.log, each line in one write; the script
     * stops at the first failure.
     */
    private void runScript(File script) throws IOException {
        Path status = new File(workspace, "status.log").toPath(); //$NON-NLS-1$
        for (String line : Files.readAllLines(script.toPath())) {
            if (line.isBlank()) {
                continue;
            }
            String reply = run(line);
            System.out.println(reply);
            String[] fields = reply.split(" ", 3); //$NON-NLS-1$
            Files.write(status, (fields[0] + " " + fields[1] + System.lineSeparator()).getBytes(StandardCharsets.UTF_8), //$NON-NLS-1$
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            if (fields.length > 2) {
                return;
            }
        }
    }

    /**
     * Answers each command line of a connection with its status line, one connection after the other.
     */
    private void serve(int port) throws IOException {
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("Commandline listening on port " + server.getLocalPort()); //$NON-NLS-1$
            while (true) {
                try (Socket socket = server.accept();
                        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                        Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8)) {
                    String line;
                    while ((line = in.readLine()) != null) {
                        String reply = run(line);
                        System.out.println(reply);
                        out.write(reply + "\n"); //$NON-NLS-1$
                        out.flush();
                    }
                }
            }
        }
    }

    /**
     * Runs one command line: "n:COMPLETED CommandName", or "n:FAILED CommandName error".
     */
    private String run(String line) throws IOException {
        List<String> tokens = CommandStringBuilder.parse(line);
        String name = tokens.get(0);
        String error = check(name, tokens);
        String commandName = Character.toUpperCase(name.charAt(0)) + name.substring(1) + "Command"; //$NON-NLS-1$
        return ++count + ":" + (error == null ? "COMPLETED " + commandName : "FAILED " + commandName + " " + error); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    private String check(String name, List<String> tokens) throws IOException {
        switch (name) {
        case "initLocal": //$NON-NLS-1$
            return workspace.isDirectory() ? null : "no workspace " + workspace; //$NON-NLS-1$
        case "createProject": //$NON-NLS-1$
            return checkProject(tokens.get(1));
        case "logonProject": //$NON-NLS-1$
            project = tokens.get(1);
            return checkProject(project);
        case "logoffProject": //$NON-NLS-1$
            project = null;
            return null;
        case "buildItemSources": //$NON-NLS-1$
            if (project == null) {
                return "no project logged on"; //$NON-NLS-1$
            }
            String id = tokens.get(1);
            String version = value(tokens, "-iv"); //$NON-NLS-1$
            return hasJob(id, version) ? null : "no job " + id + " " + version + " in project " + project; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        default:
            return "unknown command"; //$NON-NLS-1$
        }
    }

    private String checkProject(String name) {
        return new File(new File(workspace, name), "talend.project").isFile() ? null : "no project " + name; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * A job is an item properties file of the project's process folder naming the id and version.
     */
    private boolean hasJob(String id, String version) throws IOException {
        Path process = new File(new File(workspace, project), "process").toPath(); //$NON-NLS-1$
        if (!Files.isDirectory(process)) {
            return false;
        }
        try (Stream<Path> files = Files.walk(process)) {
            return files.filter(f -> f.toString().endsWith(".properties")).anyMatch(f -> { //$NON-NLS-1$
                try {
                    String item = Files.readString(f);
                    return item.contains("id=\"" + id + "\"") && item.contains("version=\"" + version + "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                } catch (IOException e) {
                    return false;
                }
            });
        }
    }
}
