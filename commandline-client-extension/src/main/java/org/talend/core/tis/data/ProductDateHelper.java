/*
 * Works out when a three-month grace period ends, for the installed product and for the current
 * project, and decodes a migration token passed as a system property. The product start comes from
 * a system property holding epoch milliseconds, the project start from encrypted project
 * preferences; when either is missing a task runs once and the value is read again. Both starts go
 * through getEndDate, and any failure yields null, or an empty map for the token, instead of an
 * exception.
 */
package org.talend.core.tis.data;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.osgi.framework.Version;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.utils.VersionUtils;
import org.talend.core.model.general.Project;
import org.talend.core.runtime.projectsetting.ProjectPreferenceManager;
import org.talend.repository.ProjectManager;
import org.talend.repository.model.migration.RepositoryProjectDateMigrationTask;
import org.talend.utils.security.CryptoHelper;
import org.talend.utils.string.MD5;

public class ProductDateHelper {

    static final String keyStart = "s";

    static final String keyCurrent = "c";

    static final int gpMonths = 3;

    static final String prodDateId = "product.date.id";

    static final String projDateId = "repository.project.id";

    static final String migrationTokenKey = "force_import_unsupported_job";

    private static CryptoHelper cHelper; // lazy mode

    static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    static long getTimeDiff() {
        return 24 * 60 * 60 * 1000; // 24 hours
    }

    static CryptoHelper getCrypto() {
        if (cHelper == null) {
            String talendVersion = VersionUtils.getTalendVersion();
            Version v = new Version(talendVersion);
            // The key uses only the major and minor parts of the Talend version, so for 7.3.1 the
            // middle part is 7.3 and every 7.3.x build derives the same key.
            cHelper = new CryptoHelper(ProductDateHelper.class.getName() + '-' + v.getMajor() + '.' + v.getMinor()
                    + '-' + MD5.getMD5(ProductDateHelper.class.getName().getBytes()));
        }
        return cHelper;
    }

    static Map<String, Date> getMigrationTokenTime() {
        String value = System.getProperty(migrationTokenKey);
        if (value != null && !value.isEmpty()) {
            try {
                String dec = getCrypto().decrypt(value);
                if (dec == null || dec.isEmpty()) {
                    return Collections.emptyMap();
                }
                // The decrypted text must be exactly name_millis: "job_1000" maps job to 1000 ms
                // after the epoch, while a name containing an underscore splits into more than two
                // parts and gives an empty map, as do decryption errors and non-numeric times.
                String[] split = dec.split("_");
                if (split.length != 2) {
                    return Collections.emptyMap();
                }
                String name = split[0];
                long time = Long.parseLong(split[1]);
                Map<String, Date> map = new HashMap<>();
                map.put(name, new Date(time));
                return map;
            } catch (Throwable e) {
                return Collections.emptyMap();
            }
        }
        return Collections.emptyMap();
    }

    static Date getProductGPTime() {
        Date gpTime = null; // lts/currnet for product
        try {
            String dateId = System.getProperty(prodDateId);
            if (StringUtils.isBlank(dateId)) {
                ProductDateLoginTask loginTask = new ProductDateLoginTask();
                loginTask.run(null);
                dateId = System.getProperty(prodDateId);
            }
            if (StringUtils.isNoneBlank(dateId)) {
                // A non-numeric value throws here and is caught below, so the method returns null;
                // the error is only reported in debug mode.
                long s = Long.parseLong(dateId);
                gpTime = new Date(s);
            }
        } catch (Throwable e) {
            if (CommonsPlugin.isDebugMode()) {
                ExceptionHandler.process(e);
            }
        }
        return getEndDate(gpTime);
    }

    static Date getProjectGPTime() {
        Date gpTime = null; // lts/currnet for project
        try {
            Project currentProject = ProjectManager.getInstance().getCurrentProject();
            if (currentProject != null) {
                ProjectPreferenceManager projectPrefManager = new ProjectPreferenceManager("org.talend.repository",
                        false);
                String repoProjectId = projectPrefManager.getValue(projDateId);
                // If the preference is missing, the migration task runs on the project and the
                // preferences are reloaded so the second read sees any value the task stored.
                if (StringUtils.isBlank(repoProjectId)) {
                    RepositoryProjectDateMigrationTask task = new RepositoryProjectDateMigrationTask();
                    task.execute(currentProject);
                    projectPrefManager.reload();
                    repoProjectId = projectPrefManager.getValue(projDateId);
                }
                if (StringUtils.isNoneBlank(repoProjectId)) {
                    // Unlike the product time, this value is decrypted with the default
                    // CryptoHelper, not the versioned one from getCrypto.
                    String decrypt = CryptoHelper.getDefault().decrypt(repoProjectId);
                    gpTime = new Date(Long.parseLong(decrypt));
                }
            }
        } catch (Throwable e) {
            if (CommonsPlugin.isDebugMode()) {
                ExceptionHandler.process(e);
            }
        }
        return getEndDate(gpTime);
    }

    static Date getEndDate(Date gpTime) {
        if (gpTime != null) {
            LocalDateTime dt = convert(gpTime);
            // plusMonths clamps to the last valid day, so a start on the 31st that lands three
            // months later in a 30-day month ends on the 30th.
            LocalDateTime newDt = dt.plusMonths(gpMonths);
            return convert(newDt);
        }
        return null;
    }

    static LocalDateTime convert(Date date) {
        // Both conversions use UTC, so the round trip through LocalDateTime does not depend on the
        // JVM's default time zone.
        return date.toInstant().atZone(ZoneId.of("UTC")).toLocalDateTime();
    }

    static Date convert(LocalDateTime dt) {
        return Date.from(dt.atZone(ZoneId.of("UTC")).toInstant());
    }

}
