/*
 * Computes grace-period end dates from stored start times. getProductGPTime reads epoch
 * milliseconds from a system property, running a login task when the property is blank.
 * getProjectGPTime reads an encrypted start time from the current project's preferences and seeds
 * it on first use. Both turn failures into null and pass the start through getEndDate, which adds
 * gpMonths in UTC.
 */
package org.talend.core.tis.data;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.general.Project;
import org.talend.core.runtime.projectsetting.ProjectPreferenceManager;
import org.talend.repository.ProjectManager;
import org.talend.utils.migration.MigrationTokenUtil;
import org.talend.utils.security.CryptoMigrationUtil;
import org.talend.utils.security.StudioEncryption;

public class ProductDateHelper {

    static final String keyStart = "s"; //$NON-NLS-1$

    static final String keyCurrent = "c"; //$NON-NLS-1$

    /**
     * With the value 0, getEndDate returns the same instant it was given.
     */
    static final int gpMonths = 0;

    static final String prodDateId = "product.date.id"; //$NON-NLS-1$

    static final String projDateId = "repository.project.id"; //$NON-NLS-1$

    static final String migrationTokenKey = "force_import_unsupported_job"; //$NON-NLS-1$

    static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * 24 × 60 × 60 × 1000 = 86400000.
     */
    static long getTimeDiff() {
        // one day in milliseconds
        return 86400000L;
    }

    static Map<String, Date> getMigrationTokenTime() {
        String value = System.getProperty(migrationTokenKey);
        // Parsing of the property value, including null when the property is unset, is left to
        // MigrationTokenUtil.
        return MigrationTokenUtil.getMigrationTokenTime(value);
    }

    static Date getProductGPTime() {
        Date gpTime = null;
        try {
            String dateId = System.getProperty(prodDateId);
            if (StringUtils.isBlank(dateId)) {
                // login and get the date id
                ProductDateLoginTask loginTask = new ProductDateLoginTask();
                // The property is read again after the task runs; if it is still blank, gpTime
                // stays null and null is returned.
                loginTask.run(null);
                dateId = System.getProperty(prodDateId);
            }
            if (StringUtils.isNoneBlank(dateId)) {
                // The value must be whole epoch milliseconds. A non-numeric value throws, is
                // caught below, and gives null.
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
        Date gpTime = null;
        try {
            Project currentProject = ProjectManager.getInstance().getCurrentProject();
            if (currentProject == null) {
                return null;
            }
            ProjectPreferenceManager projectPrefManager = new ProjectPreferenceManager("org.talend.repository", //$NON-NLS-1$
                    false);
            String repoProjectId = projectPrefManager.getValue(projDateId);
            if (StringUtils.isBlank(repoProjectId)) {
                // first time, store the product date (or the current time) as gp start time
                String defaultId = System.getProperty(prodDateId, String.valueOf(System.currentTimeMillis()));
                projectPrefManager.setValue(projDateId,
                        StudioEncryption.getStudioEncryption(StudioEncryption.EncryptionKeyName.MIGRATION_TOKEN)
                                .encrypt(defaultId));
                // Saving, reloading and re-reading makes the value decrypted below the one
                // actually persisted.
                projectPrefManager.save();
                projectPrefManager.reload();
                repoProjectId = projectPrefManager.getValue(projDateId);
            }
            if (StringUtils.isNoneBlank(repoProjectId)) {
                String decrypt = null;
                // Values carrying the encryption marker are decrypted with the studio cipher; any
                // other value goes through CryptoMigrationUtil instead.
                if (StudioEncryption.hasEncryptionSymbol(repoProjectId)) {
                    decrypt = StudioEncryption.getStudioEncryption(StudioEncryption.EncryptionKeyName.MIGRATION_TOKEN)
                            .decrypt(repoProjectId);
                } else {
                    decrypt = CryptoMigrationUtil.decrypt(repoProjectId);
                }
                if (decrypt != null) {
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
            // Both conversions use UTC, which has no offset changes, so the round trip keeps the
            // instant unchanged apart from the added months.
            LocalDateTime dt = convert(gpTime);
            LocalDateTime newDt = dt.plusMonths(gpMonths);
            return convert(newDt);
        }
        return null;
    }

    static LocalDateTime convert(Date date) {
        return date.toInstant().atZone(ZoneId.of("UTC")).toLocalDateTime();
    }

    static Date convert(LocalDateTime dt) {
        return Date.from(dt.atZone(ZoneId.of("UTC")).toInstant());
    }
}
