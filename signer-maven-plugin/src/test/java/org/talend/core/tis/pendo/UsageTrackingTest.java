/*
 * Runs the studio's tracking commands on a copy of the example project and checks what the
 * managers of the registered runtime service produce. Before each test, the project is copied, a
 * licence key is stored and an appender that collects every logging event is added to the root
 * logger. Afterwards the appender is removed and every listed system property is cleared. In local
 * debug mode the events are read back from the log. Outside debug mode, the requests reaching a
 * local tracking server and the logged licence refusal are checked instead.
 */
package org.talend.core.tis.pendo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.configurator.common.utils.Utils;
import org.talend.core.pendo.TrackEvent;
import org.talend.core.service.ICoreTisRuntimeService;
import org.talend.standin.Studio;
import org.talend.standin.TrackServer;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/** Usage tracking as the studio runs it: the managers of the registered runtime service, sent by its sender. */
class UsageTrackingTest {

    /**
     * Every system property a test sets must be listed here, or it stays set for later tests.
     */
    private static final List<String> SETTINGS = List.of("talend.track.localDebug", "http.proxyHost", "http.proxyPort",
            "standin.cloud", "standin.adminUrl", "standin.token");

    @TempDir
    Path dir;

    private String demo;

    /**
     * A copy-on-write list, so a stream over it works on a fixed snapshot even while logging goes
     * on from another thread.
     */
    private final List<LoggingEvent> logged = new CopyOnWriteArrayList<>();

    /**
     * Only collects events; it needs no layout and has nothing to release on close.
     */
    private final AppenderSkeleton appender = new AppenderSkeleton() {

        @Override
        protected void append(LoggingEvent event) {
            logged.add(event);
        }

        @Override
        public void close() {
        }

        @Override
        public boolean requiresLayout() {
            return false;
        }
    };

    @BeforeEach
    void project() throws Exception {
        FileUtils.copyDirectory(new File("example/DEMO"), dir.resolve("DEMO").toFile());
        demo = dir.resolve("DEMO").toString();
        // With this stored key, the tests expect licence lookups to be refused with "License
        // invalid".
        Utils.storeLicenseAndUpdateConfig("acme_AAAAkey");
        Logger.getRootLogger().addAppender(appender);
    }

    @AfterEach
    void settings() {
        Logger.getRootLogger().removeAppender(appender);
        SETTINGS.forEach(System::clearProperty);
    }

    /**
     * Returns the rendered message of the last matching event, so a later run's message wins over
     * an earlier one. Events without a rendered message are skipped, and a prefix with no match
     * fails the test.
     */
    private String logged(String prefix) {
        return logged.stream().map(LoggingEvent::getRenderedMessage).filter(m -> m != null && m.startsWith(prefix))
                .reduce((first, last) -> last).orElseThrow(() -> new AssertionError("nothing logged as " + prefix));
    }

    @Test
    void inLocalDebugModeTheManagersEventsAreLogged() throws Exception {
        System.setProperty("talend.track.localDebug", "true");
        Studio.run("track", "ItemVersioning", demo);
        // substring(17) drops the 17 characters of "Repository Items:", leaving only the JSON
        // object.
        JsonNode report = new ObjectMapper().readTree(logged("Repository Items:").substring(17));
        Set<String> names = new TreeSet<>();
        report.fieldNames().forEachRemaining(names::add);
        assertEquals(Set.of("total_latest_items", "total_old_items", "latest_items", "old_items",
                "tRunJob_with_old_version", "Joblet_with_old_version", "cTalendJob_with_old_version"), names);
        // load_customers (3 versions) and run_customers, whose tRunJob_1 is pinned to 0.1 (tRunJob_2: Latest) and whose
        // joblet node to the joblet's 0.1
        assertEquals(2, report.at("/latest_items/PROCESS").asInt());
        assertEquals(2, report.at("/old_items/PROCESS").asInt());
        assertEquals(1, report.at("/latest_items/JOBLET").asInt());
        assertEquals(1, report.get("tRunJob_with_old_version").asInt());
        assertEquals(1, report.get("Joblet_with_old_version").asInt());
        assertEquals(0, report.get("cTalendJob_with_old_version").asInt());

        Studio.run("track", "ProjectLogin", demo);
        // The login event carries no properties, so its message is the prefix followed by an empty
        // object.
        assertEquals("Project Login:{}", logged("Project Login:"));

        // A report built by hand goes straight to the generic manager and is logged in the same
        // form; only the total set here, 7, is checked.
        PendoItemVersioningProperties built = new PendoItemVersioningProperties();
        built.setTotalOldItems(7);
        ICoreTisRuntimeService.get().getPendoGenericManager(TrackEvent.REPOSITORY_ITEMS, built).sendTrackToPendo();
        assertTrue(logged("Repository Items:").contains("\"total_old_items\":7"));
    }

    @Test
    void outsideDebugModeATokenLoginFetchesTheTrackingInformationAndTheSendStopsAtTheLicence() throws Exception {
        // Port 0 lets the server take a free port, which getPort then reads back for the proxy
        // setting.
        try (TrackServer server = new TrackServer(0, "tenant-1")) {
            // the studio's proxy setting leads the cloud's host names to the stand-in server
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
            System.setProperty("standin.cloud", "true");
            System.setProperty("standin.adminUrl", "http://tmc.eu.cloud.talend.com/");
            Studio.run("track", "ItemVersioning", demo);
            // Without a token, no request reaches the server.
            assertTrue(server.getRequests().isEmpty());

            System.setProperty("standin.token", "pat-123");
            // With a token, exactly one GET with a bearer header is made, and the send then ends
            // at the licence check.
            Studio.run("track", "ItemVersioning", demo);
            assertEquals(List.of("GET api.eu.cloud.talend.com/monitoring/pendo/info Authorization: Bearer pat-123"),
                    server.getRequests());
            assertEquals("License invalid", logged("License").toString());
        }
        // the admin URL's protocol and authority, port included
        assertEquals("http://tmc.eu.cloud.talend.com:8080",
                PendoTrackSender.getInstance().getCloudTmcBaseUrl("http://tmc.eu.cloud.talend.com:8080/admin"));
    }

    @Test
    void licenceLookupsReachTheRefusal() {
        // With the stored key, each licence lookup of the runtime service throws
        // IllegalStateException.
        ICoreTisRuntimeService service = ICoreTisRuntimeService.get();
        assertEquals("License invalid", assertThrows(IllegalStateException.class, service::getProductAcronymFromLicense)
                .getMessage());
        assertThrows(IllegalStateException.class, service::getProductTypeFromLicense);
        assertThrows(IllegalStateException.class, service::hasBigDataFeatureInLicense);
        assertThrows(IllegalStateException.class, service::isQTC);
    }
}
