package org.talend.core.ui.composite.example;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.talend.core.ui.composite.MarkdownEditorComposite;

/**
 * Example: the Markdown editor in a window, on the file named by the first argument (example/notes.md). Closing
 * the window prints the Markdown text.
 */
public class MarkdownEditorExample {

    public static void main(String[] args) throws IOException {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        shell.setText("Markdown editor"); //$NON-NLS-1$
        shell.setLayout(new FillLayout());
        MarkdownEditorComposite editor = new MarkdownEditorComposite(shell, SWT.NONE);
        if (args.length > 0) {
            editor.setText(Files.readString(Path.of(args[0])));
        }
        shell.addListener(SWT.Close, e -> System.out.println(editor.getText()));
        shell.setSize(720, 480);
        shell.open();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        display.dispose();
    }
}
