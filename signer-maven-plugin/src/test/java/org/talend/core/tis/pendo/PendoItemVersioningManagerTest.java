/*
 * Builds a small project in a temporary folder and collects the item versioning report once before
 * each test. The project holds one job, whose nodes reference other items at various versions, and
 * two versions of a built-in routine. The project is set as the current project before the report
 * is collected. The tests then check which items count as latest or old, and which reference nodes
 * count as pinned to an old version.
 */
package org.talend.core.tis.pendo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.service.ICoreTisRuntimeService;
import org.talend.repository.ProjectManager;

/** The counting rules of the item versioning report, on a project of a job and a built-in routine. */
class PendoItemVersioningManagerTest {

    /**
     * Opening of every .properties file the helper writes. It holds the XML declaration and the
     * root element with both namespaces; item appends the property, the item element and the
     * closing tag.
     */
    private static final String XMI = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><xmi:XMI xmi:version=\"2.0\""
            + " xmlns:xmi=\"http://www.omg.org/XMI\" xmlns:TalendProperties=\"http://www.talend.org/properties\">";

    @TempDir
    Path dir;

    /**
     * Collected anew before each test, so every test reads a report of the same project.
     */
    private PendoItemVersioningProperties report;

    /** Writes the item version folder/label_version, a job of these nodes or (no nodes) a file. */
    private void item(String path, String... nodes) throws Exception {
        // The file name carries label and version, split at the last underscore. For
        // process/job_0.1 the name is job_0.1, the label is job and the version is 0.1.
        String name = path.substring(path.lastIndexOf('/') + 1);
        String label = name.substring(0, name.lastIndexOf('_'));
        // With no nodes the item is written as a file item and no .item file is made. With nodes
        // it is a process item whose process element points at the .item file of the same name.
        String kind = nodes.length == 0 ? "FileItem" : "ProcessItem";
        Path file = dir.resolve(path + ".properties");
        Files.createDirectories(file.getParent());
        // The id equals the label, so the two DataOperation files are two versions of one item.
        // The "/1" and "/0" fragments link the root's two children to each other by position.
        Files.writeString(file, XMI + "<TalendProperties:Property id=\"" + label + "\" label=\"" + label + "\" version=\""
                + name.substring(label.length() + 1) + "\" item=\"/1\"/><TalendProperties:" + kind + " property=\"/0\">"
                + (nodes.length == 0 ? "" : "<process href=\"" + name + ".item#/\"/>") + "</TalendProperties:" + kind
                + "></xmi:XMI>");
        if (nodes.length > 0) {
            Files.writeString(dir.resolve(path + ".item"), "<talendfile:ProcessType xmi:version=\"2.0\" xmlns:xmi="
                    + "\"http://www.omg.org/XMI\" xmlns:talendfile=\"http://www.talend.org/designer/talendfile\">"
                    + String.join("", nodes) + "</talendfile:ProcessType>");
        }
    }

    /**
     * Parameters come as name, value pairs, so an odd count throws at parameters[i + 1]. For
     * example, node("tJava", "A", "1") gives one node with one elementParameter A=1.
     */
    private static String node(String component, String... parameters) {
        StringBuilder node = new StringBuilder("<node componentName=\"" + component + "\">");
        for (int i = 0; i < parameters.length; i += 2) {
            node.append("<elementParameter name=\"" + parameters[i] + "\" value=\"" + parameters[i + 1] + "\"/>");
        }
        return node.append("</node>").toString();
    }

    @BeforeEach
    void report() throws Exception {
        Files.copy(Path.of("example/DEMO/talend.project"), dir.resolve("talend.project"));
        // The second test expects one node of each kind to count: the first tRunJob, cTalendJob
        // and joblet, each pinned to a version. Latest, an empty version, a deactivated node and a
        // tJava do not count.
        item("process/job_0.1", node("tRunJob", "PROCESS:PROCESS_TYPE_VERSION", "0.1"),
                node("tRunJob", "PROCESS:PROCESS_TYPE_VERSION", "Latest"), node("tRunJob", "PROCESS:PROCESS_TYPE_VERSION", ""),
                node("tRunJob", "ACTIVATE", "false", "PROCESS:PROCESS_TYPE_VERSION", "0.1"),
                node("cTalendJob", "SELECTED_JOB_NAME:PROCESS_TYPE_VERSION", "0.2"),
                node("cTalendJob", "SELECTED_JOB_NAME:PROCESS_TYPE_VERSION", "Latest"),
                node("tJava", "PROCESS_TYPE_VERSION", "0.1"), node("jl", "FAMILY", "Joblets", "PROCESS_TYPE_VERSION", "0.3"),
                node("jl", "FAMILY", "Joblets", "PROCESS_TYPE_VERSION", "Latest"));
        item("code/routines/system/DataOperation_0.1");
        item("code/routines/system/DataOperation_0.2");
        // The report reads the current project, so the project must be set before
        // collectProperties.
        ProjectManager.getInstance().setCurrentProject(ProxyRepositoryFactory.getInstance().readProject(dir.toFile()));
        report = (PendoItemVersioningProperties) ICoreTisRuntimeService.get().getPendoItemVersioningManager()
                .collectProperties();
    }

    @Test
    void builtInItemsCountOnlyAsOldVersionsAndZeroCountsAreDropped() {
        // Each map has only one key: the routine versions count as old, while the job counts as
        // latest.
        assertEquals(Map.of("PROCESS", 1), report.getLatestItems());
        assertEquals(Map.of("ROUTINES", 1), report.getOldItems());
        assertEquals(1, report.getTotalLatestItems());
        assertEquals(1, report.getTotalOldItems());
    }

    @Test
    void onlyActivatedReferencesPinnedToAVersionCount() {
        assertEquals(1, report.gettRunJobWithOldVersion());
        assertEquals(1, report.getcTalendJobWithOldVersion());
        assertEquals(1, report.getJobletWithOldVersion());
    }
}
