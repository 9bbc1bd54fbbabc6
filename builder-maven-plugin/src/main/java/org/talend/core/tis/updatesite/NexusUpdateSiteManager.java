/*
 * Downloads patch artifacts from a remote repository into the local Maven repository and then
 * installs them into the running Studio, recording most installed patches. Each artifact takes one
 * of three routes: plain zips are unzipped over the install folder, studio-lite copies the file
 * into the patches folder for the patch component, and other patches are unzipped under a temp
 * folder and installed through P2. One shared instance holds the install and temp paths, computed
 * at construction from the platform install location. Whether installation succeeds or fails, the
 * temp folder and the cached patch folder in the local repository are removed afterwards.
 */
package org.talend.core.tis.updatesite;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.runtime.helper.PatchComponentHelper;
import org.talend.commons.utils.io.FilesUtils;
import org.talend.core.PluginChecker;
import org.talend.core.runtime.maven.MavenArtifact;
import org.talend.core.tis.i18n.I18nMessages;
import org.talend.core.ui.token.TokenCollectorFactory;
import org.talend.designer.maven.utils.PomUtil;
import org.talend.repository.remoteprovider.client.ClientFactory;
import org.talend.repository.remoteprovider.client.IClient;
import org.talend.updates.patch.InstalledPatchesManager;
import org.talend.updates.runtime.engine.PatchP2InstallManager;
import org.talend.updates.runtime.utils.PathUtils;
import org.talend.updates.runtime.utils.UpdateTools;

public class NexusUpdateSiteManager {

    private static Logger log = Logger.getLogger(NexusUpdateSiteManager.class);

    private static NexusUpdateSiteManager instance = new NexusUpdateSiteManager();

    private String installPath;

    private String tmpPath;

    private InstalledPatchesManager installedPatchesManager = new InstalledPatchesManager();

    /**
     * Matches exactly eight digits with no letter or digit touching either side; it is compiled
     * once in the constructor and reused by getPatchReleaseDate.
     */
    private Pattern patchReleaseDatePattern;

    private NexusUpdateSiteManager() {
    	patchReleaseDatePattern = Pattern.compile("(?<![A-Za-z0-9])(\\d{8})(?![A-Za-z0-9])"); //$NON-NLS-1$
        // Both paths derive from the same install location, so temp unzips land in its temp
        // subfolder and plain zips are extracted into the location itself.
        String installLocation = Platform.getInstallLocation().getURL().getFile();
        // the temp folder used for unzipping patches lives under the installation location
        tmpPath = new File(installLocation).toPath().resolve("temp").toString();
        installPath = new File(installLocation).getAbsolutePath();
    }

    public static NexusUpdateSiteManager getInstance() {
        synchronized (instance) {
            if (instance == null) {
                instance = new NexusUpdateSiteManager();
            }
            return instance;
        }
    }   
    
    public void downLoadAndInstallUpdateSites(IProgressMonitor monitor, String userName, String password, String adminUrl,
            List<MavenArtifact> toBeInstalled) throws Exception {
    	// Download runs first because installation reads each artifact from its local repository
    	// path; a download failure is rethrown, so installation never starts.
    	downloadUpdateSitesToM2(monitor, userName, password, adminUrl, toBeInstalled);
    	installUpdateSitesFromM2(monitor, toBeInstalled);
    }

    //download all artifacts to be installed to local M2
    public void downloadUpdateSitesToM2(IProgressMonitor monitor, String userName, String password, String adminUrl,
            List<MavenArtifact> toBeInstalled) throws Exception {
        try {
            IClient client = ClientFactory.getInstance().getClient(adminUrl);
            //download all update sites
            log.info("Downloading patches... "); //$NON-NLS-1$
            monitor.setTaskName(I18nMessages.getString("NexusUpdateSiteManager_BeginDownloadingInstallingPatches")); 
            monitor.subTask(I18nMessages.getString("NexusUpdateSiteManager_DownloadingPatches")); 
            client.downloadPatchArtifacts(userName, password, toBeInstalled);
            log.info("Succeed to download patches"); //$NON-NLS-1$
        } catch (Exception e) {
            ExceptionHandler.process(e);
            log.error("Exception when updating: ", e); //$NON-NLS-1$
            // Rethrown after logging so the caller sees the failure and stops.
            throw e;
        }
    }

    //install all artifacts to be installed from local M2
    public void installUpdateSitesFromM2(IProgressMonitor monitor, List<MavenArtifact> toBeInstalled) throws Exception {
        log.info("Updating begin... "); //$NON-NLS-1$

        try {
            //install all update sites
            File patchesFolder = PathUtils.getPatchesFolder();
            // The patches folder must exist before a studio-lite patch is copied into it.
            patchesFolder.mkdirs();
            for (MavenArtifact artifact : toBeInstalled) {
                String fullPath = PomUtil.getArtifactFullPath(artifact);

                String installedVersion = null;
                // Cleared only for studio-lite, whose recording is left to the patch component;
                // plain zips are recorded with a null version and P2 patches with the version P2
                // reports.
                boolean updatePatchInstalled = true;
                if (!"org.talend.studio.patch.plainzip".equals(artifact.getGroupId())) { //$NON-NLS-1$
                    monitor.subTask(I18nMessages.getString("NexusUpdateSiteManager_UnzippingPatches"));
                    File installingPatch = null;
                    //for studio-lite, don't unzip the patch file, install it directly (handle in installation: PatchComponentHelper)
                    if (PluginChecker.isStudioLite()) {
                        File origFile = new File(fullPath);
                        installingPatch = new File(PathUtils.getPatchesFolder(), origFile.getName());
                        // Files.copy without options throws if a file of that name is already in
                        // the patches folder, which ends the whole loop through the outer catch.
                        Files.copy(origFile.toPath(), installingPatch.toPath());
                    } else {
                        String targetFolder = computeUnzipedPath(artifact);
                        FilesUtils.unzip(fullPath, targetFolder);
                        installingPatch = new File(targetFolder);
                    }
                    log.info("UpdateSite " + artifact.getArtifactId() + " will be installed.."); //$NON-NLS-1$ //$NON-NLS-2$

                    if (PluginChecker.isStudioLite()) {//handle in PatchComponentHelper
                    	updatePatchInstalled = false;
						PatchComponentHelper.getPatchComponent().install(monitor, new File[] { installingPatch });
                    } else {
                        installedVersion = installUpdatesite(monitor, installingPatch);
                    }
                    
                    afterInstallPatch();
                    log.info("UpdateSite " + artifact.getArtifactId() + " installed successfully"); //$NON-NLS-1$ //$NON-NLS-2$                
                } else {//plain zip
                    // Plain zips are extracted straight over the install folder, then the patch
                    // properties file named by UpdateTools is removed from its root if the zip
                    // left one there.
                    FilesUtils.unzip(fullPath, installPath);
                    File patchPropertiesFile = new File(installPath, UpdateTools.FILE_PATCH_PROPERTIES);
                    if(patchPropertiesFile.exists()){
                        try {
                            patchPropertiesFile.delete();
                        } catch (Exception e) {
                            ExceptionHandler.process(e);
                        }
                    }
                }
                // Recording happens per artifact, so artifacts finished before a later failure
                // stay recorded.
                if (updatePatchInstalled) {
                    updatePatchInstalled(artifact, installedVersion);
                }
            }

            log.info("Update Successfully"); //$NON-NLS-1$

        } catch (Exception e) {
            ExceptionHandler.process(e);
            log.error("Exception when updating: ", e); //$NON-NLS-1$
            throw e;
        } finally {
            // Runs on success and failure alike, removing unzipped update sites and the
            // local-repository folder for the org.talend.studio.patch group so no downloaded
            // patches stay cached.
            FilesUtils.deleteFile(new File(tmpPath), false);
            //don't keep cache in studio
            File patchM2Folder = new File(PomUtil.getLocalRepositoryPath(), StringUtils.replace(
                    "org.talend.studio.patch", ".", "/")); //$NON-NLS-1$
            if (patchM2Folder.exists()) {
                FilesUtils.removeFolder(patchM2Folder, true);
            }
        }
    }

    /**
     * Returns an empty string when the given path is not an existing directory; otherwise backs up
     * the config file, installs through P2 and returns the version P2 reports.
     */
    private String installUpdatesite(IProgressMonitor monitor, File installingPatchFolder) throws Exception {
        String installedVersion = "";//$NON-NLS-1$
        if (installingPatchFolder.exists() && installingPatchFolder.isDirectory()) {
            UpdateTools.backupConfigFile();
            installedVersion = PatchP2InstallManager.getInstance().installP2(monitor, log, installingPatchFolder, null);
            // The backed-up config is restored only when P2 reports a non-blank version.
            if (StringUtils.isNotBlank(installedVersion)) {
                UpdateTools.restoreConfigFile();
            }
        }
        return installedVersion;
    }
    
    private void afterInstallPatch(){
        TokenCollectorFactory.getFactory().reset();
    }

    private void updatePatchInstalled(MavenArtifact patchInstalled, String installedVersion) throws IOException {
        // For group g and artifact a the name is g,a, and with installed version v it becomes
        // g,a,v.
        String installedName = patchInstalled.getGroupId() + "," + patchInstalled.getArtifactId();//$NON-NLS-1$
        if (StringUtils.isNotBlank(installedVersion)) {
            installedName += "," + installedVersion;//$NON-NLS-1$
        }
        installedPatchesManager.updatePatchInstalled(installedName, installedVersion);
    }

    /**
     * For group g, artifact a, version v and type zip the result is tmpPath/UpdateSite_g_a_v_zip;
     * a non-null classifier adds a subfolder named by its hash code, which keeps artifacts that
     * differ only by classifier apart.
     */
    private String computeUnzipedPath(MavenArtifact artifact) {
        Path path = new File(tmpPath).toPath().resolve("UpdateSite_" + artifact.getGroupId() + "_" + artifact.getArtifactId()
                + "_" + artifact.getVersion() + "_" + artifact.getType());
        if (artifact.getClassifier() != null) {
            path = path.resolve(String.valueOf(artifact.getClassifier().hashCode()));
        }
        return path.toString();
    }

    public List<MavenArtifact> getInstalledPatchArtifacts() {
        return installedPatchesManager.getInstalledPatchArtifacts();
    }

    public MavenArtifact getLastIntalledP2Patch() {
        return installedPatchesManager.getLastIntalledP2Patch();
    }

    public Set<String> getInstalledPlainZipPatches() {
        return installedPatchesManager.getInstalledPlainZipPatches();
    }
    
    /**
     * extract 8-digit numbers from patch file name
     */
    public String getPatchReleaseDate(String patchFileName) {
        // Blank names yield null without running the pattern.
        if (StringUtils.isBlank(patchFileName)) {
            return null;
        }
        Matcher matcher = patchReleaseDatePattern.matcher(patchFileName);
        // Only the first match is used: patch_12345678_x gives 12345678, while p_123456789 gives
        // null, since no run of eight digits stands free of neighbouring digits.
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

}
