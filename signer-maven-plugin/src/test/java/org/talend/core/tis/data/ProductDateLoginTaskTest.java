/*
 * Before each test, copies the example plug-ins into the workspace and clears the published
 * product date. One test runs logons and checks that the start date is written to eclipse.inf and
 * .productdata and that the last patch is written to the project settings. The other writes both
 * files by hand and calls the login task directly, checking when the product date property is set
 * and when it is left null.
 */
package org.talend.core.tis.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.talend.standin.Studio;

/** The logon: the registered login tasks record the product date and the last patch, then the project is validated. */
class ProductDateLoginTaskTest {

    /**
     * One day in milliseconds, the unit of the s and c times.
     */
    private static final long DAY = 86400000L;

    private File inf;

    private File data;

    @BeforeEach
    void install() throws Exception {
        File plugins = new File(Studio.workspace(), "plugins");
        // Deleting first makes each test start from the example files, since record rewrites
        // eclipse.inf.
        FileUtils.deleteDirectory(plugins);
        FileUtils.copyDirectory(new File("example/studio/plugins"), plugins);
        inf = new File(plugins, "org.talend.librariesmanager_8.0.1.20240101/META-INF/eclipse.inf");
        data = new File(Studio.configuration(), "org.eclipse.osgi/org.talend.librariesmanager/data/.productdata");
        // Removes any .productdata left by an earlier test.
        data.delete();
        // The task publishes its result in this property, so a value left over would hide a
        // refusal.
        System.clearProperty("product.date.id");
    }

    private static Properties read(File file) throws Exception {
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(file.toPath())) {
            properties.load(in);
        }
        return properties;
    }

    @Test
    void logonRecordsTheProductDateAndTheLastPatch() throws Exception {
        FileUtils.copyFile(new File("example/studio/configuration/installed_patches"), new File(Studio.configuration(), "installed_patches"));
        File project = new File("target/login/DEMO");
        FileUtils.deleteDirectory(project);
        FileUtils.copyDirectory(new File("example/DEMO"), project);
        Studio.run("login", project.getPath());
        String start = System.getProperty("product.date.id");
        // The published start matches the s entry of eclipse.inf, and both files then hold the
        // same properties.
        assertEquals(start, read(inf).getProperty("s"));
        assertEquals(read(inf), read(data));
        // R2024-01v1 comes from the example installed_patches file copied above.
        assertEquals("R2024-01v1", read(new File(project, ".settings/org.talend.core.tis.prefs")).getProperty("last.patch"));
        // the next logon keeps the start
        Studio.run("login", project.getPath());
        // The property is not cleared between the two logons, so this checks only that the second
        // logon leaves it unchanged.
        assertEquals(start, System.getProperty("product.date.id"));
    }

    /** Runs the task on eclipse.inf and .productdata holding these start and last-seen times. */
    private String record(long start, long last, long dataStart, long dataLast) throws Exception {
        Files.writeString(inf.toPath(), "s=" + start + "\nc=" + last + "\n");
        Files.writeString(data.toPath(), "s=" + dataStart + "\nc=" + dataLast + "\n");
        System.clearProperty("product.date.id");
        // The task is given null, so this test relies on it not using its argument.
        new ProductDateLoginTask().run(null);
        return System.getProperty("product.date.id");
    }

    @Test
    void refusesAClockTurnedBack() throws Exception {
        long now = System.currentTimeMillis();
        long start = now - 10 * DAY;
        // Both copies agree and last-seen is two days ago, so the start is published unchanged.
        assertEquals(String.valueOf(start), record(start, now - 2 * DAY, start, now - 2 * DAY));
        // last seen more than a day ahead of now; within a day is tolerated
        assertNull(record(start, now + 2 * DAY, start, now + 2 * DAY));
        assertEquals(String.valueOf(start), record(start, now + DAY / 2, start, now + DAY / 2));
        // copies that disagree
        assertNull(record(start, now - 2 * DAY, start + DAY, now - 2 * DAY));
    }
}
