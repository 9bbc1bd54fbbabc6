/*
 * Implements the core service contract by delegating to configurator, license, signature and
 * repository helpers. License checks compare CRC codes of license content: the in-use license
 * file, the default license file, a remote.license file and license text fetched from a remote
 * admin service. On a mismatch they write exit-data arguments so the next launch reloads with
 * another license. The osgi.bundles list of configuration.ini is rebuilt by merging it with a
 * temporary copy and dropping bundles that the license already lists or that match the product
 * name pattern. Other members export connection resources as CWM XMI, verify item digests and
 * decode migration tokens.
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.XMLSave;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.eclipse.emf.ecore.xmi.impl.XMISaveImpl;
import org.eclipse.emf.ecore.xmi.impl.XMLInfoImpl;
import org.eclipse.emf.ecore.xmi.impl.XMLMapImpl;
import org.eclipse.equinox.p2.metadata.Version;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.service.prefs.BackingStoreException;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.model.KeyConstants;
import org.talend.commons.model.TalendObject;
import org.talend.commons.runtime.model.emf.provider.EmfResourcesFactoryReader;
import org.talend.commons.utils.system.EclipseCommandLine;
import org.talend.configurator.common.config.TalendConfiguratorManager;
import org.talend.configurator.common.model.BundleInfo;
import org.talend.configurator.common.utils.ConfiguratorHelper;
import org.talend.configurator.common.utils.PatchesFolderDetector;
import org.talend.configurator.common.utils.SimpleConfiguratorUtils;
import org.talend.configurator.common.utils.Utils;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.PluginChecker;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.general.ConnectionBean;
import org.talend.core.model.general.Project;
import org.talend.core.model.metadata.SparkBatchMetadataTalendTypeFilter;
import org.talend.core.model.metadata.StreamMetadataTalendTypeFilter;
import org.talend.core.model.metadata.builder.connection.ConnectionPackage;
import org.talend.core.model.process.INode;
import org.talend.core.model.properties.Property;
import org.talend.core.model.update.IStudioUpdateConfig;
import org.talend.core.repository.CoreRepositoryPlugin;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.core.runtime.maven.MavenArtifact;
import org.talend.core.runtime.util.EmfResourceUtil;
import org.talend.core.service.IRemoteService;
import org.talend.core.service.IStudioLiteP2Service;
import org.talend.core.services.ICoreTisService;
import org.talend.core.tis.TISPlugin;
import org.talend.core.tis.data.ImportValidator;
import org.talend.core.tis.handler.item.DigestHandlerRegistry;
import org.talend.core.tis.i18n.I18nMessages;
import org.talend.core.tis.intro.dynamic.DrawWelcomeLogo;
import org.talend.core.tis.sign.SignerSessionUtil;
import org.talend.core.tis.updatesite.NexusUpdateSiteManager;
import org.talend.core.tis.xml.ItemResourceHelper;
import org.talend.cwm.relational.RelationalPackage;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.remoteprovider.client.ClientFactory;
import org.talend.repository.remoteprovider.client.IClient;
import org.talend.repository.ui.login.LoginHelper;
import org.talend.repository.view.di.model.StandardJobNode;
import org.talend.updates.runtime.utils.PathUtils;
import org.talend.utils.json.JSONObject;
import org.talend.utils.migration.MigrationTokenUtil;

import orgomg.cwm.foundation.softwaredeployment.SoftwaredeploymentPackage;
import orgomg.cwm.objectmodel.core.CorePackage;

/**
 * The only per-instance state is componentListSupportDynamic; needRestartAfterUpdate is static and
 * therefore shared by every instance loaded by the same class loader.
 */
public class CoreTisService implements ICoreTisService {

    /**
     * Filled from the supportDynamic.txt resource inside isSupportDynamicType. It is cleared at
     * the start of that lookup, so its content only reflects the most recent read.
     */
    private List<String> componentListSupportDynamic = new ArrayList<String>();

    /**
     * Uses find() with a ^ anchor, so only a prefix counts: a name that contains one of the two
     * prefixes later in the string does not match.
     */
    private final Pattern talendBundleNamePattern = Pattern.compile("^(org\\.talend\\.|com\\.oaklandsw\\.)");

    /**
     * Bundles whose names start with this prefix are exempt from removal in
     * updateConfiguratorBundles even when the license does not list them; this pattern is tested
     * before the name pattern.
     */
    private final Pattern talendBundleNotInLicensePattern = Pattern.compile("^org\\.talend\\.transform\\.standard\\.");

    // bundles that are always kept in the osgi.bundles attribute of configuration.ini
    private final List<String> defaultBundles = Arrays.asList(new String[] {
            // @formatter:off
            "org.apache.commons.commons-codec", "javax.transaction", "org.apache.xerces",
            "org.apache.commons.commons-beanutils", "org.apache.commons.collections", "org.apache.commons.logging",
            "javax.xml", "org.apache.xml.resolver", "org.apache.xml.serializer", "org.talend.libraries.apache.common",
            "org.talend.libraries.apache", "org.apache.log4j", "org.apache.commons.lang", "org.apache.commons.commons-io",
            "org.bouncycastle.bcprov", "org.talend.utils", "org.talend.studio.studio-utils", "org.talend.configurator.common",
            "org.talend.configurator", "org.eclipse.core.runtime", "org.apache.felix.scr", "org.talend.daikon",
            "org.talend.daikon.crypto.utils", "org.talend.daikon.exception", "com.cedarsoftware.json-io",
            "com.fasterxml.jackson.core.jackson-annotations", "com.fasterxml.jackson.core.jackson-databind",
            "com.fasterxml.jackson.core.jackson-core", "org.apache.commons.lang3", "javax.inject",
            "jackson-core-asl", "jackson-mapper-asl", "avro", "org.apache.servicemix.bundles.avro", "org.apache.commons.commons-compress",
            "org.slf4j.impl.log4j12"
            // @formatter:on
    });

    @Override
    public void drawWelcomeLogo(String version) {
        DrawWelcomeLogo.drawLogo(version);
    }

    /**
     * Decides in a fixed order. Component-runtime nodes (non-null component properties) and two
     * SDK component model classes always qualify. Spark batch and structured streaming processes
     * use their type filters' lists. Every other node is looked up by exact component name in the
     * bundled supportDynamic.txt, one name per line.
     */
    @Override
    public boolean isSupportDynamicType(final INode node) {
        if (node.getComponentProperties() != null) {
            // All component from the component_runtime type support dynamic type.
            return true;
        }

        // The component class is compared by its fully qualified name string, so this check needs
        // neither class on this bundle's class path.
        if ("org.talend.sdk.component.studio.ComponentModel".equals(node.getComponent().getClass().getName())
                || ("org.talend.sdk.component.studio.AdditionalJDBCComponentModel")
                        .equals(node.getComponent().getClass().getName())) {
            return true;
        }

        // Spark and structured streaming nodes use their own lists of dynamic compatible components.
        if (node.getProcess() != null && "SPARK".equals(node.getProcess().getComponentsType())) {
            // Nodes of these two process types return here and never consult supportDynamic.txt,
            // even when the name appears in that file.
            return SparkBatchMetadataTalendTypeFilter.dynamicTypeCompatibleComponents.contains(node.getComponent().getName());
        } else if (node.getProcess() != null && "STRUCTUREDSTREAMING".equals(node.getProcess().getComponentsType())) {
            return StreamMetadataTalendTypeFilter.dynamicTypeCompatibleComponents.contains(node.getComponent().getName());
        }

        // The list is emptied on every call, so the isEmpty test that follows is true each time
        // and the file is read again for each node.
        componentListSupportDynamic.clear();
        if (componentListSupportDynamic.isEmpty()) {
            try {
                // The last argument false disables path-variable substitution. Each line, blank
                // ones included, becomes one list entry, and matching is exact, so trailing spaces
                // on a line prevent a match.
                InputStream inputStream = FileLocator.openStream(
                        Platform.getBundle("org.talend.core.tis"), //$NON-NLS-1$
                        new Path("/resources/supportDynamic.txt"), false); //$NON-NLS-1$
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
                // A read failure returns false only when nothing was read; if some lines were read
                // before the error, the partial list is still used for the lookup.
                if (componentListSupportDynamic.isEmpty()) {
                    return false;
                }
            }

        }
        return componentListSupportDynamic.contains(node.getComponent().getName());
    }

    /**
     * Returns whether the studio may continue with this project. Local projects are only aligned
     * with the license and accepted. Remote projects are checked by validateLicense and, when no
     * lite P2 service exists, must also have a project type equal to the branding type read at
     * entry. A false result leaves exit-data arguments so the studio restarts with the right
     * settings.
     */
    @Override
    public boolean validProject(final Project project, final boolean isLogging) throws PersistenceException {
        final IStudioLiteP2Service liteService = IStudioLiteP2Service.get();
        final IProxyRepositoryFactory factory = CoreRuntimePlugin.getInstance().getProxyRepositoryFactory();
        final Bundle bundle = TISPlugin.getDefault().getBundle();
        // Development mode is detected by the presence of the osgi.dev framework property,
        // whatever its value.
        final boolean devMode = bundle.getBundleContext().getProperty("osgi.dev") != null;
        // Local means both the project flag and a local connection provider; a local project
        // opened through a remote provider still goes through the remote checks.
        final boolean isLocalProject = project.isLocal() && factory.isLocalConnectionProvider();
        boolean valid = true;
        // Read before the local branch updates the same system property, so the later comparison
        // uses the value present at method entry.
        String productType = System.getProperty("talend.branding.type");

        org.talend.core.model.properties.Project emfProject = project.getEmfProject();
        String projectType = emfProject.getType();
        // For local projects, the product type and big-data flag come from the default license.
        // The branding property is set to that type, and the project is saved only when its stored
        // type or big-data flag differed. Failures are logged and do not stop the method.
        if (isLocalProject) {
            try {
                File objectFile = Utils.getDefaultObjectFile();
                TalendObject object = new TalendObject(objectFile);
                KeyConstants.ProjectType pType = ConfiguratorHelper.getProductTypeFromLicense(object);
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

        // Headless runs, local projects and development mode all return true here, before any
        // remote license check.
        if (CommonsPlugin.isHeadless() || (isLocalProject && valid) || devMode) {
            return true;
        }

        // A project with no stored type takes the product type of the license currently in use; if
        // that file cannot be read, the type stays blank.
        if (StringUtils.isBlank(projectType)) {
            File objectFile;
            try {
                objectFile = Utils.getObjectFile();
                TalendObject object = new TalendObject(objectFile);
                KeyConstants.ProjectType pType = ConfiguratorHelper.getProductTypeFromLicense(object);
                projectType = pType.name();
            } catch (IOException e) {
                ExceptionHandler.process(e);
            }
        }
        // Example: a remote project of type X with a valid license while the branding type is Y
        // becomes invalid when no lite service exists; with the lite service, the branding
        // property is instead switched to X and validity rests on validateLicense alone.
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
                // update project type
                System.setProperty("talend.branding.type", projectType);
            }
        }

        // An invalid project queues arguments for the next launch: a clean start with reload (only
        // without the lite service), the bundles-cleaned flag reset through both update modes, the
        // project type, and disabling the login dialog.
        if (!valid) {
            if (liteService == null) {
                EclipseCommandLine.updateOrCreateExitDataPropertyWithCommand("-clean", null, false);
                EclipseCommandLine.updateOrCreateExitDataPropertyWithCommand("-talendReload", "true", false);
            }
            EclipseCommandLine.updateOrCreateExitDataPropertyWithCommand("-talend.studio.bundles.cleaned",
                    Boolean.FALSE.toString(), false);
            EclipseCommandLine.updateOrCreateExitDataPropertyWithCommand("-talend.studio.bundles.cleaned",
                    Boolean.FALSE.toString(), true);
            EclipseCommandLine.updateOrCreateExitDataPropertyWithCommand("-talendProjectType", projectType, false);
            EclipseCommandLine.updateOrCreateExitDataPropertyWithCommand("--disableLoginDialog", null, false, true);
        }
        return valid;
    }

    /**
     * Returns true only when the license that should be used for this project has the same CRC as
     * the one in use. Otherwise it records a reload and the license path for the next launch and
     * returns false. Exceptions other than PersistenceException are wrapped in one.
     */
    private boolean validateLicense(Project project) throws PersistenceException {
        boolean valid;
        boolean licenseChanged = true;
        try {
            LoginHelper loginHelper = LoginHelper.getInstance();
            ConnectionBean cBean = loginHelper.getCurrentSelectedConnBean();
            File remoteLicenseFile = getRemoteLicenseFile();
            // The remote.license CRC is only computed when the file exists; otherwise it stays
            // null, so a fetched license matching neither the in-use nor the default CRC is
            // written to that file.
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
            // For a remote connection, the license text is fetched under a key built from the
            // admin URL, project label and user. If its CRC equals the in-use CRC, true returns at
            // once. If it equals the default CRC, the default file is chosen. Otherwise, when it
            // differs from remote.license, the text is written there and remote.license stays
            // chosen.
            if (LoginHelper.isRemotesConnection(cBean)) {
                String url = LoginHelper.getAdminURL(cBean);
                String userId = cBean.getUser();
                String projLabel = project.getLabel();
                String licenseKey = loginHelper.getLicenseMapKey(url, projLabel, userId);
                String toBeUsedLicense = loginHelper.getLicense(licenseKey);
                ByteArrayInputStream is = null;
                try {
                    is = new ByteArrayInputStream(toBeUsedLicense.getBytes());
                    crcToBeUsedLicense = Utils.getCRCCode(is);
                } catch (Exception e) {
                    crcToBeUsedLicense = "";
                    throw new PersistenceException(e);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception e) {
                        }
                    }
                }
                if (StringUtils.equals(crcToBeUsedLicense, crcCurUsingLocalLicense)) {
                    return true;
                } else {
                    if (StringUtils.equals(crcToBeUsedLicense, crcDefaultLicense)) {
                        remoteLicenseFile = defaultLicenseFile;
                    } else if (!StringUtils.equals(crcToBeUsedLicense, crcOriginRemoteLicense)) {
                        // store
                        storeLicenseFile(remoteLicenseFile, toBeUsedLicense);
                    }
                }
            } else {
                // Without a remote connection, remote.license is used only for non-big-data
                // projects and only if it exists; every other case falls back to the default
                // license file and its CRC.
                if (!isBigdataProject && isRemoteLicenseFileExist) {
                    crcToBeUsedLicense = crcOriginRemoteLicense;
                } else {
                    remoteLicenseFile = defaultLicenseFile;
                    crcToBeUsedLicense = crcDefaultLicense;
                }
            }
            // Example: chosen CRC A and in-use CRC B differ, so the reload flag and the canonical
            // path of the chosen file are written and the method returns false; equal CRCs return
            // true with nothing written.
            if (!crcToBeUsedLicense.equals(crcCurUsingLocalLicense)) {
                licenseChanged = true;
                EclipseCommandLine.updateOrCreateExitDataPropertyWithCommand("-talendReload", "true", false);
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
        valid = !licenseChanged;
        return valid;
    }

    @Override
    public List<MavenArtifact> getInstalledPatchArtifacts() throws BackingStoreException {
        return NexusUpdateSiteManager.getInstance().getInstalledPatchArtifacts();
    }

    /**
     * Static, so a value set through setNeedResartAfterUpdate is seen by every instance of this
     * service.
     */
    private static boolean needRestartAfterUpdate = false;

    @Override
    public boolean needRestartAfterUpdate() {
        return CoreTisService.needRestartAfterUpdate;
    }

    @Override
    public void setNeedResartAfterUpdate(boolean needRestart) {
        CoreTisService.needRestartAfterUpdate = needRestart;
    }

    /**
     * Loads the EMF resource at uri and writes it as XMI. Only features of packages whose
     * namespace prefix starts with orgomg are saved, and four connection and relational classes
     * are written under the names and namespaces of their CWM counterparts. A null uri or destDir
     * does nothing; any load or save failure is logged, not thrown.
     */
    @Override
    public void exportAsCWM(URI uri, String destDir) {
        if (uri == null || destDir == null) {
            return;
        }
        ResourceSet resourceSet = new ResourceSetImpl();
        // Registering the factory for the * extension makes every URI loaded through this resource
        // set use it, whatever its file extension.
        resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl() { //$NON-NLS-1$

            @Override
            public Resource createResource(URI uri) {
                return new XMIResourceImpl(uri) {

                    @Override
                    protected XMLSave createXMLSave() {
                        return new XMISaveImpl(createXMLHelper()) {

                            @Override
                            protected boolean shouldSaveFeature(EObject o, EStructuralFeature f) {
                                // Features declared in other packages, such as the connection
                                // model's own attributes, are left out of the output entirely.
                                return f.getEContainingClass().getEPackage().getNsPrefix().startsWith("orgomg"); //$NON-NLS-1$
                            }
                        };
                    }
                };
            }
        });
        XMLMapImpl xmlMap = new XMLMapImpl() {

            @Override
            public EClassifier getClassifier(String namespaceURI, String name) {
                return super.getClassifier(namespaceURI, name);
            }
        };
        // Reports the namespace URI and name of the wrapped CWM class, so an object of the mapped
        // class is serialized under that class's identity.
        class XMLInfoForCwm extends XMLInfoImpl {

            private final EClass cwmClass;

            public XMLInfoForCwm(EClass cwmClass) {
                this.cwmClass = cwmClass;
            }

            @Override
            public String getTargetNamespace() {
                return this.cwmClass.getEPackage().getNsURI();
            }

            @Override
            public String getName() {
                return this.cwmClass.getName();
            }
        }
        // Each entry maps a connection or relational model class to the CWM class it is written
        // as.
        xmlMap.add(ConnectionPackage.eINSTANCE.getDatabaseConnection(),
                new XMLInfoForCwm(SoftwaredeploymentPackage.eINSTANCE.getDataProvider()));
        xmlMap.add(RelationalPackage.eINSTANCE.getTdTable(),
                new XMLInfoForCwm(orgomg.cwm.resource.relational.RelationalPackage.eINSTANCE.getTable()));
        xmlMap.add(RelationalPackage.eINSTANCE.getTdColumn(),
                new XMLInfoForCwm(orgomg.cwm.resource.relational.RelationalPackage.eINSTANCE.getColumn()));
        xmlMap.add(RelationalPackage.eINSTANCE.getTdExpression(),
                new XMLInfoForCwm(CorePackage.eINSTANCE.getExpression()));

        // Registers the connection package under its namespace URI so the source resource's root
        // objects can be resolved while loading.
        resourceSet.getPackageRegistry().put("http://www.talend.org/metadata/connection/2010", //$NON-NLS-1$
                ConnectionPackage.eINSTANCE);

        try {
            Resource resource = resourceSet.getResource(uri, true);
            HashMap options = new HashMap();
            options.put("XML_MAP", xmlMap); //$NON-NLS-1$

            String path;
            // A destDir whose last name holds a dot after its first character is taken as the full
            // output file path. Otherwise the file is placed in destDir, named after the source with
            // its extension changed to .xml. For example, "a/b/conn.item" becomes "destDir/conn.xml".
            if (new File(destDir).getName().indexOf(".") > 0) {
                path = destDir;
            } else {
                path = destDir
                        + File.separator
                        + uri.trimFileExtension().appendFileExtension("xml") //$NON-NLS-1$
                                .lastSegment();
            }
            // Missing parent directories and the file are created first; an existing file is
            // truncated by the output stream.
            File tempfile = new File(path);
            if (!tempfile.getParentFile().exists()) {
                tempfile.getParentFile().mkdirs();
            }
            if (!tempfile.exists()) {
                tempfile.createNewFile();
            }
            // try-with-resources closes the stream even when save throws; the exception then
            // reaches the outer catch and is logged.
            try (FileOutputStream outStream = new FileOutputStream(tempfile)) {
                resource.save(outStream, options);
            }
        } catch (Exception exception) {
            ExceptionHandler.process(exception);
        }
    }

    /**
     * Returns true only when the default license file's CRC differs from the CRC of the remote
     * license string (customerName, an underscore, then licenseKey). Development mode always gives
     * false, with or without P2 debugging. A missing remote service, a null default CRC or any
     * exception also give false.
     */
    @Override
    public boolean needUpdate(String userName, String password, String adminUrl) {
        if (CommonsPlugin.isDevMode() && !CommonsPlugin.isDebugP2()) {
            return false;
        }
        IRemoteService remoteService = GlobalServiceRegister.getDefault().getService(IRemoteService.class);
        if (remoteService == null) {
            return false;
        }
        if (!CommonsPlugin.isDevMode()) {
            try {
                String crc1 = Utils.getFileCRCCode(Utils.getDefaultObjectFile());
                JSONObject object = remoteService.getLicenseKey(userName, password, adminUrl, null);
                String resultString = (String) object.get("customerName") + "_" + (String) object.get("licenseKey");
                ByteArrayInputStream is = new ByteArrayInputStream(resultString.getBytes());
                String crc2 = Utils.getCRCCode(is);
                if (crc1 != null && !crc1.equals(crc2)) {
                    return true;
                }
            } catch (Exception e) {
                ExceptionHandler.process(e);
                return false;
            }
        }
        return false;
    }

    /**
     * In RCP mode the work runs in a forked, non-cancelable progress dialog. If no active shell
     * exists, a new Shell is created to parent it and disposed after. Errors inside the runnable
     * are only logged.
     */
    @Override
    public void downLoadAndInstallUpdates(final String userName, final String password, final String adminUrl) throws Exception {
        // In RCP mode, the dialog runnable calls the monitor overload. Outside RCP, that overload
        // runs directly on the calling thread with a monitor that reports nothing.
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
                    monitor.beginTask(I18nMessages.getString("CoreTisService_InstallingPatches"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
                    try {
                        // The monitor overload returns silently on its own failures, so this catch
                        // only sees exceptions thrown before or around its internal try block.
                        downLoadAndInstallUpdates(monitor, userName, password, adminUrl);
                    } catch (Exception e) {
                        ExceptionHandler.process(e);
                    }
                }
            };
            try {
                dialog.run(true, false, runnable);
            } catch (InvocationTargetException | InterruptedException e) {
                ExceptionHandler.process(e);
            } finally {
                if (newShell) {
                    shell.dispose();
                }
            }
        } else {
            NullProgressMonitor monitor = new NullProgressMonitor();
            downLoadAndInstallUpdates(monitor, userName, password, adminUrl);
        }
    }

    /**
     * Updates only when the default license differs from the remote one. Example: default CRC A
     * and remote CRC B differ, so the remote string is stored and the configuration updated; equal
     * CRCs or a null default CRC return without change. Any exception ends the method without
     * rethrowing.
     */
    @Override
    public void downLoadAndInstallUpdates(IProgressMonitor monitor, String userName, String password, String adminUrl)
            throws Exception {
        monitor.setTaskName(I18nMessages.getString("CoreTisService_CheckingLicense")); //$NON-NLS-1$
        IRemoteService remoteService = GlobalServiceRegister.getDefault().getService(IRemoteService.class);
        try {
            String crc1 = Utils.getFileCRCCode(Utils.getDefaultObjectFile());
            JSONObject object = remoteService.getLicenseKey(userName, password, adminUrl, null);
            String resultString = (String) object.get("customerName") + "_" + (String) object.get("licenseKey");
            ByteArrayInputStream is = new ByteArrayInputStream(resultString.getBytes());
            String crc2 = Utils.getCRCCode(is);
            if (crc1 == null || crc1.equals(crc2)) { // current default license is the same as the remote one
                return;
            }
            Utils.storeLicenseAndUpdateConfig(resultString);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Expiry is only checked when the in-use license file exists; a missing file counts as not
     * expired.
     */
    @Override
    public boolean isLicenseExpired() {
        File objectFile = Utils.getObjectFile();
        if (objectFile.exists()) {
            TalendConfiguratorManager manager = ConfiguratorHelper.getManager();
            return manager.isExpired();
        }
        return false;
    }

    /**
     * True only when the in-use license and the remote license both have a
     * products/default.product.type value and the two are equal. No remote service, a missing
     * value or any exception gives false.
     */
    @Override
    public boolean isTheSameType(String userName, String password, String adminUrl) {
        IRemoteService remoteService = GlobalServiceRegister.getDefault().getService(IRemoteService.class);
        if (remoteService == null) {// Don't check if type is the same
            return false;
        }
        try {
            TalendObject talendObject = new TalendObject(Utils.getObjectFile());
            String oldType = talendObject.getString("products/default.product.type");
            JSONObject object = remoteService.getLicenseKey(userName, password, adminUrl, null);
            String resultString = (String) object.get("customerName") + "_" + (String) object.get("licenseKey");
            talendObject = new TalendObject(resultString);
            String newType = talendObject.getString("products/default.product.type");
            if (oldType != null && newType != null && oldType.equals(newType)) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    private void storeLicenseFile(File licenseFile, String licenseContent) throws Exception {
        Utils.storeLicenseFile(licenseFile, licenseContent);
    }

    @Override
    public File getLicenseFile() {
        return Utils.getObjectFile();
    }

    /**
     * The folder is the configuration location in shared studio mode and the install location
     * otherwise; the file object is returned whether or not the file exists.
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
        EclipseCommandLine.updateOrCreateExitDataPropertyWithCommand("-talend.licence.path", "", true);
    }

    @Override
    public String generateSignerSessionId() {
        return SignerSessionUtil.generateSessionId();
    }

    /**
     * The product type is read from the default license, not the one in use, and the configurator
     * returns that type's bundle set using this bundle's context.
     */
    private Set<BundleInfo> getBundleListFromLicense() throws IOException {
        final BundleContext manipulatingContext = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
        final KeyConstants.ProjectType productType = ConfiguratorHelper
                .getProductTypeFromLicense(new TalendObject(Utils.getDefaultObjectFile()));
        final Set<BundleInfo> licenseBundles = ConfiguratorHelper.getInstance().getBundleListFromLicence(manipulatingContext,
                productType, false);
        return licenseBundles;
    }

    /**
     * Each file is loaded into its own Properties object, so a temp file without osgi.bundles
     * gives an empty value.
     */
    @Override
    public void updateConfiguratorBundles(final File configFile, final File tempConfigFile) throws IOException {
        final String OSGI_BUNDLES_KEY = "osgi.bundles";

        Properties config = new Properties();

        // read config.ini
        final String osgiBundles;
        try (InputStream in = new FileInputStream(configFile)) {
            config.load(in);
            osgiBundles = config.getProperty(OSGI_BUNDLES_KEY, "");
        }

        final String osgiBundlesBak;
        config = new Properties();
        try (InputStream in = new FileInputStream(tempConfigFile)) {
            config.load(in);
            osgiBundlesBak = config.getProperty(OSGI_BUNDLES_KEY, "");
        }

        // The bundle list is rebuilt only when configuration.ini has a non-blank osgi.bundles
        // value that differs textually from the temp copy's. Identical text or a blank value
        // leaves configFile untouched.
        if (StringUtils.isNotBlank(osgiBundles) && !osgiBundles.equals(osgiBundlesBak)) {
            Set<BundleInfo> bundlesInfo = getBundleListFromLicense();
            updateConfiguratorBundles(configFile, tempConfigFile, bundlesInfo);
        }
    }

    /**
     * Rebuilds osgi.bundles in configFile from both files' entries. Entries found in configFile
     * replace those from the temp file. Default bundles stay, license bundles are dropped only
     * when their version equals the license version, and other bundles are dropped only if they
     * match the name pattern and not the exempt prefix. All other properties of configFile are
     * kept.
     */
    @Override
    public void updateConfiguratorBundles(final File configFile, final File tempConfigFile, Set<BundleInfo> licenseBundles)
            throws IOException {

        Map<String, String> licenseBundlesMap = new HashMap<String, String>(); // bundle
                                                                              // and
                                                                              // its
                                                                              // version
                                                                              // from
                                                                              // License
        for (BundleInfo info : licenseBundles) {
            // Null entries are skipped; for duplicate symbolic names, the version seen last in the
            // set's iteration wins.
            if (info != null) {
                licenseBundlesMap.put(info.getSymbolicName(), info.getVersion());
            }
        }

        Map<String, String> allBundlesMap = new HashMap<String, String>(); // bundle
                                                                           // and
                                                                           // its
                                                                           // info
        Map<String, String> current = new HashMap<String, String>(); // bundle
                                                                     // and
                                                                     // its
                                                                     // version
        current.putAll(getBundleInfos(tempConfigFile, allBundlesMap));
        // The temp file is read first so configFile overrides it. getBundleInfos starts a fresh
        // version map per file, so the second call replaces the entry text for every name it
        // contains. Example: temp has a at 1.0 and config has a at 0.9; the 0.9 entry is kept.
        current.putAll(getBundleInfos(configFile, allBundlesMap));

        final Iterator<Map.Entry<String, String>> iterator = current.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<String, String> entry = iterator.next();
            final String pluginName = entry.getKey();

            if (defaultBundles.contains(pluginName)) {
                continue;
            }

            // Example: the license lists b at 3.1. A current b at 3.1 is removed from
            // osgi.bundles, while a current b at 3.0 stays.
            if (licenseBundlesMap.containsKey(pluginName)) {
                String licenseBundleVersion = licenseBundlesMap.get(pluginName);
                String currentBundleVersion = entry.getValue();
                if (currentBundleVersion != null && currentBundleVersion.equals(licenseBundleVersion)) {
                    iterator.remove();
                }
                continue;
            }

            // Bundles outside the license are dropped only when they match the name pattern and
            // not the exempt prefix; names matching neither pattern stay.
            if (!talendBundleNotInLicensePattern.matcher(pluginName).find()) {
                if (talendBundleNamePattern.matcher(pluginName).find()) {
                    iterator.remove();
                }
            }
            // else: other bundle should be remain untouched.
        }

        // Entries are joined in HashMap key order, so the rewritten osgi.bundles does not keep the
        // files' original order. Each value is the full original entry text, including any
        // reference prefix and @ suffix.
        final StringBuilder builder = new StringBuilder();
        for (String key : current.keySet()) {
            builder.append(allBundlesMap.get(key)).append(",");
        }

        final String bundlesStr = StringUtils.removeEnd(builder.toString(), ",");

        // configFile is loaded again so its other properties survive. Properties.store then
        // rewrites the whole file with its own header and timestamp lines and with
        // properties-syntax escaping.
        final Properties properties = new Properties();
        try (InputStream fis = new FileInputStream(configFile)) {
            properties.load(fis);
        }
        properties.setProperty("osgi.bundles", bundlesStr);
        try (final OutputStream fos = new FileOutputStream(configFile);) {
            properties.store(fos, "#Configuration File"); //$NON-NLS-1$
            fos.flush();
        }
    }

    /**
     * Parses one file's osgi.bundles into a map from clean plugin name to version and records each
     * kept entry's full text in allBundlesInfo, which the caller shares across files. Entries
     * without an extractable version are skipped; a blank or missing value gives an empty map.
     */
    private Map<String, String> getBundleInfos(File configFile, Map<String, String> allBundlesInfo) throws IOException {
        Properties confProperty = new Properties();
        try (InputStream in = new FileInputStream(configFile)) {
            confProperty.load(in);
        }
        String bundles = confProperty.getProperty("osgi.bundles");
        Map<String, String> currentBundleInfo = new HashMap<String, String>();
        if (StringUtils.isBlank(bundles)) {
            return currentBundleInfo;
        }
        String open = "reference:file:";
        String close = "@";
        for (String bundleInfo : StringUtils.split(bundles, ",")) {
            String bundleName;
            // Example: reference:file:plugins/x_1.0.jar@4:start yields plugins/x_1.0.jar, while
            // x@start, which has no reference prefix, yields x.
            if (bundleInfo.contains(open)) {
                bundleName = StringUtils.substringBetween(bundleInfo, open, close);
            } else {
                bundleName = StringUtils.substringBefore(bundleInfo, close);
            }
            String pluginName = ConfiguratorHelper.getCleanPluginName(bundleName);
            String version = SimpleConfiguratorUtils.extractVersionFromLocation(bundleName);
            if (version != null) {
                boolean update = true;
                // When the same name appears twice in one file, the higher version wins and equal
                // versions keep the first entry. A version that cannot be converted is logged, and
                // the later entry then replaces the earlier one.
                if (allBundlesInfo.containsKey(pluginName) && currentBundleInfo.containsKey(pluginName)) {
                    try {
                        Version curVer = PathUtils.convert2Version(currentBundleInfo.get(pluginName));
                        Version newVer = PathUtils.convert2Version(version);
                        if (curVer.compareTo(newVer) >= 0) {
                            update = false;
                        }
                    } catch (Exception e) {
                        ExceptionHandler.process(e);
                    }
                }
                if (update) {
                    allBundlesInfo.put(pluginName, bundleInfo);
                    currentBundleInfo.put(pluginName, version);
                }
            }

        }
        return currentBundleInfo;
    }

    @Override
    public Map<String, String> getExtraBundleInfo4Patch(File featureIndexFile) throws IOException {
        final BundleContext manipulatingContext = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
        return ConfiguratorHelper.getInstance().getExtraBundleInfo4Patch(featureIndexFile, manipulatingContext);
    }

    @Override
    public Map<String, String> getDropBundleInfo() throws IOException {
        return ConfiguratorHelper.getInstance().getDropBundleInfo();
    }

    @Override
    public Set<String> getComponentBlackList() {
        // JUnit runs, TUJ runs and development mode get an empty set, so no component is
        // blacklisted there.
        if (!CommonsPlugin.isJUnitTest() && !CommonsPlugin.isTUJTest() && !Platform.inDevelopmentMode()) {
            return ConfiguratorHelper.getManager().getCompBlackList();
        }
        return Collections.emptySet();
    }

    /**
     * Verifies the imported item's resource digest with the flag_properties option set;
     * verification errors are logged only in debug mode. If the resource then carries the invalid
     * flag, it is digested again with the same options.
     */
    @Override
    public void afterImport(Property property) throws PersistenceException {
        if (property == null || property.eResource() == null) {
            return;
        }
        Map<String, Object> options = EmfResourcesFactoryReader.INSTANCE.getSaveOptions(property.eResource());
        options.put("flag_properties", true);
        try {
            DigestHandlerRegistry.INSTANCE.verify(ItemResourceHelper.getDigester(), property.eResource(), options);
        } catch (Exception e) {
            if (CommonsPlugin.isDebugMode()) {
                ExceptionHandler.process(e);
            }
        }
        if (EmfResourceUtil.hasInvalidFlag(property.eResource())) {
            ItemResourceHelper.digest(property.eResource(), options);
        }
    }

    /**
     * Returns null when the property has no resource. Otherwise it adds the optional resource base
     * path, passes the considerGP flag to the digest registry and returns its result unchanged.
     */
    @Override
    public Integer getSignatureVerifyResult(Property property, IPath resourcePath, boolean considerGP) throws Exception {
        if (property == null || property.eResource() == null) {
            return null;
        }
        final Map<String, Object> options = EmfResourcesFactoryReader.INSTANCE.getSaveOptions(property.eResource());
        options.put("flag_properties", true);
        if (resourcePath != null) {
            options.put("res_digest_base_path", resourcePath);
        }
        return DigestHandlerRegistry.INSTANCE.getVerifyResult(ItemResourceHelper.getDigester(),
                property.eResource(), options, considerGP);
    }

    @Override
    public String getLicenseCustomer() {
        return ImportValidator.getCustomer();
    }

    @Override
    public boolean isInValidGP() {
        return ImportValidator.validGP();
    }

    @Override
    public boolean hasNewPatchInPatchesFolder() {
        // A failure while checking the patches folder is logged and reported as no new patch.
        try {
            return PatchesFolderDetector.getInstance().hasFileToBeChecked();
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
        return false;
    }

    /**
     * True when the in-use license file is the default one (compared by path, not content) and the
     * branding property equals the default license's product type. Any throwable is logged, and
     * the method still returns true.
     */
    @Override
    public boolean isDefaultLicenseAndProjectType() {
        try {
            final File curUsingLicense = Utils.getObjectFile();
            final File defaultLicense = Utils.getDefaultObjectFile();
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
            patchesFolderDetector.refreshCheckedFiles();
        } catch (Throwable e) {
            ExceptionHandler.process(e);
        }
    }

    /**
     * Synchronized so concurrent calls on this instance run one at a time. Only the lite studio
     * acts: it fetches update settings for the project with the logged-in user's credentials and
     * applies them. Any failure, including an interrupt noticed after the fetch, first resets to
     * default update sites and then rethrows.
     */
    @Override
    public synchronized void syncProjectUpdateSettingsFromServer(IProgressMonitor monitor, Project proj) throws Exception {
        if (PluginChecker.isStudioLite()) { // only applicable for studio-lite
            IClient client = ClientFactory.getInstance().getClient();
            if (client instanceof IClient) {
                try {
                    RepositoryContext repoCtx = ProxyRepositoryFactory.getInstance().getRepositoryContext();

                    IStudioUpdateConfig updateConfig = client.getStudioUpdates(repoCtx.getUser().getLogin(),
                            repoCtx.getClearPassword(), proj.getEmfProject(), null);
                    // stop if the thread got interrupted meanwhile
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException();
                    }
                    IStudioLiteP2Service.get().setupTmcUpdate(monitor, updateConfig);
                } catch (Exception e) {
                    // reset to default update sites
                    IStudioLiteP2Service.get().setupTmcUpdate(monitor, null);
                    throw e;
                }
            }
        }
    }

    @Override
    public String getStandardNodeLabel() {
        return StandardJobNode.STANDARD_NODE_LABEL;
    }

    @Override
    public void storeLicenseAndUpdateConfig(String licenseString) throws IOException {
        Utils.storeLicenseAndUpdateConfig(licenseString);
    }

    @Override
    public String getLicenseProductName(String licenseString) throws Exception {
        TalendObject talendObject = new TalendObject(licenseString);
        new TalendConfiguratorManager(talendObject);
        return talendObject.getString("products/productName");
    }

    @Override
    public String getLicenseProductEdition(String licenseString) throws Exception {
        TalendObject talendObject = new TalendObject(licenseString);
        new TalendConfiguratorManager(talendObject);
        return talendObject.getString("products/productEdition");
    }

    @Override
    public boolean isLicenseExpired(String licenseString) throws Exception {
        TalendObject talendObject = new TalendObject(licenseString);
        TalendConfiguratorManager manager = new TalendConfiguratorManager(talendObject);
        return manager.isExpired();
    }

    @Override
    public boolean isLicenseVersionCorrect(String licenseString) throws Exception {
        TalendObject talendObject = new TalendObject(licenseString);
        TalendConfiguratorManager manager = new TalendConfiguratorManager(talendObject);
        return manager.isVersionCorrect();
    }

    /**
     * True when the server type lookup for the connection's admin URL and credentials returns any
     * non-null value.
     */
    @Override
    public boolean hasValidToken(ConnectionBean conn) throws Exception {
        ClientFactory client = ClientFactory.getInstance();
        String adminUrl = LoginHelper.getAdminURL(conn);
        String user = conn.getUser();
        String pass = conn.getPassword();
        Object serverType = client.getServerType(adminUrl, user, pass);
        if (serverType != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns 1 for a token whose company equals the current license's company and whose date is
     * in the future, -2 when the company differs, -3 when the date has passed, and -1 for a blank,
     * unparseable or otherwise unmatched token.
     */
    @Override
    public int checkMigrationToken(String value) {
        if (StringUtils.isNotBlank(value)) {
            Map<String, Date> migrationTokenTime = MigrationTokenUtil.getMigrationTokenTime(value);
            if (migrationTokenTime == null) {
                return -1; // invalid value
            } else {
                String companyNameInToken = null;
                Date dateInToken = null;
                // If the map holds several entries, the last one in its iteration order is used.
                for (String key : migrationTokenTime.keySet()) {
                    companyNameInToken = key;
                    dateInToken = migrationTokenTime.get(key);
                }
                TalendConfiguratorManager manager = null;
                try {
                    TalendObject talendObject = Utils.getTalendObject();
                    if (talendObject != null) {
                        manager = new TalendConfiguratorManager(talendObject);
                    }
                } catch (Throwable e) {
                    ExceptionHandler.process(e);
                }
                String companyNameInLicense = null;
                Date currentDate = new Date();
                if (manager != null) {
                    companyNameInLicense = manager.getCompanyName();
                }
                // Example: a token for company C dated tomorrow, with license company C, gives 1.
                // Company D gives -2 whatever the date. Company C dated yesterday gives -3. An
                // unreadable license leaves the license company null, so any non-empty token
                // company gives -2.
                if (companyNameInToken != null && !companyNameInToken.isEmpty()
                        && companyNameInToken.equals(companyNameInLicense) && dateInToken != null
                        && dateInToken.after(currentDate)) {
                    return 1;
                } else if (companyNameInToken != null && !companyNameInToken.isEmpty()
                        && !companyNameInToken.equals(companyNameInLicense)) {
                    return -2; // not match with the company Name
                } else if (dateInToken != null && dateInToken.before(currentDate)) {
                    return -3; // Expired
                } else {
                    return -1; // invalid value
                }
            }
        }
        return -1; // invalid value
    }
}
