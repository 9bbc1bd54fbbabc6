/*
 * Holds shared folder and file names as string constants, so that code implementing this interface
 * or referencing it uses one spelling for each name.
 */
package org.talend.jobbuilder.model;

public interface Constants {

	public static final String FOLDER_POMS = "poms";
	public static final String FILE_TALEND_PROJECT = "talend.project";
	public static final String FILE_SETTINGS_FOLDER = ".settings";
	public static final String FILE_RECYCLE_BIN_INDEX = "recycle_bin.index";
	public static final String FILE_PROJECT = ".project";
	public static final String FILE_CLASSPATH = ".classpath";

	public static final String PATH_LIB= "lib";
	public static final String PATH_SRC= "src";
	public static final String PATH_TARGET= "target";
	public static final String PATH_TESTS= "tests";
	/**
	 * Holds the same value as FILE_SETTINGS_FOLDER, so changing one does not change the other.
	 */
	public static final String PATH_SETTINGS = ".settings";
	
	

}
