/*
 * Holds one parsed status line as an id, a level and a command name, each set through its setter
 * after construction; until then id reads 0 and the two strings read null.
 */
package org.talend.jobbuilder.model;

/**
 * One line of the commandline's status.log: "id:LEVEL CommandName".
 */
public class CommandStatus {

    private int id;

    private String level;

    private String commandName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getCommandName() {
        return commandName;
    }

    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }
}
