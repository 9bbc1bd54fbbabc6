/*
 * Drives a real MarkdownEditorComposite in an open shell and checks its format buttons, heading
 * menu, clear command, button states and preview. Widgets are found by walking the control tree,
 * toolbar items are matched to format commands by position, and a press fires a Selection event
 * after flipping a check item as a click would. Before each test the second segment of the mode
 * switch, the editing mode, is selected; the first shows the preview and disables the buttons.
 * Asynchronous updates are awaited by pumping the event loop for up to five seconds.
 */
package org.talend.core.ui.composite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.talend.core.ui.composite.MarkdownFormatCommand.*;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MarkdownEditorCompositeTest {

    // the toolbar's buttons, in their order
    private static final List<MarkdownFormatCommand> BUTTONS = List.of(BOLD, ITALIC, UNDERLINE, TITLE, QUOTE, UL, OL, LINK,
            INLINE_CODE, CLEAR);

    private final Display display = Display.getDefault();

    private Shell shell;

    private MarkdownEditorComposite editor;

    private List<ToolItem> items;

    @BeforeEach
    void open() {
        shell = new Shell(display);
        shell.setLayout(new FillLayout());
        editor = new MarkdownEditorComposite(shell, SWT.NONE);
        shell.setSize(900, 400);
        shell.open();
        // Separators are dropped so the remaining items line up by index with BUTTONS, which
        // item() relies on.
        items = Arrays.stream(find(editor, ToolBar.class).getItems()).filter(i -> (i.getStyle() & SWT.SEPARATOR) == 0)
                .toList();
        segment(1);
    }

    @AfterEach
    void close() {
        shell.dispose();
    }

    /**
     * Depth-first search in child order; returns the first match, or null when there is none.
     */
    private static <T> T find(Composite composite, Class<T> type) {
        for (Control child : composite.getChildren()) {
            T found = type.isInstance(child) ? type.cast(child)
                    : child instanceof Composite inner ? find(inner, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Dispatches events until the condition holds or five seconds pass; the 20 ms timer wakes
     * sleep() so the condition is checked again when no event arrives. A timeout returns quietly
     * and leaves the failure to the next assertion.
     */
    private void runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> {
                });
                display.sleep();
            }
        }
    }

    private void segment(int index) {
        // The switch's children are its segment buttons in order; setSelection fires no event, so
        // the listener is notified by hand.
        Button segment = (Button) find(editor, SegmentedControl.class).getChildren()[index];
        segment.setSelection(true);
        segment.notifyListeners(SWT.Selection, new Event());
    }

    private ToolItem item(MarkdownFormatCommand command) {
        return items.get(BUTTONS.indexOf(command));
    }

    private void press(MarkdownFormatCommand command) {
        ToolItem item = item(command);
        // A click flips a check item before its Selection event, so the handler sees the state a
        // click would leave.
        if ((item.getStyle() & SWT.CHECK) != 0) {
            item.setSelection(!item.getSelection());
        }
        item.notifyListeners(SWT.Selection, new Event());
    }

    private void heading(String level) {
        // The TITLE item opens a menu of levels; a display filter on SWT.Show catches it, held in
        // a one-element array so the lambda can set it. Once seen, the filter is removed, the menu
        // hidden and the item whose text is the level selected.
        Menu[] menu = new Menu[1];
        Listener shown = e -> menu[0] = e.widget instanceof Menu m ? m : menu[0];
        display.addFilter(SWT.Show, shown);
        item(TITLE).notifyListeners(SWT.Selection, new Event());
        runUntil(() -> menu[0] != null);
        display.removeFilter(SWT.Show, shown);
        menu[0].setVisible(false);
        Arrays.stream(menu[0].getItems()).filter(i -> i.getText().equals(level)).findFirst().get()
                .notifyListeners(SWT.Selection, new Event());
    }

    @Test
    void formatsAreAppliedAndRemovedOnTheCaretLine() {
        Map<MarkdownFormatCommand, String> formatted = new LinkedHashMap<>();
        formatted.put(BOLD, "**word**");
        formatted.put(ITALIC, "*word*");
        formatted.put(UNDERLINE, "<u>word</u>");
        formatted.put(QUOTE, "> word");
        formatted.put(UL, "- word");
        formatted.put(OL, "4. word");
        formatted.put(LINK, "[word](url)");
        formatted.put(INLINE_CODE, "`word`");
        formatted.forEach((command, line) -> {
            editor.setText("3. first\nword");
            // Offset 11 is inside word, as the first line with its line break is 9 characters. OL
            // is expected to number 4 after the previous line's 3, and the second press removes
            // each format.
            editor.setSelectionRange(11, 0);
            press(command);
            assertEquals("3. first\n" + line, editor.getText(), command.name());
            press(command);
            assertEquals("3. first\nword", editor.getText(), command.name());
        });
        editor.setText("see https://example.org now");
        // The 19 characters from offset 4 are the address, so the link gets it as its target too.
        editor.setSelectionRange(4, 19);
        press(LINK);
        assertEquals("see [https://example.org](https://example.org) now", editor.getText());
        // The 42 characters from offset 4 are the whole link, which the press unwraps back to the
        // address.
        editor.setSelectionRange(4, 42);
        press(LINK);
        assertEquals("see https://example.org now", editor.getText());
    }

    @Test
    void headingLevelsReplaceEachOther() {
        editor.setText("Title");
        // Each level replaces the previous heading prefix, and Paragraph removes it.
        heading("H2");
        assertEquals("## Title", editor.getText());
        heading("H1");
        assertEquals("# Title", editor.getText());
        heading("H3");
        assertEquals("### Title", editor.getText());
        heading("Paragraph");
        assertEquals("Title", editor.getText());
    }

    @Test
    void clearFormatLeavesThePlainText() {
        editor.setText("## **T** `c` [l](u) <u>x</u> *i*");
        // With no selection CLEAR works on the caret line.
        press(CLEAR);
        assertEquals("T c l x i", editor.getText());
        editor.setText("> a\n- **b**\n12. c 2*3");
        // With all three lines selected each line's prefix goes, the number 12. included; the lone
        // * in 2*3 has no closing marker and stays.
        editor.setSelectionRange(0, editor.getText().length());
        press(CLEAR);
        assertEquals("a\nb\nc 2*3", editor.getText());
    }

    @Test
    void buttonsAreAllShownAndShowTheFormatsAtTheCaret() {
        int visible = find(editor, ToolBar.class).getClientArea().width;
        // Every item must end within the toolbar's visible width, so none is cut off.
        BUTTONS.forEach(command -> assertTrue(item(command).getBounds().x + item(command).getBounds().width <= visible,
                command.name()));
        editor.setText("> a **b** c *i*");
        // Offset 6 is the b inside **b**; button states follow the caret through events, hence the
        // wait. QUOTE is on because a line format counts anywhere on the line.
        editor.setSelectionRange(6, 0);
        runUntil(() -> item(BOLD).getSelection());
        assertTrue(item(QUOTE).getSelection());
        assertFalse(item(ITALIC).getSelection());
        // Offset 14 is the closing * of *i*; an inline format counts up to its end, so ITALIC
        // turns on and BOLD off.
        editor.setSelectionRange(14, 0);
        runUntil(() -> item(ITALIC).getSelection());
        assertFalse(item(BOLD).getSelection());
    }

    @Test
    void previewShowsTheRenderedTextAndDisablesTheButtons() {
        editor.setText("# Notes\n\nThe **job**.");
        segment(0);
        // The editor's second child holds the stack; its top control is a Browser, or a composite
        // with a Label when no browser could start.
        StackLayout stack = (StackLayout) ((Composite) editor.getChildren()[1]).getLayout();
        assertTrue(items.stream().noneMatch(ToolItem::getEnabled));
        if (stack.topControl instanceof Browser browser) {
            // The browser renders after the text is set, so the check waits for the bold word.
            runUntil(() -> browser.getText().contains("<strong>job</strong>"));
            assertTrue(browser.getText().contains("<h1>Notes</h1>\n<p>The <strong>job</strong>.</p>"), browser.getText());
        } else {
            assertEquals("The preview is not available: no web browser could be started on this system.",
                    find((Composite) stack.topControl, Label.class).getText());
        }
        segment(1);
        assertTrue(items.stream().allMatch(ToolItem::getEnabled));
    }
}
