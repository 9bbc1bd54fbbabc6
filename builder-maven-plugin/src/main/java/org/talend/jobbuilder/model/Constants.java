/*
 * Holds shared names for project files and folders, configuration paths for installer and
 * command-line layouts, and patch property and parameter keys, all as constants.
 */
package org.talend.jobbuilder.model;

public interface Constants {

    public static final String FOLDER_POMS = "poms";

    public static final String FILE_TALEND_PROJECT = "talend.project";

    public static final String FILE_SETTINGS_FOLDER = ".settings";

    public static final String FILE_RECYCLE_BIN_INDEX = "recycle_bin.index";

    public static final String FILE_PROJECT = ".project";

    public static final String FILE_CLASSPATH = ".classpath";

    public static final String PATH_LIB = "lib";

    public static final String PATH_SRC = "src";

    public static final String PATH_TARGET = "target";

    public static final String PATH_TESTS = "tests";

    public static final String PATH_SETTINGS = ".settings";

    public static final String PATH_INSTALLER_CONFIG_INI = "/configuration/config.ini";

    public static final String PATH_INSTALLER_BUNDLES_INFO = "/configuration/org.eclipse.equinox.simpleconfigurator/bundles.info";

    /**
     * Shares its value with the installer config path; only the bundles.info paths differ between
     * the two layouts.
     */
    public static final String PATH_CMDLINE_CONFIG_INI = "/configuration/config.ini";

    public static final String PATH_CMDLINE_BUNDLES_INFO = "/configuration/org.talend.configurator/bundles.info";

    /**
     * Fields of an interface are implicitly public static final, so these entries without
     * modifiers behave like those above.
     */
    String FILE_ECLIPSE_PRODUCT = ".eclipseproduct";

    String PROP_PATCH_VERSION = "product.version";

    String FILE_PATCH_PROPERTIES = "patch.properties";

    String INSTALLER_CLEAN_PROP = "installer.clean";

    String PARAM_P2_ORIGIN = "talend.studio.p2.original";

    String PARAM_P2_PATCH = "talend.studio.p2.update";

}
