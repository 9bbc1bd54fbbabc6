/*
 * Keeps a start and last-run time record in two properties files, eclipse.inf inside the oldest
 * installed directory of one of two bundles and .productdata in that bundle's data area, and
 * publishes the start time as the system property product.date.id. run is the entry point:
 * getFiles picks the bundle through findInfFile and findOldestBundle, load reads both files, the
 * branches compare and rewrite keys s and c with save, and the final checks reject a clock that
 * moved backward beyond a tolerance. A record is accepted only when both files hold the same s and
 * c values, or on a first or restoring run.
 */
package org.talend.core.tis.data;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.osgi.framework.Bundle;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.utils.TalendPropertiesUtil;
import org.talend.login.AbstractLoginTask;

public class ProductDateLoginTask extends AbstractLoginTask implements IRunnableWithProgress {

    /**
     * Returns a new Date on each call for a fixed, hard-coded calendar instant; it does not depend
     * on the current time.
     */
    public Date getOrder() {
        GregorianCalendar gc = new GregorianCalendar(2018, 1, 16, 12, 0, 0);
        return gc.getTime();
    }

    @Override
    public boolean isCommandlineTask() {
        return true;
    }

    /**
     * Returns the data file first and eclipse.inf second; when eclipse.inf exists but is not
     * writable the list holds only the data file, and when neither bundle has an eclipse.inf it is
     * empty, so run stops in both cases because it needs two entries.
     */
    private List<File> getFiles() throws IOException{
        List<File> list = new ArrayList<File>();
        File infFile = null;
        Bundle bundle = null;
        // the first candidate bundle having an eclipse.inf wins
        for (String symbolicName : new String[] { "org.talend.librariesmanager",
            "org.talend.rcp" }) {
            infFile = findInfFile(symbolicName);
            if (infFile != null) {
                bundle = Platform.getBundle(symbolicName);
                break;
            }
        }
        // bundle is only assigned after findInfFile succeeded for that name, so past this check
        // infFile is non-null too.
        if (bundle == null) {
            return Collections.emptyList();
        }

        // .productdata lives in the OSGi persistent data area of the chosen bundle, a second copy
        // of the record kept apart from the install directory.
        File dataFile = bundle.getDataFile(".productdata");
        list.add(dataFile);
        if (infFile != null && infFile.canWrite()) {
            list.add(infFile);
        }
        return list;
    }

    // find the first eclipse.inf from the oldest bundle.
    private File findInfFile(String symbolicName) throws IOException {
        // Returns null when the bundle isn't installed, no matching plugins entry exists, the
        // oldest entry is a jar rather than a directory, or that directory has no
        // META-INF/eclipse.inf.
        Bundle bundle = Platform.getBundle(symbolicName);
        if(bundle == null) {
            return null;
        }
        File oldestBundleFile = findOldestBundle(bundle);
        if (oldestBundleFile == null) {
            return null;
        }
        if (!oldestBundleFile.isDirectory()) {
            return null;
        }
        File infFile = new File(oldestBundleFile, "META-INF/eclipse.inf"); //$NON-NLS-1$
        if (!infFile.exists()) {
            return null;
        }
        return infFile;
    }

    /**
     * Every exception, including I/O failures while reading or writing the two files, is caught at
     * the end and only reported in debug mode, so this task never fails the login; product.date.id
     * simply stays unset.
     */
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        try {
            if (StringUtils.isBlank(TalendPropertiesUtil.getProductApp())) {
                return; // only when a product application is set
            }
            List<File> files = getFiles();
            if (files == null || files.isEmpty() || files.size() < 2) {
                return; // missing some dependencies
            }
            // The same reading is written as c to both files and used in the checks below, so one
            // run never compares two different clock readings.
            long currentDatetime = ProductDateHelper.getCurrentTime();

            String currentDataStr = String.valueOf(currentDatetime);

            // wrong blocks publishing product.date.id; it is set on any mismatch between the two
            // files, a missing c in eclipse.inf, an unparsable number, or a backward clock.
            boolean wrong = false;

            File dataFile = files.get(0);
            Properties osgiProp = load(dataFile);

            File infFile = files.get(1);
            Properties infProp = load(infFile);

            // Both stay null on every mismatch path, which also skips the clock checks below.
            String recordStart = null;
            String recordLast = null;

            String keyStart = "s";
            String keyCurrent = "c";
            // Case selection by key presence: eclipse.inf with s and c is the reference record,
            // eclipse.inf without s means a first run, and s without c in eclipse.inf is rejected.
            if (infProp.containsKey(keyStart)) {
                String sValue1 = infProp.getProperty(keyStart);
                if (infProp.containsKey(keyCurrent)) {
                    String cValue1 = infProp.getProperty(keyCurrent);
                    if (osgiProp.containsKey(keyStart)) {
                        if (osgiProp.containsKey(keyCurrent)) {
                            // check equals
                            String sValue2 = osgiProp.getProperty(keyStart);
                            String cValue2 = osgiProp.getProperty(keyCurrent);
                            // On a match only c moves forward in both files, and recordLast keeps
                            // the previous c so the checks compare against the last recorded run.
                            // Example: s=100, c=200, now=300 leaves c=300 in both files and checks
                            // with start 100, last 200.
                            if (sValue1.equals(sValue2) && cValue1.equals(cValue2)) {
                                // equals
                                infProp.put(keyCurrent, currentDataStr);
                                save(infProp, infFile);

                                osgiProp.put(keyCurrent, currentDataStr);
                                save(osgiProp, dataFile);
                                recordStart = sValue1;
                                recordLast = cValue1;
                            } else {
                                wrong = true;
                            }
                        } else {
                            wrong = true;
                        }

                    } else {
                        // .productdata's missing, but eclipse.inf is fine.
                        infProp.put(keyCurrent, currentDataStr);
                        save(infProp, infFile);

                        // The data file is rebuilt from eclipse.inf's s with the new c, so a
                        // deleted .productdata is restored rather than rejected, while a
                        // .productdata that has s but no c is rejected.
                        osgiProp.put(keyStart, sValue1);
                        osgiProp.put(keyCurrent, currentDataStr);
                        save(osgiProp, dataFile);
                        recordStart = sValue1;
                        recordLast = cValue1;
                    }
                } else {
                    // busted
                    wrong = true;
                }
            } else {
                // first record: start and current are both now
                infProp.put(keyStart, currentDataStr);
                infProp.put(keyCurrent, currentDataStr);
                save(infProp, infFile);

                osgiProp.put(keyStart, currentDataStr);
                osgiProp.put(keyCurrent, currentDataStr);
                save(osgiProp, dataFile);

                // On a first run start and last both equal now, so each check below reduces to
                // timeDiff < 0.
                recordStart = currentDataStr;
                recordLast = currentDataStr;
            }

            if (recordStart != null && recordLast != null) {
                try {
                    long start = Long.parseLong(recordStart);
                    long last = Long.parseLong(recordLast);

                    long timeDiff = ProductDateHelper.getTimeDiff();
                    // Each check lets the clock lag by up to timeDiff in the units of
                    // getCurrentTime. Example: last=1000, now=900, timeDiff=50 gives
                    // 900-1000+50=-50, so the record is rejected; with timeDiff=150 it gives 50
                    // and passes.
                    if (currentDatetime - last + timeDiff < 0) {
                        wrong = true;
                    }
                    if (currentDatetime - start + timeDiff < 0) {
                        wrong = true;
                    }
                    // A negative result means the stored c is earlier than the stored s beyond the
                    // tolerance, so the recorded values contradict each other.
                    if (last - start + timeDiff < 0) {
                        wrong = true;
                    }
                } catch (NumberFormatException e) {
                    wrong = true;
                }
            }
            if (!wrong) {
                // The published id is the stored s value, which stays the same across runs once
                // written, not the current time.
                if (StringUtils.isNotBlank(recordStart)) {
                    System.setProperty("product.date.id", recordStart);
                }
            }
        } catch (Exception e) {
            if (CommonsPlugin.isDebugMode()) {
                ExceptionHandler.process(e);
            }
        }
    }

    /**
     * A missing file yields empty Properties rather than an error, which run treats as a first run
     * when eclipse.inf has no s key.
     */
    private Properties load(File file) throws IOException {
        Properties prop = new Properties();
        FileInputStream fis = null;
        try {
            // open the bundle's state file
            if (file.exists()) {
                fis = new FileInputStream(file);
                // load the properties
                prop.load(fis);
            }
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    // ignore close failures
                }
            }
        }
        return prop;
    }

    /**
     * Writes nothing, without error, when the parent directory doesn't exist; otherwise replaces
     * the whole file with the properties plus the timestamp comment line that Properties.store
     * adds.
     */
    private void save(Properties prop, File file) throws IOException {
        if (file.getParentFile().exists()) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                // save the properties
                prop.store(fos, null);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        // ignore close failures
                    }
                }
            }
        }
    }

    /**
     * Scans the install location's plugins folder for entries named as the symbolic name plus '_'
     * that are jar files or directories, and returns the first in File's natural order, which
     * compares path names as strings, so name_1.0.0 comes before name_2.0.0. Returns null when
     * nothing matches or the folder cannot be listed.
     */
    private File findOldestBundle(Bundle bundle) throws IOException {
        String bundleName = bundle.getSymbolicName();
        final String bundlePrefix = bundleName + "_"; //$NON-NLS-1$
        URL pluginsURL = Platform.getInstallLocation().getDataArea("plugins"); //$NON-NLS-1$
        File pluginsFolder = new File(pluginsURL.getPath());

        File[] all = pluginsFolder.listFiles(new FileFilter() {

            @Override
            public boolean accept(File f) {
                if (f.getName().startsWith(bundlePrefix)) {
                    if ((f.isFile() && f.getName().endsWith(".jar")) || f.isDirectory()) { //$NON-NLS-1$
                        return true;
                    }
                }
                return false;
            }
        });

        if (all != null && all.length > 0) {
            List<File> sortedBundles = new ArrayList<File>(Arrays.asList(all));
            // order from oldest to youngest
            Collections.sort(sortedBundles);
            File file = sortedBundles.get(0);
            return file;
        }

        return null;
    }

}
