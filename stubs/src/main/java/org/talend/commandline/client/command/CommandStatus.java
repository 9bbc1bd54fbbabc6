// Stand-in for the commandline client library's command status: the error of a command that the commandline failed.
package org.talend.commandline.client.command;

public class CommandStatus {

    public enum CommandStatusLevel {
        COMPLETED,
        FAILED
    }

    private final Exception exception;

    public CommandStatus(Exception exception) {
        this.exception = exception;
    }

    /**
     * The error of a failed command, null when it completed.
     */
    public Exception getException() {
        return exception;
    }
}
