package org.talend.core.tis.service;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.osgi.storage.Storage;
import org.osgi.framework.Bundle;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.utils.VersionUtils;
import org.talend.core.pendo.PendoTrackDataUtil;
import org.talend.core.pendo.TrackEvent;
import org.talend.core.service.ICoreTisRuntimeService;
import org.talend.core.service.ITemplateCheckService;

public class TemplateCheckService implements ITemplateCheckService {

    /**
     * Keyed by bundle symbolic name; values are template paths relative to the bundle root. The
     * static map is shared by all instances; addTemplate writes to it under its lock, and the
     * background validation thread iterates over a copy taken under the same lock.
     */
    private static final Map<String, Set<String>> TEMPLATE_MAP = new HashMap<>();

    /**
     * Digests of mismatched templates that this instance has already reported. It is an instance
     * field, so a new TemplateCheckService instance reports the same digest again.
     */
    private Set<String> modifiedDigest = new HashSet<>();

    static {
        // Seeds the registry with the fixed templates to check for each bundle. addTemplate adds
        // to these sets instead of replacing them.
        Set<String> set = Stream.of("jet_stub/footer.javajet", "jet_stub/header.javajet").collect(Collectors.toSet());
        TEMPLATE_MAP.put("org.talend.designer.codegen", set);
        set = Stream.of("resources/spark_footer.javajet", "resources/utils/spark_tracker.javajet").collect(Collectors.toSet());
        TEMPLATE_MAP.put("org.talend.designer.components.sparkprovider", set);
        set = Stream.of("components/tRunJob/tRunJob_begin.javajet", "components/tRunJob/tRunJob_main.javajet")
                .collect(Collectors.toSet());
        TEMPLATE_MAP.put("org.talend.designer.components.localprovider", set);
        set = Stream.of("resources/standalone_microservice_app.javajet", "resources/standalone_microservice_app_security.javajet")
                .collect(Collectors.toSet());
        TEMPLATE_MAP.put("org.talend.esb.standalone.microservice", set);

        set = Stream.of("resources/footer_route.javajet", "resources/header_route.javajet").collect(Collectors.toSet());
        TEMPLATE_MAP.put("org.talend.camel.designer.codegen", set);
        set = Stream.of("additional/header_additional_talendesb_rest.javajet").collect(Collectors.toSet());
        TEMPLATE_MAP.put("org.talend.designer.esb.components.rs.provider", set);
        set = Stream.of("additional/header_additional_talendesb_wsprovider.javajet",
                "components/tESBProviderRequestLoop/tESBProviderRequestLoop_begin.javajet",
                "components/tESBProviderRequestLoop/tESBProviderRequestLoop_end.javajet").collect(Collectors.toSet());
        TEMPLATE_MAP.put("org.talend.designer.esb.components.ws.provider", set);
    }

    /**
     * Creates the bundle's set on first use. Adding a path that is already registered changes
     * nothing because the value is a set.
     */
    public void addTemplate(String bundle, String templatePath) {
        synchronized (TEMPLATE_MAP) {
            Set<String> templatePaths = TEMPLATE_MAP.get(bundle);
            if (templatePaths == null) {
                templatePaths = new HashSet<>();
                TEMPLATE_MAP.put(bundle, templatePaths);
            }
            templatePaths.add(templatePath);
        }
        ExceptionHandler.logDebug(
                "addTemplate, size of TEMPLATE_MAP: " + TEMPLATE_MAP.size() + " for bundle: " + bundle + ", templatePath: "
                        + templatePath);
    }

    /**
     * Returns true without hashing when the bundle is not registered or the path is not in its
     * set. Once the pair is registered, any failure gives false: an uninstalled bundle
     * (Platform.getBundle gives null), a missing entry, an unreadable saved digest or an error
     * while reporting.
     */
    public boolean validate(String bundle, String templatePath) {
        Set<String> templatePaths = TEMPLATE_MAP.get(bundle);
        ExceptionHandler.logDebug(
                "validate, size of TEMPLATE_MAP: " + TEMPLATE_MAP.size() + " for bundle: " + bundle + ", templatePath: "
                        + templatePath);
        if (templatePaths == null) {
            ExceptionHandler.logDebug("validate, skip validation for bundle: " + bundle + ", templatePath: " + templatePath);
            return true;
        }
        if (!templatePaths.contains(templatePath)) {
            ExceptionHandler.logDebug("validate, skip validation for bundle: " + bundle + ", templatePath: " + templatePath);
            return true;
        }
        try {
            URL resUrl = Platform.getBundle(bundle).getEntry(templatePath);
            String calculatedDigest = getCalculatedDigest(resUrl, bundle, templatePath);
            String saveData = getSavedHash(bundle, templatePath);
            // The calculated digest is never null, so a missing saved digest (null) counts as a
            // mismatch.
            boolean ret = StringUtils.equals(calculatedDigest, saveData);
            ExceptionHandler.logDebug(
                    "validate, result: " + ret + ", calculated hash: " + calculatedDigest + " for bundle: " + bundle + ", templatePath: " + templatePath);
            // Called before returning so that a mismatch is reported. An exception thrown while
            // reporting is caught below and turns the result into false.
            afterValidated(ret, calculatedDigest, bundle, templatePath);
            return ret;
        } catch (Exception e) {
            ExceptionHandler.log("validate, can not load bundle resource or calculate digest for bundle: " + bundle + ", templatePath: " + templatePath);
            ExceptionHandler.process(e);
            return false;
        }
    }

    /**
     * Builds the lookup key as "<bundle>/<templatePath>". A secure-storage error is logged and
     * handled like a missing value, so the bundle's own digest file is tried next.
     */
    private String getSavedHash(String bundle, String templatePath) {
        String key = bundle + "/" + templatePath;
        ISecurePreferences securePreferences = SecurePreferencesFactory.getDefault();
        String nodeName = "org.eclipse.equinox.p2.repository/template.digest";
        ISecurePreferences prefNode = securePreferences.node(nodeName);
        String data = null;
        try {
            data = prefNode.get(key, null);
            ExceptionHandler.logDebug("getSavedHash, get hash for " + key);
        } catch (StorageException | Storage.StorageException e) {
            ExceptionHandler.logDebug("getSavedHash, secure store error for " + key);
            ExceptionHandler.process(e);
        }
        // no digest in the secure store, read the one shipped in the bundle
        if (StringUtils.isEmpty(data)) {
            // Only the file name of the template path is used. For example,
            // "components/tRunJob/tRunJob_begin.javajet" looks up
            // "integrity/tRunJob_begin.javajet.s". Only the first line of that entry is taken as
            // the digest.
            File f = new File(templatePath);
            URL resUrl = Platform.getBundle(bundle).getEntry("integrity/" + f.getName() + ".s");
            // If the bundle or the digest entry is missing, a NullPointerException is thrown here.
            // It is not an IOException, so it leaves this method and reaches the caller's catch.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(resUrl.openStream()))) {
                data = br.readLine();
            } catch (IOException e) {
                ExceptionHandler.log("getSavedHash, can not read digest from bundle for " + key);
                ExceptionHandler.process(e);
            }
        }
        return data;
    }

    /**
     * Returns early, in this order: on success, when the same digest was already reported, when
     * there is no tracking service, or when tracking cannot send. Otherwise it sends a
     * TEMPLATE_INTEGRITY_CHECK event carrying the bundle, path, digest and Studio version.
     */
    public void afterValidated(boolean validatedResult, String digestData, String bundle, String templatePath)
            throws Exception {
        if (validatedResult) {
            ExceptionHandler.logDebug(
                    "afterValidated, validated successfully for bundle: " + bundle + ", templatePath: " + templatePath);
            return;
        }
        if (modifiedDigest.contains(digestData)) {
            ExceptionHandler
                    .logDebug(
                            "afterValidated, already sent pendo event for bundle: " + bundle + ", templatePath: " + templatePath);
            return;
        }
        ICoreTisRuntimeService pendoService = ICoreTisRuntimeService.get();
        if (pendoService == null) {
            ExceptionHandler.log("afterValidated, pendo service is null!");
            return;
        }
        if (!pendoService.isPendoTrackAvailable()) {
            ExceptionHandler.log("afterValidated, pendo track is not available!");
            return;
        }

        TemplateValidationPendoProperties prop = new TemplateValidationPendoProperties();
        prop.setBundle(bundle);
        prop.setTemplatePath(templatePath);
        prop.setDigest(digestData);
        prop.setVersion(getStudioVersion());
        pendoService.sendPendoTrackData(TrackEvent.TEMPLATE_INTEGRITY_CHECK, prop);
        // The digest is recorded only after the send returns. If the send throws, the next
        // validation of the same content tries to report it again.
        modifiedDigest.add(digestData);
        ExceptionHandler.logDebug(
                "afterValidated, sendPendoTrackData successfully for bundle: " + bundle + ", templatePath: " + templatePath);
    }

    /**
     * Prefers the latest installed patch version whenever it is not blank, and otherwise uses the
     * plain display version.
     */
    public static String getStudioVersion() {
        String studioVersion = VersionUtils.getDisplayVersion();
        String patchInstalledVersion = PendoTrackDataUtil.getLatestPatchInstalledVersion();
        if (StringUtils.isNotBlank(patchInstalledVersion)) {
            studioVersion = patchInstalledVersion;
        }
        return studioVersion;
    }

    /**
     * Reads the whole template into memory and hashes it. A null URL, which means a missing bundle
     * entry, gives a NullPointerException here.
     */
    private String getCalculatedDigest(URL templateUrl, String bundle, String templatePath) throws Exception {

        byte[] data;
        try (InputStream stream = templateUrl.openStream()) {
            data = stream.readAllBytes();
        }
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] digestData = digest.digest(data);
        return bytesToHex(digestData);
    }

    /**
     * Writes each byte as two lowercase hex digits, so 32 SHA-256 bytes give 64 characters. For
     * example, byte 10 becomes "a", padded to "0a", and byte -1 is masked with 0xff to 255, giving
     * "ff". The masking stops negative bytes from printing as sign-extended "ffffffff".
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder hexString = new StringBuilder(2 * bytes.length);
        for (byte b : bytes) {
            String hex = Integer.toHexString(0xff & b);
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * Returns at once; all the work happens on a new thread named "validating templates". The
     * thread copies each bundle's path set while holding the TEMPLATE_MAP lock, then validates the
     * copy without the lock, so addTemplate can run during validation. Templates added after the
     * copy is taken are not checked in this run.
     */
    public void validateAddedTemplates() {
        Thread t = new Thread(() -> {
            Map<String, Set<String>> templateMap = new HashMap<>();
            synchronized (TEMPLATE_MAP) {
                TEMPLATE_MAP.forEach((bundle, templatePaths) -> templateMap.put(bundle, new HashSet<>(templatePaths)));
            }
            ExceptionHandler.logDebug("validateAddedTemplates, size of TEMPLATE_MAP: " + TEMPLATE_MAP.size());
            for (Map.Entry<String, Set<String>> entry : templateMap.entrySet()) {
                Bundle osgiBundle = Platform.getBundle(entry.getKey());
                // Bundles that are not installed are skipped quietly at debug level. validate
                // would instead report false for them.
                if (osgiBundle == null) {
                    ExceptionHandler.logDebug("validateAddedTemplates, skip validation, can not load bundle: " + entry.getKey());
                    continue;
                }
                for (String templatePath : entry.getValue()) {
                    URL templateUrl = osgiBundle.getEntry(templatePath);
                    // Each template has its own try, so one unreadable entry or failed report is
                    // logged and the loop moves on to the remaining templates.
                    try {
                        String calculatedDigest = getCalculatedDigest(templateUrl, entry.getKey(), templatePath);
                        String saveData = getSavedHash(entry.getKey(), templatePath);
                        boolean result = StringUtils.equals(calculatedDigest, saveData);
                        ExceptionHandler.logDebug("validateAddedTemplates, result: " + result + ", calculated hash: "
                                + calculatedDigest + " for bundle: " + entry.getKey() + ", templatePath: " + templatePath);
                        afterValidated(result, calculatedDigest, entry.getKey(), templatePath);
                    } catch (Exception e) {
                        ExceptionHandler.log(
                                "validateAddedTemplates, can not load bundle resource or calculate digest for bundle: " + entry.getKey()
                                        + ", templatePath: " + templatePath);
                        ExceptionHandler.process(e);
                    }
                }
            }
        }, "validating templates");
        t.start();
    }
}
