/*
 * Copies the example DEMO project into a temporary directory, runs the studio's repository command
 * on it, and checks the registered content provider and property tester. The provider's tree goes
 * from the root to job designs, then to a Standard folder, then to the jobs, and getParent must
 * walk back up the same path. A second run with --headerFooter adds the header/footer folder and
 * changes what the tester reports.
 */
package org.talend.core.tis.viewer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.core.tis.viewer.content.job.OverridedJobDesignsContentProvider;
import org.talend.repository.model.RepositoryNode;
import org.talend.standin.Repository;
import org.talend.standin.Studio;

/** The repository view's tree and node tests, as the studio gives them from the registered content and tester. */
class RepositoryViewTest {

    @TempDir
    Path dir;

    @Test
    void jobDesignsShowTheJobsInAStandardFolderWhoseParentsAreTheShownNodes() throws Exception {
        File project = dir.resolve("DEMO").toFile();
        // Working on a copy means that the runs cannot change example/DEMO for other tests.
        FileUtils.copyDirectory(new File("example/DEMO"), project);
        Studio.run("repository", project.getPath());
        ProjectRepositoryNode root = Repository.open(project);
        // Takes the first registered provider that gives elements for this root, and that provider
        // must be the job designs one.
        ITreeContentProvider content = Repository.contents().stream().filter(c -> c.getElements(root).length > 0)
                .findFirst().orElseThrow();
        assertTrue(content instanceof OverridedJobDesignsContentProvider);
        Object jobDesigns = root.getRootRepositoryNode(ERepositoryObjectType.PROCESS);
        assertArrayEquals(new Object[] { jobDesigns }, content.getElements(root));
        assertTrue(content.hasChildren(jobDesigns));
        Object[] standard = content.getChildren(jobDesigns);
        assertEquals("[Standard]", Arrays.toString(standard));
        // Job nodes print as their name and version, such as "load_customers 0.3".
        Object job = Arrays.stream(content.getChildren(standard[0])).filter(j -> j.toString().equals("load_customers 0.3"))
                .findFirst().orElseThrow();
        // assertSame requires the parents to be the very node objects shown in the tree, not equal
        // copies.
        assertSame(standard[0], content.getParent(job));
        assertSame(jobDesigns, content.getParent(standard[0]));
        assertSame(root, content.getParent(jobDesigns));

        // started without --headerFooter: no header/footer folder, and the tester says the header/footer is off
        assertNull(root.getRootRepositoryNode(ERepositoryObjectType.METADATA_HEADER_FOOTER));
        assertFalse(Repository.test(job).contains("isHeaderFooterActived"));
        // The project is run again with the flag and reopened, so the new root reflects it.
        Studio.run("repository", project.getPath(), "--headerFooter");
        RepositoryNode headerFooter = Repository.open(project).getRootRepositoryNode(ERepositoryObjectType.METADATA_HEADER_FOOTER);
        // The header/footer folder passes both tests, while the job now passes only
        // isHeaderFooterActived.
        assertEquals("[isHeaderFooter, isHeaderFooterActived]", Repository.test(headerFooter).toString());
        assertEquals("[isHeaderFooterActived]", Repository.test(job).toString());
    }
}
