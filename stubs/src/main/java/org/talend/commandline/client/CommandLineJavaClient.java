// Stand-in for the commandline client library's socket client: sends one command line at a time to the
// commandline server and waits for its status line, "n:LEVEL CommandName[ error]".
package org.talend.commandline.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.talend.commandline.client.command.CommandStatus;
import org.talend.commandline.client.command.CommandStatus.CommandStatusLevel;
import org.talend.commandline.client.command.IJavaCommand;

public class CommandLineJavaClient {

    private final String hostname;

    private final int port;

    private Socket socket;

    private BufferedReader in;

    private Writer out;

    public CommandLineJavaClient(String hostname, int port) {
        this.hostname = hostname;
        this.port = port;
    }

    public void connect() throws IOException {
        socket = new Socket(hostname, port);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
    }

    public CommandStatus addCommandAndWait(IJavaCommand command) throws IOException {
        out.write(command.writeToString() + "\n"); //$NON-NLS-1$
        out.flush();
        String reply = in.readLine();
        if (reply == null) {
            throw new IOException("The commandline server closed the connection"); //$NON-NLS-1$
        }
        String[] fields = reply.substring(reply.indexOf(':') + 1).split(" ", 3); //$NON-NLS-1$
        if (CommandStatusLevel.valueOf(fields[0]) == CommandStatusLevel.FAILED) {
            return new CommandStatus(new Exception(fields.length > 2 ? fields[2] : reply));
        }
        return new CommandStatus(null);
    }

    public void disconnect() throws IOException {
        socket.close();
    }

    public String getHostname() {
        return hostname;
    }

    public int getPort() {
        return port;
    }
}
