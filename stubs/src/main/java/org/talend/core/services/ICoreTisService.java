// Stand-in for the host's interface of the enterprise core service (licence, project validation, bundles, patches,
// item digests, CWM export, tokens), implemented by the desktop plug-in.
package org.talend.core.services;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.osgi.service.prefs.BackingStoreException;
import org.talend.commons.exception.PersistenceException;
import org.talend.configurator.common.model.BundleInfo;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.IService;
import org.talend.core.model.general.ConnectionBean;
import org.talend.core.model.general.Project;
import org.talend.core.model.process.INode;
import org.talend.core.model.properties.Property;
import org.talend.core.runtime.maven.MavenArtifact;

/**
 * Declares operations only, with no behaviour of its own; get() asks GlobalServiceRegister for the
 * registered implementation, so each result, including those of the update and licence checks that
 * take user, password and administration URL, comes entirely from that implementation.
 */
public interface ICoreTisService extends IService {

    static ICoreTisService get() {
        return GlobalServiceRegister.getDefault().getService(ICoreTisService.class);
    }

    void drawWelcomeLogo(String version);

    boolean isSupportDynamicType(INode node);

    boolean validProject(Project project, boolean isLogging) throws PersistenceException;

    List<MavenArtifact> getInstalledPatchArtifacts() throws BackingStoreException;

    boolean needRestartAfterUpdate();

    void setNeedResartAfterUpdate(boolean needRestart);

    void exportAsCWM(URI uri, String destDir);

    boolean needUpdate(String userName, String password, String adminUrl);

    void downLoadAndInstallUpdates(String userName, String password, String adminUrl) throws Exception;

    void downLoadAndInstallUpdates(IProgressMonitor monitor, String userName, String password, String adminUrl)
            throws Exception;

    boolean isLicenseExpired();

    boolean isTheSameType(String userName, String password, String adminUrl);

    File getLicenseFile();

    void clearCustomLicensePathArg();

    String generateSignerSessionId();

    void updateConfiguratorBundles(File configFile, File tempConfigFile) throws IOException;

    void updateConfiguratorBundles(File configFile, File tempConfigFile, Set<BundleInfo> licenseBundles)
            throws IOException;

    Map<String, String> getExtraBundleInfo4Patch(File featureIndexFile) throws IOException;

    Map<String, String> getDropBundleInfo() throws IOException;

    Set<String> getComponentBlackList();

    void afterImport(Property property) throws PersistenceException;

    Integer getSignatureVerifyResult(Property property, IPath resourcePath, boolean considerGP) throws Exception;

    String getLicenseCustomer();

    boolean isInValidGP();

    boolean hasNewPatchInPatchesFolder();

    boolean isDefaultLicenseAndProjectType();

    void refreshPatchesFolderCache();

    void syncProjectUpdateSettingsFromServer(IProgressMonitor monitor, Project proj) throws Exception;

    String getStandardNodeLabel();

    void storeLicenseAndUpdateConfig(String licenseString) throws IOException;

    String getLicenseProductName(String licenseString) throws Exception;

    String getLicenseProductEdition(String licenseString) throws Exception;

    boolean isLicenseExpired(String licenseString) throws Exception;

    boolean isLicenseVersionCorrect(String licenseString) throws Exception;

    boolean hasValidToken(ConnectionBean conn) throws Exception;

    int checkMigrationToken(String value);
}
