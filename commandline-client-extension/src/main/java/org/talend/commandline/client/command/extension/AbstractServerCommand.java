package org.talend.commandline.client.command.extension;

import java.util.HashMap;
import java.util.Map;

import org.talend.commandline.client.command.IJavaCommand;

/**
 * Base of the commands that the commandline server runs. The client writes a command as one line with
 * writeToString(); the server puts the values parsed from that line into a new command with setValue, under
 * their argument and option names, and the command reads them back by name.
 */
public abstract class AbstractServerCommand implements IJavaCommand {

    private final Map<String, Object> values = new HashMap<String, Object>();

    @Override
    public abstract String writeToString();

    public void setValue(String name, Object value) {
        values.put(name, value);
    }

    public Object getValue(String name) {
        return values.get(name);
    }

    /**
     * A flag option is parsed as Boolean.TRUE when present; an absent flag reads as false.
     */
    public boolean getBooleanValue(String name) {
        return Boolean.TRUE.equals(values.get(name));
    }
}
