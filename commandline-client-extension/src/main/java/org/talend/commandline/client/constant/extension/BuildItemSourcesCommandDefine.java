package org.talend.commandline.client.constant.extension;

/**
 * Define the command name, argument name, option name(short and fully name).
 */
public class BuildItemSourcesCommandDefine {

    /**
     * Command, argument and option names must match the server-side parser exactly.
     */
    public static final String COMMAND_NAME = "buildItemSources"; //$NON-NLS-1$

    public static final String ARG_ITEM_ID = "ITEM_ID";

    public static final String OPTION_ITEM_VERSION = "ITEM_VERSION"; //$NON-NLS-1$

    /**
     * Short form of OPTION_ITEM_VERSION, used when the command string is written out.
     */
    public static final String OPTION_ITEM_VERSION_SHORT = "iv"; //$NON-NLS-1$

    public static final String OPTION_MAIN_JOB_ONLY = "MAIN_JOB_ONLY"; //$NON-NLS-1$

    public static final String OPTION_MAIN_JOB_ONLY_SHORT = "mjo"; //$NON-NLS-1$

}
