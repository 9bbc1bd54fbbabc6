/*
 * Drives the studio's compare view and repository selection dialog through Studio.run, then checks
 * what they show. Before a run starts, onWindow sets up a repeating SWT timer that looks through
 * the open shells for the one whose data has the expected type. Once the readiness predicate
 * holds, the timer runs the checks and closes the shell. The checks write their findings into
 * lists that the lambdas capture, and the assertions read those lists on the test thread after the
 * run returns. titles walks the change model and branches walks the drawn figure tree, so the two
 * can be compared as flat lists of row titles.
 */
package org.talend.core.tis.showchanges.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.commons.ui.swt.geftree.figure.TreeBranch;
import org.talend.commons.utils.workbench.preferences.GlobalConstant;
import org.talend.core.tis.DialogDriver;
import org.talend.core.tis.showchanges.model.CompareDiffChangesRoot;
import org.talend.core.tis.showchanges.model.RootOfChangedJobTest;
import org.talend.core.tis.showchanges.model.changes.ComponentsChanges;
import org.talend.core.tis.showchanges.model.changes.IChanges;
import org.talend.core.tis.showchanges.model.figure.ChangeDetailFigure;
import org.talend.core.tis.showchanges.ui.body.CompareBodyUI;
import org.talend.core.tis.showchanges.ui.dialog.LocalRepositorySelectionDialog;
import org.talend.core.tis.showchanges.ui.provider.JobChangesTreeLabelProvider;
import org.talend.core.tis.showchanges.ui.view.CompareResultView;
import org.talend.repository.model.RepositoryNode;
import org.talend.standin.Studio;

/** The compare view and the repository selection dialog, as the studio opens them on the example project. */
class CompareResultViewTest {

    /**
     * Gets a fresh directory for each test, which RootOfChangedJobTest.compare uses to build the
     * expected change model.
     */
    @TempDir
    Path dir;

    /**
     * Points each test at the example DEMO project.
     */
    @BeforeEach
    void project() {
        System.setProperty("standin.project", "example/DEMO");
    }

    /**
     * Cleared so that later tests in the same JVM do not start on the project.
     */
    @AfterEach
    void noProject() {
        System.clearProperty("standin.project");
    }

    /** Runs the action on the first new window whose data is of the type, once the condition holds, then closes it. */
    private static <T> void onWindow(Class<T> type, Predicate<T> ready, Consumer<T> action) {
        // onWindow must be called before Studio.run, because the timer queued here has to fire
        // while that run is handling events on this display.
        Display display = Display.getDefault();
        // After 20 seconds the action runs on the first matching shell even if ready never held,
        // so the assertions report the failure instead of the test hanging.
        long deadline = System.currentTimeMillis() + 20000;
        // Polls every 100 ms on the UI thread, and each run queues the same Runnable again until a
        // shell has been handled or the deadline has passed.
        display.timerExec(100, new Runnable() {

            @Override
            public void run() {
                for (Shell shell : display.getShells()) {
                    // A shell matches only if its data is an instance of type, and only the first
                    // match in getShells order is handled.
                    if (type.isInstance(shell.getData()) && (ready.test(type.cast(shell.getData()))
                            || System.currentTimeMillis() > deadline)) {
                        // The finally block closes the shell even when an assertion inside the
                        // action throws, so the studio run can still end.
                        try {
                            action.accept(type.cast(shell.getData()));
                        } finally {
                            // The action may already have closed the shell itself, for example by
                            // pressing OK, so close is called only on a live shell.
                            if (!shell.isDisposed()) {
                                shell.close();
                            }
                        }
                        // Returning without queuing the timer again ends polling after one handled
                        // window.
                        return;
                    }
                }
                // If nothing matched, polling continues until the deadline and then stops without
                // running the action.
                if (System.currentTimeMillis() <= deadline) {
                    display.timerExec(100, this);
                }
            }
        });
    }

    /**
     * Flattens the change model depth first into the expected rows. Each child gives its name plus
     * "(status)" when the status is non-null, followed by its own subtree. After the children
     * comes a row such as "1 difference" or "3 differences", and a node with zero details adds no
     * such row.
     */
    private static void titles(IChanges change, List<String> titles) {
        for (IChanges child : change.getChildrenChanges()) {
            titles.add(child.getName() + (child.getStatus() == null ? "" : "(" + child.getStatus() + ")"));
            titles(child, titles);
        }
        int details = change.getChangeDetails().size();
        if (details > 0) {
            titles.add(details + (details > 1 ? " differences" : " difference"));
        }
    }

    /**
     * Collects the non-empty Label texts in pre-order, so a parent comes before its children,
     * which matches the order in which titles lists them.
     */
    private static void labels(IFigure figure, List<String> texts) {
        if (figure instanceof Label && !((Label) figure).getText().isEmpty()) {
            texts.add(((Label) figure).getText());
        }
        for (Object child : figure.getChildren()) {
            labels((IFigure) child, texts);
        }
    }

    /**
     * Reads the first figure of each child branch as its title row. A ChangeDetailFigure gives
     * only its first label, which matches the "N differences" row. Any other title joins all its
     * labels with no separator, which matches the name-plus-status string built by titles.
     */
    private static void branches(TreeBranch branch, List<String> titles) {
        for (Object child : branch.getContentsPane().getChildren()) {
            IFigure title = (IFigure) ((TreeBranch) child).getChildren().get(0);
            List<String> texts = new ArrayList<>();
            labels(title, texts);
            titles.add(title instanceof ChangeDetailFigure ? texts.get(0) : String.join("", texts));
            branches((TreeBranch) child, titles);
        }
    }

    @Test
    void theViewDrawsEveryChangeOfTheJobsTwoVersionsAsATree() throws Exception {
        // Builds the expected rows from the model that compares versions 0.1 and 0.3.
        List<String> expected = new ArrayList<>();
        titles(RootOfChangedJobTest.compare(dir, "0.1", "0.3", null, null), expected);
        List<String> drawn = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        List<String> header = new ArrayList<>();
        // Waits until the canvas has at least one branch, then reads the drawn rows, every label
        // text and the header labels.
        onWindow(CompareResultView.class, view -> !((TreeBranch) view.getCompareBodyUI().getFigureCanvas().getContents())
                .getContentsPane().getChildren().isEmpty(), view -> {
                    TreeBranch root = (TreeBranch) view.getCompareBodyUI().getFigureCanvas().getContents();
                    branches(root, drawn);
                    labels(root, texts);
                    DialogDriver.find(view.getHeader(), org.eclipse.swt.widgets.Label.class)
                            .forEach(label -> header.add(label.getText()));
                });
        // The versions are passed as 0.3 then 0.1, and the header asserted below still reads from
        // 0.1 to 0.3.
        Studio.run("compare", "load_customers", "0.3", "0.1");
        assertEquals(List.of("Changes of load_customers from version 0.1 to version 0.3"), header);
        assertEquals(expected, drawn);
        assertEquals("load_customers", texts.get(0));
        // indexOfSubList must be above 0 because index 0 holds the job name. The detail rows must
        // appear together in this exact order: the count, the column labels, and then NB_ROWS with
        // 100 and 1000.
        assertTrue(Collections.indexOfSubList(texts, List.of("1 difference", "Property", "load_customers_0.1",
                "load_customers_0.3", "NB_ROWS", "100", "1000")) > 0, texts.toString());
    }

    @Test
    void theScreenshotHoldsTheWholeTreeAndTheFlagIsClearedEvenWhenNoneCanBeTaken() throws Exception {
        CompareDiffChangesRoot root = RootOfChangedJobTest.compare(dir, "0.1", "0.3", null, null);
        List<ImageDescriptor> screenshots = new ArrayList<>();
        // Replaces setScreenshot so that every screenshot handed over is recorded rather than
        // stored.
        CompareDiffChangesRoot shown = new CompareDiffChangesRoot(root.getNewVersion(), root.getOldVersion()) {

            @Override
            public void setScreenshot(ImageDescriptor screenshot) {
                screenshots.add(screenshot);
            }
        };
        List<Boolean> flags = new ArrayList<>();
        List<Dimension> sizes = new ArrayList<>();
        onWindow(CompareResultView.class, view -> !((TreeBranch) view.getCompareBodyUI().getFigureCanvas().getContents())
                .getContentsPane().getChildren().isEmpty(), view -> {
                    CompareBodyUI body = view.getCompareBodyUI();
                    Rectangle bounds = body.getFigureCanvas().getBounds();
                    try {
                        // saveOutlinePicture is private, so the test calls it through reflection.
                        Method save = CompareBodyUI.class.getDeclaredMethod("saveOutlinePicture", CompareDiffChangesRoot.class);
                        save.setAccessible(true);
                        // With a canvas width of 0 no picture can be taken, but
                        // generatingScreenShoot must still read false afterwards.
                        body.getFigureCanvas().setSize(0, bounds.height);
                        save.invoke(body, shown);
                        flags.add(GlobalConstant.generatingScreenShoot);
                        // With the bounds restored, the second call must produce the single
                        // screenshot that the size check below expects.
                        body.getFigureCanvas().setBounds(bounds);
                        save.invoke(body, shown);
                        flags.add(GlobalConstant.generatingScreenShoot);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                    // getImageData(100) takes the image at 100 percent zoom, so its pixel size can
                    // be compared with the preferred size of the figure contents.
                    ImageData screenshot = screenshots.get(0).getImageData(100);
                    sizes.add(new Dimension(screenshot.width, screenshot.height));
                    sizes.add(body.getFigureCanvas().getContents().getPreferredSize());
                });
        Studio.run("compare", "load_customers", "0.3", "0.1");
        assertEquals(List.of(false, false), flags);
        assertEquals(1, screenshots.size());
        // The screenshot must be as large as the whole tree's preferred size, not just the part
        // visible in the canvas.
        assertEquals(sizes.get(1), sizes.get(0));
    }

    @Test
    void aComponentsRowShowsItsComponentsIcon() throws Exception {
        // The first child of the second top-level change is a ComponentsChanges.
        IChanges component = RootOfChangedJobTest.compare(dir, "0.1", "0.3", null, null).getChildrenChanges().get(1)
                .getChildrenChanges().get(0);
        // assertSame requires the label provider to return the very image object that the change
        // holds, not an equal one.
        assertSame(((ComponentsChanges) component).getImage(), new JobChangesTreeLabelProvider().getImage(component));
    }

    @Test
    void theSelectionDialogFiltersTheJobsAndGivesTheOneChosen() throws Exception {
        List<String> shown = new ArrayList<>();
        List<Boolean> ok = new ArrayList<>();
        // With a ready predicate of always true, the dialog is driven as soon as its shell
        // appears.
        onWindow(LocalRepositorySelectionDialog.class, dialog -> true, dialog -> {
            Text filter = DialogDriver.find(dialog.getShell(), Text.class).get(0);
            Button button = DialogDriver.button(dialog.getShell(), IDialogConstants.OK_ID);
            // "xyz*" must show no rows, and "LOAD_C*" must show load_customers 0.3, so the filter
            // matches without regard to case.
            for (String typed : new String[] { "xyz*", "LOAD_C*" }) {
                filter.setText(typed);
                // Expanding the tree after each filter creates the nested TreeItems, so their
                // texts can be read.
                dialog.getTreeViewer().expandAll();
                for (TreeItem type : dialog.getTreeViewer().getTree().getItems()) {
                    Arrays.stream(type.getItems()).forEach(item -> shown.add(typed + ' ' + item.getText()));
                }
            }
            // Selecting the first root item, which is a type folder, must leave OK disabled, while
            // selecting the load_customers job must enable it.
            RepositoryNode type = (RepositoryNode) dialog.getTreeViewer().getTree().getItem(0).getData();
            dialog.getTreeViewer().setSelection(new StructuredSelection(type));
            ok.add(button.isEnabled());
            dialog.getTreeViewer().setSelection(new StructuredSelection(type.getChildren().stream()
                    .filter(node -> ((RepositoryNode) node).getLabel().equals("load_customers")).findFirst().get()));
            ok.add(button.isEnabled());
            DialogDriver.press(button);
        });
        // The select command prints its choice to standard output, so output is captured and
        // System.out is restored in the finally block even if the run fails.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Studio.run("select", "PROCESS");
        } finally {
            System.setOut(out);
        }
        assertEquals(List.of("LOAD_C* load_customers 0.3"), shown);
        assertEquals(List.of(false, true), ok);
        assertEquals("selected load_customers 0.3", printed.toString().trim());
        // The printed output must not contain "nothing".
        assertFalse(printed.toString().contains("nothing"));
    }
}
