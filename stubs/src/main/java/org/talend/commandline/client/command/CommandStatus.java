// Stand-in for the commandline client library's command status: the level the commandline gave a command, and its error.
package org.talend.commandline.client.command;

public class CommandStatus {

    public enum CommandStatusLevel {
        COMPLETED,
        FAILED
    }

    private final CommandStatusLevel level;

    private final Exception exception;

    public CommandStatus(CommandStatusLevel level, Exception exception) {
        this.level = level;
        this.exception = exception;
    }

    public CommandStatusLevel getLevel() {
        return level;
    }

    /**
     * The error of a failed command, null when it completed.
     */
    public Exception getException() {
        return exception;
    }
}
