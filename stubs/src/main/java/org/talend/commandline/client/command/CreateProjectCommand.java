// Stand-in for the commandline client library's command that creates a project (from its existing folder).
package org.talend.commandline.client.command;

import org.talend.commandline.client.util.CommandStringBuilder;

public class CreateProjectCommand implements IJavaCommand {

    private final String name;

    private final String description;

    private final String language;

    private final String author;

    public CreateProjectCommand(String name, String description, String language, String author) {
        this.name = name;
        this.description = description;
        this.language = language;
        this.author = author;
    }

    @Override
    public String writeToString() {
        CommandStringBuilder builder = new CommandStringBuilder("createProject"); //$NON-NLS-1$
        builder.addArgument(name);
        builder.addOptionWithArgument("d", description); //$NON-NLS-1$
        builder.addOptionWithArgument("l", language); //$NON-NLS-1$
        builder.addOptionWithArgument("a", author); //$NON-NLS-1$
        return builder.toString();
    }
}
