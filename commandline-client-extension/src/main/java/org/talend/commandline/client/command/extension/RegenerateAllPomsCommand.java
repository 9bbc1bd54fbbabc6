/*
 * Builds the regenerateAllPoms command string, adding the if option only when an item filter was
 * passed to the constructor; getItemFilter instead reads the superclass value stored under
 * ITEM_FILTER.
 */
package org.talend.commandline.client.command.extension;

import org.talend.commandline.client.util.CommandStringBuilder;

public class RegenerateAllPomsCommand extends AbstractServerCommand {

    private String itemFilter;

    public RegenerateAllPomsCommand() {
    }

    public RegenerateAllPomsCommand(String itemFilter) {
        this.itemFilter = itemFilter;
    }

    @Override
    public String writeToString() {
        CommandStringBuilder builder = new CommandStringBuilder("regenerateAllPoms"); //$NON-NLS-1$

        // With the default constructor the command carries no options.
        if (this.itemFilter != null) {
            builder.addOptionWithArgument("if", this.itemFilter); //$NON-NLS-1$
        }

        return builder.toString();
    }

    public String getItemFilter() {
        return (String) getValue("ITEM_FILTER"); //$NON-NLS-1$
    }

}
