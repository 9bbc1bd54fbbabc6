// Stand-in for the commandline client library's command line builder: "name arg -opt -opt value", a token
// holding a space, a quote or nothing is quoted; parse reads such a line back into its tokens.
package org.talend.commandline.client.util;

import java.util.ArrayList;
import java.util.List;

public class CommandStringBuilder {

    private final StringBuilder line;

    public CommandStringBuilder(String commandName) {
        line = new StringBuilder(commandName);
    }

    public void addArgument(String argument) {
        if (argument != null) {
            append(argument);
        }
    }

    public void addOption(String option) {
        line.append(" -").append(option); //$NON-NLS-1$
    }

    public void addOptionWithArgument(String option, String argument) {
        addOption(option);
        addArgument(argument);
    }

    private void append(String token) {
        line.append(' ');
        if (token.isEmpty() || token.matches(".*[\\s\"\\\\].*")) { //$NON-NLS-1$
            line.append('"').append(token.replace("\\", "\\\\").replace("\"", "\\\"")).append('"'); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        } else {
            line.append(token);
        }
    }

    @Override
    public String toString() {
        return line.toString();
    }

    /**
     * Splits a command line written by this builder into its tokens, the quotes removed.
     */
    public static List<String> parse(String commandLine) {
        List<String> tokens = new ArrayList<>();
        StringBuilder token = null;
        boolean quoted = false;
        for (int i = 0; i < commandLine.length(); i++) {
            char c = commandLine.charAt(i);
            if (quoted && c == '\\' && i + 1 < commandLine.length()) {
                token.append(commandLine.charAt(++i));
            } else if (c == '"') {
                quoted = !quoted;
                token = token == null ? new StringBuilder() : token;
            } else if (Character.isWhitespace(c) && !quoted) {
                if (token != null) {
                    tokens.add(token.toString());
                    token = null;
                }
            } else {
                token = token == null ? new StringBuilder() : token;
                token.append(c);
            }
        }
        if (token != null) {
            tokens.add(token.toString());
        }
        return tokens;
    }
}
