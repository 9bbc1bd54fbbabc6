/*
 * Decides whether a grace-period token is currently valid. validGP takes the first name and date
 * from the signature settings and, unless signature checks are skipped, requires the name to match
 * the customer read from the license object file. It then rejects dates already past. ignoreSign,
 * isJunitWorking and existed decide the skip from the launch arguments, the platform mode and
 * whether the file exists.
 */
package org.talend.core.tis.data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.configurator.common.utils.Utils;

public class ImportValidator {

    public static boolean validGP() {
        try {
            Map<String, Date> tpTime = SignatureSettings.getGPTime();
            if (tpTime == null || tpTime.isEmpty()) {
                ExceptionHandler.logDebug("validGP, tpTime is null or empty"); //$NON-NLS-1$
                return false;
            }

            // Only the first key is used, so when the map holds several entries its iteration
            // order decides which one.
            String name = tpTime.keySet().iterator().next();
            if (!ignoreSign()) {
                String customer = getCustomer();
                if (customer == null || !customer.equals(name)) {
                    return false;
                }
            }
            Date time = tpTime.get(name);
            // A null date passes, so an entry without an end time never expires here.
            if (time != null && time.getTime() < System.currentTimeMillis()) { // expired
                ExceptionHandler.logDebug("validGP, expired"); //$NON-NLS-1$
                return false;
            }
            ExceptionHandler.logDebug("validGP, true, time: " + time); //$NON-NLS-1$
            return true;
        } catch (Throwable e) {
            // safe for all
            ExceptionHandler.logDebug("validGP, exception: " + e.getMessage()); //$NON-NLS-1$
            return false;
        }
    }

    public static boolean ignoreSign() {
        if (!isJunitWorking()) {
            // Outside test runs, checks are skipped only when the object file is absent and the
            // platform is in development or headless mode. Because && binds tighter than ||, an
            // existing file always returns false.
            if (existed() || !Platform.inDevelopmentMode() && !CommonsPlugin.isHeadless()) {
                return false;
            }
        }
        return true;
    }

    public static boolean isJunitWorking() {
        final String[] cmds = Platform.getCommandLineArgs();
        String application = null;
        // The loop stops one short of the end so cmds[i + 1] stays in range. A trailing
        // -application with no value is ignored, and when the flag repeats the last pair wins.
        for (int i = 0; i < cmds.length - 1; i++) {
            if (cmds[i].equalsIgnoreCase("-application")) { //$NON-NLS-1$
                application = cmds[i + 1];
            }
        }
        if (application != null) {
            if (application.equals("org.eclipse.swtbot.eclipse.junit.headless.swtbottestapplication") //$NON-NLS-1$
                    || application.equals("org.eclipse.pde.junit.runtime.uitestapplication")) { //$NON-NLS-1$ 
                return true;
            }
        }
        return false;
    }

    public static boolean existed() {
        File objectFile = Utils.getObjectFile();
        if (objectFile != null && objectFile.exists()) {
            return true;
        }
        return false;
    }

    public static String getCustomer() {
        BufferedReader reader = null;
        try {
            File objectFile = Utils.getObjectFile();
            if (objectFile == null || !objectFile.exists()) {
                return null;
            }
            reader = new BufferedReader(new FileReader(objectFile));
            String line = reader.readLine();
            if (line != null) {
                // the customer is the part before the underscore
                String[] split = line.split("_"); //$NON-NLS-1$
                if (split.length == 2) {
                    return split[0];
                }
            }
        } catch (IOException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
        return null;
    }

}
