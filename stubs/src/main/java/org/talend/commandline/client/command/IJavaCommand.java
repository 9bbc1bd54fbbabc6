// Stand-in for the commandline client library's command interface: a command that writes itself as one command line.
package org.talend.commandline.client.command;

public interface IJavaCommand {

    String writeToString();
}
