// Stand-in for the commandline client library's command that logs a user on to a project.
package org.talend.commandline.client.command;

import org.talend.commandline.client.util.CommandStringBuilder;

public class LogonProjectCommand implements IJavaCommand {

    private final String project;

    private final String user;

    private final String password;

    private final boolean generateTemplates;

    public LogonProjectCommand(String project, String user, String password, boolean generateTemplates) {
        this.project = project;
        this.user = user;
        this.password = password;
        this.generateTemplates = generateTemplates;
    }

    @Override
    public String writeToString() {
        CommandStringBuilder builder = new CommandStringBuilder("logonProject"); //$NON-NLS-1$
        builder.addArgument(project);
        builder.addOptionWithArgument("u", user); //$NON-NLS-1$
        if (password != null) {
            builder.addOptionWithArgument("p", password); //$NON-NLS-1$
        }
        if (generateTemplates) {
            builder.addOption("gt"); //$NON-NLS-1$
        }
        return builder.toString();
    }
}
