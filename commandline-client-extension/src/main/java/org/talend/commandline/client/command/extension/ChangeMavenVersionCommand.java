/*
 * Builds the changeMavenVersion command string from the new version, two flag options and an
 * optional item filter. writeToString reads only the constructor fields, while the getters read
 * only the superclass values stored under keys such as MAVEN_VERSION, so the two sides do not see
 * each other's data.
 */
package org.talend.commandline.client.command.extension;

import org.talend.commandline.client.util.CommandStringBuilder;

public class ChangeMavenVersionCommand extends AbstractServerCommand {

    private String newMavenVersion;

    private boolean snapshot;

    private boolean subjobs;

    private String itemFilter;

    public ChangeMavenVersionCommand() {
    }

    public ChangeMavenVersionCommand(String newMavenVersion, boolean snapshot, boolean subjobs, String itemFilter) {
        this.newMavenVersion = newMavenVersion;
        this.snapshot = snapshot;
        this.subjobs = subjobs;
        this.itemFilter = itemFilter;
    }

    @Override
    public String writeToString() {
        CommandStringBuilder builder = new CommandStringBuilder("changeMavenVersion"); //$NON-NLS-1$
        // The version is added unconditionally; only the flags and the filter are optional.
        builder.addArgument(newMavenVersion);

        // Flags carry no value: with snapshot true and subjobs false, only ss is appended.
        if (this.snapshot) {
            builder.addOption("ss"); //$NON-NLS-1$
        }

        if (this.subjobs) {
            builder.addOption("sj"); //$NON-NLS-1$
        }

        if (this.itemFilter != null) {
            builder.addOptionWithArgument("if", this.itemFilter); //$NON-NLS-1$
        }

        return builder.toString();
    }

    public String getNewMavenVersion() {
        return (String) getValue("MAVEN_VERSION"); //$NON-NLS-1$
    }

    public boolean isSnapshot() {
        return getBooleanValue("SNAPSHOT"); //$NON-NLS-1$
    }

    public boolean isSubjobs() {
        return getBooleanValue("SUBJOBS"); //$NON-NLS-1$
    }

    public String getItemFilter() {
        return (String) getValue("ITEM_FILTER"); //$NON-NLS-1$
    }

}
