/*
 * Turns a build-item-sources request into a command string made of the command name, an optional
 * item id argument, and optional item version and main-job-only options. Each getter returns the
 * value passed to a constructor when one was given, and otherwise falls back to the superclass's
 * getValue under the matching key. writeToString reads only through those getters, so both ways of
 * filling the command give the same output.
 */
package org.talend.commandline.client.command.extension;

import org.talend.commandline.client.constant.extension.BuildItemSourcesCommandDefine;
import org.talend.commandline.client.util.CommandStringBuilder;

public class BuildItemSourcesCommand extends AbstractServerCommand {

    public static final String BUILD_PROPERTIES_FILE_NAME = "build.properties"; //$NON-NLS-1$

    public static final String LICENSE_PATH_KEY = "license.path"; //$NON-NLS-1$

    private String itemId;

    private String version;

    private String mainJobOnly;

    public BuildItemSourcesCommand() {
    }

    public BuildItemSourcesCommand(String itemId, String version) {
        this.itemId = itemId;
        this.version = version;
    }

    public BuildItemSourcesCommand(String itemId, String version, String mainJobOnly) {
        this(itemId, version);
        this.mainJobOnly = mainJobOnly;
    }

    @Override
    public String writeToString() {
        CommandStringBuilder builder = new CommandStringBuilder(BuildItemSourcesCommandDefine.COMMAND_NAME);
        // A null id leaves the positional argument out entirely rather than writing a placeholder.
        if (getItemId() != null) {
            builder.addArgument(getItemId());
        }
        String itemVersion = getItemVersion();
        if (itemVersion != null) {
            builder.addOptionWithArgument(BuildItemSourcesCommandDefine.OPTION_ITEM_VERSION_SHORT, itemVersion);
        }
        String mainJob = getMainJobOnly();
        if (mainJob != null) {
            builder.addOptionWithArgument(BuildItemSourcesCommandDefine.OPTION_MAIN_JOB_ONLY_SHORT, mainJob);
        }
        return builder.toString();
    }

    /**
     * Constructor values win: an id set to "42" is returned even if getValue holds a different id.
     */
    public String getItemId() {
        if (this.itemId != null) {
            return this.itemId;
        }
        return (String) getValue(BuildItemSourcesCommandDefine.ARG_ITEM_ID);
    }

    public String getItemVersion() {
        if (this.version != null) {
            return this.version;
        }
        return (String) getValue(BuildItemSourcesCommandDefine.OPTION_ITEM_VERSION);
    }

    public String getMainJobOnly() {
        if (this.mainJobOnly != null) {
            return this.mainJobOnly;
        }
        return (String) getValue(BuildItemSourcesCommandDefine.OPTION_MAIN_JOB_ONLY);
    }
}
