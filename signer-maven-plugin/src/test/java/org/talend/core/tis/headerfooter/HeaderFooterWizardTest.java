/*
 * Gives each test a temporary DEMO project holding only its descriptor. It checks the
 * header/footer wizard in two ways: through a studio wizard run answered by DialogDriver, and by
 * opening the wizard from Repository without blocking and pressing its buttons. It covers creating
 * an item and its place in the repository tree. It also covers refusing a name already taken, and
 * an item that can be finished in only one open wizard at a time.
 */
package org.talend.core.tis.headerfooter;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.core.tis.DialogDriver;
import org.talend.standin.Repository;
import org.talend.standin.Studio;

/** The header/footer wizard, opened by the studio through the registered service on the repository's nodes. */
class HeaderFooterWizardTest {

    @TempDir
    Path dir;

    private File project;

    @BeforeEach
    void project() throws Exception {
        project = dir.resolve("DEMO").toFile();
        // Only the descriptor is copied, so the header_footer folder starts empty.
        FileUtils.copyFileToDirectory(new File("example/DEMO/talend.project"), project);
    }

    /**
     * Items are named name_0.1 with a properties or item extension, for example
     * page_header_0.1.item.
     */
    private File item(String name, String extension) {
        return new File(project, "metadata/header_footer/" + name + "_0.1." + extension);
    }

    /**
     * Not blocking on open makes it return at once, so the test can reach the shell and press
     * buttons itself.
     */
    private static WizardDialog open(IWizard wizard) {
        WizardDialog dialog = new WizardDialog(new Shell(), wizard);
        dialog.setBlockOnOpen(false);
        dialog.open();
        return dialog;
    }

    @Test
    void finishCreatesAnItemThatTheTreeShowsAndItsNameIsRefusedAfterwards() throws Exception {
        // Without the --headerFooter argument the run throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> Studio.run("wizard", "headerfooter", project.getPath()));
        // The text goes into every text field of the wizard before Finish, which is why the code
        // below is page_header too.
        DialogDriver.answer("page_header", IDialogConstants.FINISH_ID);
        Studio.run("wizard", "headerfooter", project.getPath(), "--headerFooter");
        assertTrue(Files.readString(item("page_header", "properties").toPath()).contains("label=\"page_header\""));
        assertTrue(Files.readString(item("page_header", "item").toPath()).contains("code=\"page_header\""));
        // Both the folder node and the item node carry the header/footer flags, indented two
        // spaces per level.
        assertTrue(Repository.tree(project).contains("\n  Header Footer [isHeaderFooter, isHeaderFooterActived]\n"
                + "    page_header 0.1 [isHeaderFooter, isHeaderFooterActived]\n"));

        // A null item name opens the wizard for a new item.
        WizardDialog dialog = open(Repository.headerFooterWizard(project, null));
        Text name = DialogDriver.find(dialog.getShell(), Text.class).get(0);
        name.setText("page_header");
        // The name already taken disables Finish at once, and Next leaves an error message on the
        // current page; going Back and renaming lets Finish create the second item.
        assertFalse(DialogDriver.button(dialog.getShell(), IDialogConstants.FINISH_ID).isEnabled());
        DialogDriver.press(DialogDriver.button(dialog.getShell(), IDialogConstants.NEXT_ID));
        assertNotNull(dialog.getCurrentPage().getErrorMessage());
        DialogDriver.press(DialogDriver.button(dialog.getShell(), IDialogConstants.BACK_ID));
        name.setText("page_footer");
        DialogDriver.press(DialogDriver.button(dialog.getShell(), IDialogConstants.FINISH_ID));
        assertTrue(item("page_footer", "properties").exists());
    }

    @Test
    void editingLocksTheItemWhileTheWizardIsOpenAndSavesIt() throws Exception {
        DialogDriver.answer("page_header", IDialogConstants.FINISH_ID);
        Studio.run("wizard", "headerfooter", project.getPath(), "--headerFooter");
        WizardDialog editing = open(Repository.headerFooterWizard(project, "page_header"));
        // A second wizard on the same item cannot finish while the first one holds it.
        WizardDialog second = open(Repository.headerFooterWizard(project, "page_header"));
        assertFalse(DialogDriver.button(second.getShell(), IDialogConstants.FINISH_ID).isEnabled());
        DialogDriver.press(DialogDriver.button(second.getShell(), IDialogConstants.CANCEL_ID));
        // The second text field holds the code, which the saved item shows below.
        DialogDriver.find(editing.getShell(), Text.class).get(1).setText("changed code");
        DialogDriver.press(DialogDriver.button(editing.getShell(), IDialogConstants.FINISH_ID));
        // Finish closes the dialog, so its shell is gone.
        assertNull(editing.getShell());
        assertTrue(Files.readString(item("page_header", "item").toPath()).contains("code=\"changed code\""));
        // After the first wizard has finished, a new one can finish again, so the item is free
        // once more.
        WizardDialog again = open(Repository.headerFooterWizard(project, "page_header"));
        assertTrue(DialogDriver.button(again.getShell(), IDialogConstants.FINISH_ID).isEnabled());
        again.close();
    }
}
