// Stand-in for the studio's file utilities: copy, delete and unzip, handing the work on to commons-io.
package org.talend.utils.io;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;

public class FilesUtils {

    /**
     * Copies the content of a folder into another; the target is emptied first if asked. A null filter
     * takes every folder or file; sub-folders are copied only when copySubFolders is set.
     */
    public static void copyFolder(File source, File target, boolean emptyTargetBeforeCopy, FileFilter sourceFolderFilter,
            FileFilter sourceFileFilter, boolean copySubFolders) throws IOException {
        if (emptyTargetBeforeCopy && target.isDirectory()) {
            FileUtils.cleanDirectory(target);
        }
        FileUtils.copyDirectory(source, target, f -> f.isDirectory()
                ? copySubFolders && (sourceFolderFilter == null || sourceFolderFilter.accept(f))
                : sourceFileFilter == null || sourceFileFilter.accept(f));
    }

    /**
     * Copies a file, creating the target's folders.
     */
    public static void copyFile(File source, File target) throws IOException {
        FileUtils.copyFile(source, target);
    }

    /**
     * Writes a stream into a file, creating the target's folders; the stream is closed.
     */
    public static void copyFile(InputStream source, File target) throws IOException {
        FileUtils.copyInputStreamToFile(source, target);
    }

    /**
     * Deletes a folder's content, and the folder itself if asked.
     */
    public static void deleteFolder(File folder, boolean deleteFolderItself) {
        if (deleteFolderItself) {
            FileUtils.deleteQuietly(folder);
        } else {
            File[] children = folder.listFiles();
            if (children != null) {
                for (File child : children) {
                    FileUtils.deleteQuietly(child);
                }
            }
        }
    }

    /**
     * Extracts every entry of a zip file into a folder.
     */
    public static void unzip(String zipFile, String targetFolder) throws IOException {
        try (ZipFile zip = new ZipFile(zipFile)) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                File target = new File(targetFolder, entry.getName());
                if (entry.isDirectory()) {
                    FileUtils.forceMkdir(target);
                } else {
                    FileUtils.forceMkdirParent(target);
                    try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                        in.transferTo(out);
                    }
                }
            }
        }
    }
}
