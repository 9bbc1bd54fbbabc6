package org.talend.core.tis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.talend.standin.Studio;

/** Drives dialogs as a user would, without waiting on a modal one. */
public final class DialogDriver {

    private DialogDriver() {
    }

    /** The studio's Preferences dialog, opened without blocking on the page with this id. */
    public static PreferenceDialog preferences(String pageId) throws Exception {
        PreferenceDialog dialog = Studio.preferences();
        dialog.setSelectedNode(pageId);
        dialog.setBlockOnOpen(false);
        dialog.open();
        return dialog;
    }

    public static Control page(PreferenceDialog dialog) {
        return ((IPreferencePage) dialog.getSelectedPage()).getControl();
    }

    public static <T extends Control> List<T> find(Control control, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(control)) {
            found.add(type.cast(control));
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }

    /** The dialog button with this id (IDialogConstants), or a message dialog's button at this index. */
    public static Button button(Shell shell, int id) {
        return find(shell, Button.class).stream().filter(b -> Integer.valueOf(id).equals(b.getData())).findFirst()
                .orElseThrow();
    }

    /** Types the text into the field: the field editors check it as keys are released. */
    public static void type(Text field, String text) {
        field.setText(text);
        field.notifyListeners(SWT.KeyUp, new Event());
    }

    public static void press(Button button) {
        button.notifyListeners(SWT.Selection, new Event());
    }

    /**
     * Answers the dialogs that open from now on, one button each in turn, after typing the text into their text fields;
     * after 20 seconds it closes what is left open.
     */
    public static void answer(String text, int... buttons) {
        Display display = Display.getDefault();
        long deadline = System.currentTimeMillis() + 20000;
        List<Shell> open = Arrays.asList(display.getShells());
        display.timerExec(50, new Runnable() {

            private int next;

            @Override
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (!open.contains(shell) && shell.isVisible() && shell.getData() instanceof Dialog) {
                        if (System.currentTimeMillis() > deadline) {
                            shell.close();
                            continue;
                        }
                        find(shell, Text.class).forEach(field -> type(field, text));
                        press(button(shell, buttons[next++]));
                        break;
                    }
                }
                if (next < buttons.length && System.currentTimeMillis() <= deadline) {
                    display.timerExec(50, this);
                }
            }
        });
    }
}
