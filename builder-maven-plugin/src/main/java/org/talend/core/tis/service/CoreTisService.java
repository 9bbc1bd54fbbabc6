/*
 * Implements the studio core service: license and project-type checks at login, patch discovery
 * and installation from a remote admin server, CWM export of connection metadata, and rewriting of
 * the OSGi "osgi.bundles" configuration entry against the bundles a license allows. License
 * comparisons hash both the license files on disk and the "customerName_licenseKey" string
 * returned by the remote service, then compare the hashes. When a check fails, the code does not
 * act at once; it records exit-data command-line properties that the next studio start reads.
 * Patch handling needs a fixed call order: needUpdate fills the updateSiteToInstall list, and
 * downLoadAndInstallUpdates later installs that list and empties it. The needRestartAfterUpdate
 * flag is static, so every instance shares it.
 */
package org.talend.core.tis.service;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.XMLSave;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.eclipse.emf.ecore.xmi.impl.XMISaveImpl;
import org.eclipse.emf.ecore.xmi.impl.XMLInfoImpl;
import org.eclipse.emf.ecore.xmi.impl.XMLMapImpl;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.service.prefs.BackingStoreException;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.model.KeyConstants;
import org.talend.commons.model.TalendObject;
import org.talend.commons.runtime.helper.PatchComponentHelper;
import org.talend.commons.runtime.model.emf.provider.EmfResourcesFactoryReader;
import org.talend.commons.utils.system.EclipseCommandLine;
import org.talend.configurator.common.config.TalendConfiguratorManager;
import org.talend.configurator.common.model.BundleInfo;
import org.talend.configurator.common.utils.ConfiguratorHelper;
import org.talend.configurator.common.utils.PatchesFolderDetector;
import org.talend.configurator.common.utils.SimpleConfiguratorUtils;
import org.talend.configurator.common.utils.Utils;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.general.ConnectionBean;
import org.talend.core.model.general.Project;
import org.talend.core.model.metadata.builder.connection.ConnectionPackage;
import org.talend.core.model.process.INode;
import org.talend.core.model.properties.Property;
import org.talend.core.repository.CoreRepositoryPlugin;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.core.runtime.maven.MavenArtifact;
import org.talend.core.runtime.util.EmfResourceUtil;
import org.talend.core.runtime.util.SharedStudioUtils;
import org.talend.core.service.IRemoteService;
import org.talend.core.service.IStudioLiteP2Service;
import org.talend.core.services.ICoreTisService;
import org.talend.core.tis.TISPlugin;
import org.talend.core.tis.handler.item.SignatureHandlerRegistry;
import org.talend.core.tis.i18n.I18nMessages;
import org.talend.core.tis.intro.dynamic.DrawWelcomeLogo;
import org.talend.core.tis.sign.SignerSessionUtil;
import org.talend.core.tis.updatesite.NexusUpdateSiteManager;
import org.talend.core.tis.xml.ItemResourceHelper;
import org.talend.core.ui.branding.IBrandingService;
import org.talend.cwm.relational.RelationalPackage;
import org.talend.designer.maven.utils.PomUtil;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.remoteprovider.client.ClientFactory;
import org.talend.repository.remoteprovider.client.IClient;
import org.talend.repository.ui.login.LoginHelper;
import org.talend.repository.view.di.model.StandardJobNode;
import org.talend.updates.runtime.utils.PathUtils;
import org.talend.utils.json.JSONObject;

import orgomg.cwm.foundation.softwaredeployment.SoftwaredeploymentPackage;
import orgomg.cwm.objectmodel.core.CorePackage;

public class CoreTisService implements ICoreTisService {

    /**
     * Patches found by needUpdate that are still waiting to be installed.
     * downLoadAndInstallUpdates(monitor, ...) installs them and clears the list, so the two calls
     * must run in that order and on the same instance.
     */
    private List<MavenArtifact> updateSiteToInstall = new ArrayList<>();

    /**
     * Component names read from the bundled supportDynamic.txt resource. isSupportDynamicType
     * fills it before each use.
     */
    private List<String> componentListSupportDynamic = new ArrayList<>();

    /**
     * Matches bundle names that begin with "org.talend." or "com.oaklandsw.". Only bundles that
     * match are dropped from osgi.bundles when the license does not list them.
     */
    private final Pattern talendBundleNamePattern = Pattern.compile("^(org\\.talend\\.|com\\.oaklandsw\\.)");

    /**
     * Bundles whose names begin with "org.talend.transform.standard." are exempt from that
     * removal, even though the first pattern also matches them.
     */
    private final Pattern talendBundleNotInLicensePattern = Pattern.compile("^org\\.talend\\.transform\\.standard\\.");

    /**
     * Bundles that updateConfiguratorBundles never removes from osgi.bundles, whatever the license
     * says.
     */
    private final List<String> defaultBundles = Arrays.asList(
            "org.apache.commons.codec",
            "javax.transaction",
            "org.apache.xerces",
            "org.apache.commons.commons-beanutils",
            "org.apache.commons.collections",
            "org.apache.commons.logging",
            "javax.xml",
            "org.apache.xml.resolver",
            "org.apache.xml.serializer",
            "org.talend.libraries.apache.common",
            "org.talend.libraries.apache",
            "org.apache.log4j",
            "org.apache.commons.lang",
            "org.apache.commons.io",
            "org.bouncycastle.bcprov",
            "org.talend.utils",
            "org.talend.studio.studio-utils",
            "org.talend.configurator.common",
            "org.talend.configurator",
            "org.eclipse.core.runtime",
            "org.eclipse.equinox.ds",
            "org.talend.daikon",
            "org.talend.daikon.crypto.utils",
            "org.talend.daikon.exception",
            "com.cedarsoftware.json-io",
            "com.fasterxml.jackson.core.jackson-annotations",
            "com.fasterxml.jackson.core.jackson-databind",
            "com.fasterxml.jackson.core.jackson-core",
            "org.apache.commons.lang3",
            "javax.inject",
            "jackson-core-asl",
            "jackson-mapper-asl",
            "org.slf4j.api",
            "avro",
            "org.apache.servicemix.bundles.avro",
            "org.apache.commons.compress",
            "org.slf4j.impl.log4j12");

    @Override
    public void drawWelcomeLogo(String version) {
        DrawWelcomeLogo.drawLogo(version);
    }

    /**
     * Checks three sources in turn: a node with component properties, then a component whose class
     * has the given name, then the resource list. For example, a component named "tFoo" counts as
     * dynamic only when a line of supportDynamic.txt is exactly "tFoo".
     */
    @Override
    public boolean isSupportDynamicType(INode node) {
        if (node.getComponentProperties() != null) {
            return true;
        }
        if ("org.talend.sdk.component.studio.ComponentModel".equals(node.getComponent().getClass().getName())) {
            return true;
        }
        // The list is emptied here, so the isEmpty check that follows is always true and the
        // resource file is read again on every call.
        componentListSupportDynamic.clear();
        if (componentListSupportDynamic.isEmpty()) {
            try {
                InputStream inputStream = FileLocator.openStream(Platform.getBundle("org.talend.core.tis"),
                        new Path("/resources/supportDynamic.txt"), false);
                InputStreamReader isReader = new InputStreamReader(inputStream);
                BufferedReader bufReader = new BufferedReader(isReader);
                String curComponent = bufReader.readLine();
                while (curComponent != null) {
                    componentListSupportDynamic.add(curComponent);
                    curComponent = bufReader.readLine();
                }
                isReader.close();
                inputStream.close();
            } catch (IOException e) {
                // If the read fails before any line is stored, the node is reported as
                // unsupported. If it fails after some lines are stored, the method falls through
                // and matches against that partial list.
                if (componentListSupportDynamic.isEmpty()) {
                    return false;
                }
            }
        }
        return componentListSupportDynamic.contains(node.getComponent().getName());
    }

    /**
     * Returns true (valid) at once in headless mode, in dev mode (osgi.dev set), or for a local
     * project opened through a local connection. Otherwise it compares the remote project's
     * license and type, and when they do not match it records restart properties and returns
     * false.
     */
    @Override
    public boolean validProject(Project project, boolean isSwitchProject) throws PersistenceException {

        IStudioLiteP2Service liteService = IStudioLiteP2Service.get();
        IProxyRepositoryFactory factory = CoreRuntimePlugin.getInstance().getProxyRepositoryFactory();
        // Dev mode means the "osgi.dev" framework property is present; its value does not matter.
        boolean devMode = TISPlugin.getDefault().getBundle().getBundleContext().getProperty("osgi.dev") != null;

        // A project counts as local only when both the project and the repository connection
        // provider are local.
        boolean isLocalProject = project.isLocal() && factory.isLocalConnectionProvider();

        boolean valid = true;
        // The branding type is read before the local branch below overwrites the system property.
        // The remote comparison later in the method uses this earlier value.
        String productType = System.getProperty("talend.branding.type");
        org.talend.core.model.properties.Project emfProject = project.getEmfProject();
        String projectType = emfProject.getType();
        // For local projects, the project type and the big-data flag are aligned with the default
        // license, and the project is saved only when one of them changed. Any failure here is
        // logged and does not stop the method.
        if (isLocalProject) {
            try {
                KeyConstants.ProjectType pType = ConfiguratorHelper
                        .getProductTypeFromLicense(new TalendObject(Utils.getDefaultObjectFile()));
                System.setProperty("talend.branding.type", pType.name());
                boolean changed = false;
                if (!pType.name().equals(projectType)) {
                    emfProject.setType(pType.name());
                    changed = true;
                }

                TalendConfiguratorManager talendConfigManager = new TalendConfiguratorManager();
                if (project.getEmfProject().isBigData() != talendConfigManager.hasBigDataFeature()) {
                    changed = true;
                    project.getEmfProject().setBigData(talendConfigManager.hasBigDataFeature());
                }
                if (changed) {
                    ProxyRepositoryFactory.getInstance().saveProject(project);
                }
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }
        }

        if (!CommonsPlugin.isHeadless() && (!isLocalProject || !valid) && !devMode) {

            // A project with no stored type takes the product type from the license file currently
            // in use.
            if (StringUtils.isBlank(projectType)) {
                try {
                    KeyConstants.ProjectType type = ConfiguratorHelper.getProductTypeFromLicense(new TalendObject(Utils.getObjectFile()));
                    projectType = type.name();
                } catch (IOException e) {
                    ExceptionHandler.process(e);
                }
            }

            // For remote projects without the lite P2 service, the project is valid only when its
            // license is unchanged and the branding type captured earlier equals the project type.
            // For example, branding "DI" with project type "BD" gives false. With the lite
            // service, only the license check decides, and the branding property is set to the
            // project type.
            if (!isLocalProject) {
                valid = validateLicense(project);
                if (liteService == null) {
                    if (valid) {
                        if (productType != null && productType.equals(projectType)) {
                            valid = true;
                        } else {
                            valid = false;
                        }
                    }
                } else {
                    System.setProperty("talend.branding.type", projectType);
                }
            }

            // A failure is not handled now. The restart arguments recorded here make the next
            // launch clean bundles, carry the project type, and skip the login dialog. The
            // "-clean" and "-talendReload" flags are added only when the lite service is absent.
            if (!valid) {
                if (liteService == null) {
                    EclipseCommandLine.updateOrCreateExitDataPropertyWithCommand("-clean", null, false);
                    EclipseCommandLine.updateOrCreateExitDataPropertyWithCommand("-talendReload", "true",
                            false);
                }
                // The same bundles-cleaned property is written twice, once with each value of the
                // last flag argument.
                EclipseCommandLine.updateOrCreateExitDataPropertyWithCommand("-talend.studio.bundles.cleaned",
                        Boolean.FALSE.toString(), false);
                EclipseCommandLine.updateOrCreateExitDataPropertyWithCommand("-talend.studio.bundles.cleaned",
                        Boolean.FALSE.toString(), true);

                EclipseCommandLine.updateOrCreateExitDataPropertyWithCommand("-talendProjectType", projectType,
                        false);

                EclipseCommandLine.updateOrCreateExitDataPropertyWithCommand("--disableLoginDialog",
                        null, false, true);
            }

            return valid;
        }
        return true;
    }

    /**
     * Returns true when the license that should be used for this project has the same CRC as the
     * license in use. Otherwise it records the chosen file's path as "-talend.licence.path" for
     * the next start and returns false. Any failure is rethrown as PersistenceException.
     */
    private boolean validateLicense(Project project) throws PersistenceException {
        boolean licenseChanged = true;
        try {
            LoginHelper loginHelper = LoginHelper.getInstance();
            ConnectionBean cBean = loginHelper.getCurrentSelectedConnBean();
            // The stored remote license lives in a file named "remote.license". Its CRC is
            // computed only when the file exists, so it stays null otherwise.
            File remoteLicenseFile = getRemoteLicenseFile();
            boolean isRemoteLicenseFileExist = remoteLicenseFile.exists();
            String crcOriginRemoteLicense = null;
            if (isRemoteLicenseFileExist) {
                crcOriginRemoteLicense = Utils.getFileCRCCode(remoteLicenseFile);
            }

            File curUsingLicenseFile = Utils.getObjectFile();
            String crcCurUsingLocalLicense = Utils.getFileCRCCode(curUsingLicenseFile);
            File defaultLicenseFile = Utils.getDefaultObjectFile();
            String crcDefaultLicense = Utils.getFileCRCCode(defaultLicenseFile);

            boolean isBigdataProject = project.getEmfProject().isBigData();

            String crcToBeUsedLicense = null;
            // Remote connection: the license string kept by the login helper under a key built
            // from the admin URL, project label and user is hashed. If it matches the license in
            // use, the method returns true at once. If it matches the default license, the default
            // file is chosen. If it differs from the stored remote license, it is written into
            // remote.license, which then stays the chosen file.
            if (LoginHelper.isRemotesConnection(cBean)) {
                String url = LoginHelper.getAdminURL(cBean);
                String userId = cBean.getUser();
                String projLabel = project.getLabel();
                String licenseKey = loginHelper.getLicenseMapKey(url, projLabel, userId);

                String toBeUsedLicense = loginHelper.getLicense(licenseKey);
                ByteArrayInputStream is = null;
                try {
                    is = new ByteArrayInputStream(toBeUsedLicense.getBytes());
                    // The CRC of the in-memory license text is compared with the CRCs of files on
                    // disk, so equal content gives equal CRCs whichever source it came from.
                    crcToBeUsedLicense = Utils.getCRCCode(is);
                } catch (Exception e) {
                    // Setting the empty string has no effect on the result, because the exception
                    // thrown next leaves the method.
                    crcToBeUsedLicense = "";
                    throw new PersistenceException(e);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception e) {
                            // nothing
                        }
                    }
                }
                if (StringUtils.equals(crcToBeUsedLicense, crcCurUsingLocalLicense)) {
                    return true;
                }
                if (StringUtils.equals(crcToBeUsedLicense, crcDefaultLicense)) {
                    remoteLicenseFile = defaultLicenseFile;
                } else if (!StringUtils.equals(crcToBeUsedLicense, crcOriginRemoteLicense)) {
                    storeLicenseFile(remoteLicenseFile, toBeUsedLicense);
                }
            } else { // local
                // Local connection: big-data projects, or installs without a remote.license file,
                // use the default license; otherwise the stored remote license is used.
                if (isBigdataProject || !isRemoteLicenseFileExist) {
                    remoteLicenseFile = defaultLicenseFile;
                    crcToBeUsedLicense = crcDefaultLicense;
                } else {
                    crcToBeUsedLicense = crcOriginRemoteLicense;
                }
            }
            // Example: the in-use license has CRC "A" and the chosen license has CRC "B". The path
            // of the chosen file is recorded for the next start, licenseChanged becomes true, and
            // the method returns false.
            if (!crcToBeUsedLicense.equals(crcCurUsingLocalLicense)) {
                licenseChanged = true;
                EclipseCommandLine.updateOrCreateExitDataPropertyWithCommand("-talend.licence.path",
                        remoteLicenseFile.getCanonicalPath(), false);
            } else {
                licenseChanged = false;
            }
        } catch (PersistenceException e) {
            throw e;
        } catch (Exception e) {
            throw new PersistenceException(e);
        }
        boolean valid = !licenseChanged;
        return valid;
    }

    @Override
    public List<MavenArtifact> getInstalledPatchArtifacts() throws BackingStoreException {
        return NexusUpdateSiteManager.getInstance().getInstalledPatchArtifacts();
    }

    /**
     * Static, so the restart request set by one instance is seen through every instance of the
     * service.
     */
    private static boolean needRestartAfterUpdate = false;

    @Override
    public boolean needRestartAfterUpdate() {
        return needRestartAfterUpdate;
    }

    @Override
    public void setNeedResartAfterUpdate(boolean needRestart) {
        needRestartAfterUpdate = needRestart;
    }

    /**
     * Loads the resource at uri and writes it as CWM XMI. Only features whose containing class's
     * package namespace prefix starts with "orgomg" are saved, and Talend connection, table,
     * column and expression classes are written under the names and namespaces of their CWM
     * counterparts. A null argument makes this a no-op, and failures are logged, not thrown.
     */
    @Override
    public void exportAsCWM(URI uri, String destDir) {
        if ((uri == null) || (destDir == null)) {
            return;
        }
        ResourceSet resourceSet = new ResourceSetImpl();
        // The "*" key makes this factory handle every file extension in this resource set, so both
        // the loaded input and the saved output use the filtering XMI save.
        resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl() { //$NON-NLS-1$
            @Override
            public Resource createResource(URI uri) {
                return new XMIResourceImpl(uri) {

                    @Override
                    protected XMLSave createXMLSave() {
                        return new XMISaveImpl(createXMLHelper()) {

                            @Override
                            protected boolean shouldSaveFeature(EObject o, EStructuralFeature f) {
                                return f.getEContainingClass().getEPackage().getNsPrefix().startsWith("orgomg"); //$NON-NLS-1$
                            }
                        };
                    }
                };
            }
        });

        // The overridden lookup only delegates to the superclass; all the mapping comes from the
        // add calls below.
        XMLMapImpl xmlMap = new XMLMapImpl() {

            @Override
            public EClassifier getClassifier(String namespaceURI, String name) {
                return super.getClassifier(namespaceURI, name);
            }
        };

        // Gives each mapped Talend class the XML name and target namespace of the CWM class it
        // wraps.
        class XMLInfoForCwm extends XMLInfoImpl {

            private final EClass cwmClass;

            public XMLInfoForCwm(EClass cwmClass) {
                this.cwmClass = cwmClass;
            }

            @Override
            public String getTargetNamespace() {
                return cwmClass.getEPackage().getNsURI();
            }

            @Override
            public String getName() {
                return cwmClass.getName();
            }
        }

        xmlMap.add(ConnectionPackage.eINSTANCE.getDatabaseConnection(),
                new XMLInfoForCwm(SoftwaredeploymentPackage.eINSTANCE.getDataProvider()));

        xmlMap.add(RelationalPackage.eINSTANCE.getTdTable(),
                new XMLInfoForCwm(orgomg.cwm.resource.relational.RelationalPackage.eINSTANCE.getTable()));
        xmlMap.add(RelationalPackage.eINSTANCE.getTdColumn(),
                new XMLInfoForCwm(orgomg.cwm.resource.relational.RelationalPackage.eINSTANCE.getColumn()));

        xmlMap.add(RelationalPackage.eINSTANCE.getTdExpression(),
                new XMLInfoForCwm(CorePackage.eINSTANCE.getExpression()));

        // Registers the Talend connection package under its namespace URI so that resources which
        // reference it can be loaded into this resource set.
        resourceSet.getPackageRegistry().put("http://www.talend.org/metadata/connection/2010", ConnectionPackage.eINSTANCE); //$NON-NLS-1$

        Resource resource;
        try {
            resource = resourceSet.getResource(uri, true);
            Map<Object, Object> options = new HashMap<>();
            options.put(XMLResource.OPTION_XML_MAP, xmlMap);
            String path;
            // A destination whose last name has a dot after the first character is treated as the
            // output file. For example, "/out/conn.xml" is used as given. Otherwise it is a
            // folder: uri ".../conn_0.1.item" with destDir "/out" gives "/out/conn_0.1.xml". A
            // name such as ".cwm" has its dot at index 0, so it counts as a folder.
            if (new File(destDir).getName().indexOf(".") > 0) { //$NON-NLS-1$
                path = destDir;
            } else {
                path = destDir + File.separator + uri.trimFileExtension().appendFileExtension("xml").lastSegment(); //$NON-NLS-1$
            }
            File tempfile = new File(path);
            if (!tempfile.getParentFile().exists()) {
                tempfile.getParentFile().mkdirs();
            }
            if (!tempfile.exists()) {
                tempfile.createNewFile();
            }
            try (FileOutputStream outStream = new FileOutputStream(tempfile)) {
                resource.save(outStream, options);
            }
        } catch (Exception exception) {
            ExceptionHandler.process(exception);
        }
    }

    /**
     * Returns true when the default license file's CRC differs from the CRC of the remote
     * "customerName_licenseKey" string, or when patches that are newer and not yet present remain
     * to be installed. Without the remote service it returns false.
     */
    @Override
    public boolean needUpdate(String userName, String password, String adminUrl) {
        IRemoteService remoteService = (IRemoteService) GlobalServiceRegister.getDefault()
                .getService(IRemoteService.class);
        if (remoteService == null) {
            return false;
        }
        try {
            String crc1 = Utils.getFileCRCCode(Utils.getDefaultObjectFile());
            JSONObject object = remoteService.getLicenseKey(userName, password, adminUrl, null);
            String resultString = (String) object.get("customerName") + "_" + ((String) object.get("licenseKey"));// $NON-NLS-1$
            ByteArrayInputStream is = new ByteArrayInputStream(resultString.getBytes());
            String crc2 = Utils.getCRCCode(is);
            // A null CRC for the local file means no license change is reported, and the method
            // goes on to the patch check.
            if (crc1 != null && !crc1.equals(crc2)) {
                return true;
            }
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
        // Shared-studio installs skip patch discovery, so the result then depends only on what
        // updateSiteToInstall already holds.
        if (!SharedStudioUtils.isSharedStudioMode()) {
            updateSiteToInstall.clear();
            try {
                IClient client = ClientFactory.getInstance().getClient(adminUrl);
                List<MavenArtifact> artifacts = client.getAvailablePatchArtifacts(userName, password);
                NexusUpdateSiteManager updateSiteManager = NexusUpdateSiteManager.getInstance();
                MavenArtifact lastInstalledP2 = updateSiteManager.getLastIntalledP2Patch();
                Stream<MavenArtifact> stream = artifacts.stream();
                // Keeps only patches whose release date, looked up from the artifact id, sorts
                // after that of the last installed P2 patch, looked up from its version. The dates
                // are compared as strings. When no P2 patch was installed, every available patch
                // passes.
                if (lastInstalledP2 != null) {
                    stream = stream.filter((m) -> {
                        return org.apache.commons.lang3.StringUtils.compare(updateSiteManager.getPatchReleaseDate(m.getArtifactId()),
                                updateSiteManager.getPatchReleaseDate(lastInstalledP2.getVersion())) > 0;
                    });
                }

                List<String> checkedFiles = new LinkedList<>();
                File patchesFolder = PathUtils.getPatchesFolder();
                // mkdirs makes sure the folder exists before list() is called on it.
                patchesFolder.mkdirs();
                checkedFiles.addAll(Arrays.asList(patchesFolder.list()));
                Set<String> installedPlain = NexusUpdateSiteManager.getInstance().getInstalledPlainZipPatches();

                // Drops plain-zip patches already recorded as installed and artifacts whose file
                // name is already in the patches folder.
                List<MavenArtifact> patches = stream.filter((m) -> {
                    return !installedPlain.contains(m.getArtifactId()) && !checkedFiles.contains(m.getFileName());
                }).collect(Collectors.toList());
                // In the lite studio with a UI, only plain-zip patches are queued for
                // downLoadAndInstallUpdates. The others are handled by the background job and do
                // not count toward this method's return value.
                if (!CommonsPlugin.isHeadless() && isTalendLiteStudio()) {
                    List<MavenArtifact> updatesitePatches = new LinkedList<>();
                    for (MavenArtifact ma : patches) {
                        if ("org.talend.studio.patch.plainzip".equals(ma.getGroupId())) {
                            updateSiteToInstall.add(ma);
                        } else {
                            updatesitePatches.add(ma);
                        }
                    }
                    if (!updatesitePatches.isEmpty()) {
                        // The job first downloads the artifacts into the Maven repository, then
                        // copies each one into the patches folder. It stops with an
                        // InterruptedException, which is logged, if the thread is interrupted or
                        // the monitor is cancelled.
                        Job downloadPatchJob = new Job("Downloading patches from nexus...") {

                            @Override
                            protected IStatus run(IProgressMonitor monitor) {
                                try {
                                    NexusUpdateSiteManager siteManager = NexusUpdateSiteManager.getInstance();
                                    siteManager.downloadUpdateSitesToM2(monitor, userName, password, adminUrl, updatesitePatches);
                                    List<File> patchFiles = new LinkedList<>();
                                    // copy patches files to installing patch folder
                                    for (MavenArtifact artifact : updatesitePatches) {
                                        if (Thread.interrupted() || monitor.isCanceled()) {
                                            throw new InterruptedException();
                                        }
                                        String fullPath = PomUtil.getArtifactFullPath(artifact);
                                        File installingPatch = null;
                                        File origFile = new File(fullPath);
                                        installingPatch = new File(PathUtils.getPatchesFolder(), origFile.getName());
                                        // Files.copy without options throws if the target file
                                        // already exists; that exception is logged by the catch
                                        // below, and the remaining copies are skipped.
                                        Files.copy(origFile.toPath(), installingPatch.toPath());
                                        patchFiles.add(installingPatch);
                                    }
                                    // trigger patch installation
                                    IStudioLiteP2Service.get().registCheckUpdateListener(new IStudioLiteP2Service.AbsCheckUpdateListener() {

                                        @Override
                                        public void beforeCheckUpdate(IProgressMonitor monitor) throws Exception {
                                            try {

                                                PatchComponentHelper.getPatchComponent().install(monitor,
                                                        patchFiles.toArray(new File[0]));
                                                IStudioLiteP2Service.get().unregistCheckUpdateListener(this);
                                            } catch (Exception e) {
                                                ExceptionHandler.process(e);
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    ExceptionHandler.process(e);
                                }
                                // Always reports OK status, because errors are only logged.
                                return Status.OK_STATUS;
                            }

                        };

                        // setUser(false) runs the download as a background job without a
                        // user-facing progress dialog.
                        downloadPatchJob.setUser(false);
                        downloadPatchJob.schedule();
                    }
                } else {
                    updateSiteToInstall.addAll(patches);
                }
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }
        }
        return !updateSiteToInstall.isEmpty();
    }

    private boolean isTalendLiteStudio() {
        if (IStudioLiteP2Service.get() != null && IBrandingService.get().isPoweredbyTalend()) {
            return true;
        }
        return false;
    }

    /**
     * In RCP mode, runs the install under a modal progress dialog, creating a temporary shell when
     * none is active and disposing it afterwards. Otherwise it runs directly with a
     * NullProgressMonitor.
     */
    @Override
    public void downLoadAndInstallUpdates(String userName, String password, String adminUrl) throws Exception {
        boolean rcpMode = CoreRepositoryPlugin.getDefault().isRCPMode();
        if (rcpMode) {
            Shell shell = Display.getDefault().getActiveShell();
            boolean newShell = shell == null;
            if (newShell) {
                shell = new Shell();
            }
            ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);

            IRunnableWithProgress runnable = new IRunnableWithProgress() {

                @Override
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    monitor.beginTask(I18nMessages.getString("CoreTisService_InstallingPatches"), IProgressMonitor.UNKNOWN);
                    try {
                        downLoadAndInstallUpdates(monitor, userName, password, adminUrl);
                    } catch (Exception e) {
                        ExceptionHandler.process(e);
                    }
                }
            };

            try {
                // The first argument forks the work onto a separate thread; the second makes it
                // non-cancelable.
                dialog.run(true, false, runnable);
            } catch (InvocationTargetException | InterruptedException e) {
                ExceptionHandler.process(e);
            } finally {
                if (newShell) {
                    shell.dispose();
                }
            }
        } else {
            downLoadAndInstallUpdates(new NullProgressMonitor(), userName, password, adminUrl);
        }
    }

    /**
     * Two paths: if the remote license differs from the default license file by CRC, it stores the
     * new license and updates the configuration, then returns without installing any patch.
     * Otherwise it installs the patches that needUpdate queued and empties the queue. Any failure
     * in the license step, including a missing remote service, is ignored.
     */
    @Override
    public void downLoadAndInstallUpdates(IProgressMonitor monitor, String userName, String password, String adminUrl)
            throws Exception {
        monitor.setTaskName(I18nMessages.getString("CoreTisService_CheckingLicense"));
        IRemoteService remoteService = (IRemoteService) GlobalServiceRegister.getDefault()
                .getService(IRemoteService.class);
        try {
            String crc1 = Utils.getFileCRCCode(Utils.getDefaultObjectFile());
            JSONObject object = remoteService.getLicenseKey(userName, password, adminUrl, null);
            String resultString = (String) object.get("customerName") + "_" + ((String) object.get("licenseKey"));// $NON-NLS-1$
            ByteArrayInputStream is = new ByteArrayInputStream(resultString.getBytes());
            String crc2 = Utils.getCRCCode(is);
            if (crc1 != null && !crc1.equals(crc2)) {
                // Returning here leaves updateSiteToInstall untouched, so those patches stay
                // queued for a later call.
                Utils.storeLicenseAndUpdateConfig(resultString);
                return;
            }
        } catch (Exception e) {
            // ignore
        }

        if (!SharedStudioUtils.isSharedStudioMode()) {

            NexusUpdateSiteManager.getInstance().downLoadAndInstallUpdateSites(monitor, userName, password, adminUrl,
                    updateSiteToInstall);

            // The queue is cleared after the install call returns. If that call throws, the queued
            // patches stay in the list.
            updateSiteToInstall.clear();
        }
    }

    @Override
    public boolean isLicenseExpired() {
        // Without a license file in use, the license is never reported as expired.
        if (Utils.getObjectFile().exists()) {
            TalendConfiguratorManager manager = ConfiguratorHelper.getManager();
            return manager.isExpired();
        }
        return false;
    }

    /**
     * Compares the "products/default.product.type" value in the license in use with the same value
     * parsed from the remote license string. A missing value on either side, a missing service, or
     * any exception gives false.
     */
    @Override
    public boolean isTheSameType(String userName, String password, String adminUrl) {
        IRemoteService remoteService = (IRemoteService) GlobalServiceRegister.getDefault()
                .getService(IRemoteService.class);
        if (remoteService == null) {
            return false;
        }
        try {
            TalendObject talendObject = new TalendObject(Utils.getObjectFile());
            String oldType = talendObject.getString("products/default.product.type");
            JSONObject object = remoteService.getLicenseKey(userName, password, adminUrl, null);
            String resultString = (String) object.get("customerName") + "_" + ((String) object.get("licenseKey"));
            talendObject = new TalendObject(resultString);
            String newType = talendObject.getString("products/default.product.type");
            if (oldType == null || newType == null || !oldType.equals(newType)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void storeLicenseFile(File licenseFile, String licenseContent) throws Exception {
        Utils.storeLicenseFile(licenseFile, licenseContent);
    }

    @Override
    public File getLicenseFile() {
        return Utils.getObjectFile();
    }

    /**
     * The "remote.license" file sits in the configuration location in shared-studio mode and in
     * the install location otherwise. Only the path is built here; the file may not exist.
     */
    private File getRemoteLicenseFile() throws Exception {
        File remoteLicense = null;
        String licenseFolderPath = null;
        if (Utils.isSharedStudioMode()) {
            licenseFolderPath = Platform.getConfigurationLocation().getURL().getPath();
        } else {
            licenseFolderPath = Platform.getInstallLocation().getURL().getPath();
        }
        remoteLicense = new File(licenseFolderPath, "remote.license");
        return remoteLicense;
    }

    @Override
    public void clearCustomLicensePathArg() {
        // Sets the license path argument to an empty value with the final flag true, the form used
        // to clear the custom license path.
        EclipseCommandLine.updateOrCreateExitDataPropertyWithCommand("-talend.licence.path", "", true);
    }

    @Override
    public String generateSignerSessionId() {
        return SignerSessionUtil.generateSessionId();
    }

    /**
     * This method will get bundle list base on key "ProductType".
     *
     * @throws IOException
     */
    private Set<BundleInfo> getBundleListFromLicense() throws IOException {

        // Uses the bundle context of the bundle that loaded this class to resolve the bundles
        // listed for the default license's product type.
        BundleContext manipulatingContext = FrameworkUtil.getBundle(this.getClass()).getBundleContext();

        KeyConstants.ProjectType productType = ConfiguratorHelper.getProductTypeFromLicense(new TalendObject(Utils.getDefaultObjectFile()));
        Set<BundleInfo> licenseBundles = ConfiguratorHelper.getInstance().getBundleListFromLicence(manipulatingContext,
                productType, false);

        return licenseBundles;
    }

    /**
     * Rewrites configFile only when its osgi.bundles value is non-blank and differs from the value
     * in tempConfigFile. In that case it uses the bundle list of the default license's product
     * type. Equal or blank values leave the file unchanged.
     */
    public void updateConfiguratorBundles(File configFile, File tempConfigFile) throws IOException {

        Properties config = new Properties();
        String osgiBundles = null;
        try (InputStream in = new FileInputStream(configFile);) {
            config.load(in);
            osgiBundles = config.getProperty("osgi.bundles", "");
        }
        String osgiBundlesBak = null;
        config = new Properties();
        try (InputStream in = new FileInputStream(tempConfigFile);) {
            config.load(in);
            osgiBundlesBak = config.getProperty("osgi.bundles", "");
        }

        if (StringUtils.isNotBlank(osgiBundles) && !osgiBundles.equals(osgiBundlesBak)) {
            updateConfiguratorBundles(configFile, tempConfigFile, getBundleListFromLicense());
        }

    }

    /**
     * Builds the new osgi.bundles value from the union of both files' entries. Where both list a
     * plugin, the configFile entry wins because it is read second. An entry is removed when the
     * license lists the same plugin at the same version, or when the license does not list it, it
     * matches the Talend name pattern, and it is not exempt. Default bundles are always kept.
     * Example: current {org.talend.a 1.0, org.foo 2.0, org.talend.b 3.0} with license
     * {org.talend.a 1.0} keeps only org.foo.
     */
    @Override
    public void updateConfiguratorBundles(File configFile, File tempConfigFile, Set<BundleInfo> licenseBundles)
            throws IOException {

        Map<String, String> licenseBundlesMap = new HashMap<>();
        for (BundleInfo info : licenseBundles) {
            if (info != null) {
                licenseBundlesMap.put(info.getSymbolicName(), info.getVersion());
            }
        }

        Map<String, String> allBundlesMap = new HashMap<>();
        Map<String, String> current = new HashMap<>();
        current.putAll(getBundleInfos(tempConfigFile, allBundlesMap));
        current.putAll(getBundleInfos(configFile, allBundlesMap));

        Iterator<Map.Entry<String, String>> iterator = current.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String pluginName = entry.getKey();
            if (defaultBundles.contains(pluginName)) {
                continue;
            }
            if (licenseBundlesMap.containsKey(pluginName)) {
                String licenseBundleVersion = licenseBundlesMap.get(pluginName);
                String currentBundleVersion = entry.getValue();
                // A licensed bundle at a different version is kept, so its entry stays in the
                // rewritten value.
                if (currentBundleVersion != null && currentBundleVersion.equals(licenseBundleVersion)) {
                    iterator.remove();
                }
            } else {
                if (!talendBundleNotInLicensePattern.matcher(pluginName).find()) {
                    if (talendBundleNamePattern.matcher(pluginName).find()) {
                        iterator.remove();
                    }
                }
            }
        }

        StringBuilder builder = new StringBuilder();
        // Writes each remaining plugin's original entry text, not just its name. The HashMap gives
        // no fixed order for the entries.
        for (String key : current.keySet()) {
            builder.append(allBundlesMap.get(key)).append(",");
        }

        String bundlesStr = StringUtils.removeEnd(builder.toString(), ",");
        Properties properties = new Properties();
        // The whole file is reloaded and stored again, so other keys are preserved, but
        // Properties.store drops the original comments and layout.
        try (InputStream fis = new FileInputStream(configFile)) {
            properties.load(fis);
        }
        properties.setProperty("osgi.bundles", bundlesStr);
        try (OutputStream fos = new FileOutputStream(configFile)) {
            properties.store(fos, "#Configuration File");
            fos.flush();
        }

    }

    /**
     * Parses the comma-separated osgi.bundles entries of one file. It returns plugin name to
     * version, and it records each plugin's full entry text in allBundlesInfo, where a later file
     * overwrites an earlier one. Entries from which no version can be extracted are left out of
     * both maps. A blank or missing value gives an empty map.
     */
    private Map<String, String> getBundleInfos(File configFile, Map<String, String> allBundlesInfo) throws IOException {
        Properties confProperty = new Properties();
        try (InputStream in = new FileInputStream(configFile)) {
            confProperty.load(in);
        }
        String bundles = confProperty.getProperty("osgi.bundles");
        Map<String, String> currentBundleInfo = new HashMap<>();
        if (StringUtils.isBlank(bundles)) {
            return currentBundleInfo;
        }
        String open = "reference:file:";
        String close = "@";
        for (String bundleInfo : StringUtils.split(bundles, ",")) {
            String bundleName;
            // For "reference:file:" entries, the location is the text between that prefix and "@".
            // Other entries use the text before "@", or the whole entry if it has no "@".
            if (bundleInfo.contains(open)) {
                bundleName = StringUtils.substringBetween(bundleInfo, open, close);
            } else {
                bundleName = StringUtils.substringBefore(bundleInfo, close);
            }
            String pluginName = ConfiguratorHelper.getCleanPluginName(bundleName);
            String version = SimpleConfiguratorUtils.extractVersionFromLocation(bundleName);
            if (version != null) {
                allBundlesInfo.put(pluginName, bundleInfo);
                currentBundleInfo.put(pluginName, version);
            }
        }
        return currentBundleInfo;
    }

    @Override
    public Map<String, String> getExtraBundleInfo4Patch(File featureIndexFile) throws IOException {
        BundleContext manipulatingContext = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
        return ConfiguratorHelper.getInstance().getExtraBundleInfo4Patch(featureIndexFile, manipulatingContext);
    }

    @Override
    public Map<String, String> getDropBundleInfo() throws IOException {
        return ConfiguratorHelper.getInstance().getDropBundleInfo();
    }

    @Override
    public Set<String> getComponentBlackList() {
        // JUnit, TUJ and development runs get no blacklist, so every component stays available
        // there.
        if (CommonsPlugin.isJUnitTest() || CommonsPlugin.isTUJTest() || Platform.inDevelopmentMode()) {
            return Collections.emptySet();
        } else {
            return ConfiguratorHelper.getManager().getCompBlackList();
        }
    }

    /**
     * Verifies the signature of an imported item's resource. Verification errors are logged only
     * in debug mode. If the resource is then flagged invalid, it is signed again with the same
     * save options, which include "flag_properties".
     */
    @Override
    public void afterImport(Property property) throws PersistenceException {
        if (property != null && property.eResource() != null) {
            Map<String, Object> options = EmfResourcesFactoryReader.INSTANCE.getSaveOptions(property.eResource());
            options.put("flag_properties", true);
            try {
                SignatureHandlerRegistry.INSTANCE.verify(ItemResourceHelper.getSignature(), property.eResource(), options);
            } catch (Exception e) {
                if (CommonsPlugin.isDebugMode()) {
                    ExceptionHandler.process(e);
                }
            }
            if (EmfResourceUtil.hasInvalidFlag(property.eResource())) { // try to fix the invalid flag if possible
                ItemResourceHelper.sign(property.eResource(), options);
            }
        }
    }

    @Override
    public boolean hasNewPatchInPatchesFolder() {
        try {
            // Any failure from the detector is logged and reported as no new patch.
            return PatchesFolderDetector.getInstance().hasFileToBeChecked();
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
        return false;
    }

    /**
     * Returns false only when the license in use is a different file from the default license, or
     * when the default license's product type differs from the branding type property. Any
     * Throwable is logged, and the method then returns true.
     */
    @Override
    public boolean isDefaultLicenseAndProjectType() {
        try {
            File curUsingLicense = Utils.getObjectFile();
            File defaultLicense = Utils.getDefaultObjectFile();
            KeyConstants.ProjectType pType = ConfiguratorHelper
                    .getProductTypeFromLicense(new TalendObject(defaultLicense));
            String productType = System.getProperty("talend.branding.type");
            if (!curUsingLicense.equals(defaultLicense) || !pType.name().equals(productType)) {
                return false;
            }
        } catch (Throwable e) {
            ExceptionHandler.process(e);
        }
        return true;
    }

    @Override
    public void refreshPatchesFolderCache() {
        try {
            PatchesFolderDetector patchesFolderDetector = PatchesFolderDetector.getInstance();
            // Failures while refreshing the checked-files cache are logged and not propagated.
            patchesFolderDetector.refreshCheckedFiles();
        } catch (Throwable e) {
            ExceptionHandler.process(e);
        }
    }

    @Override
    public String getStandardNodeLabel() {
        return StandardJobNode.STANDARD_NODE_LABEL;
    }

}
