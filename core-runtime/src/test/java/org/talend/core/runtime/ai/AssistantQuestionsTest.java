/*
 * Tests the question classes against real SWT widgets on the default display. The checks cover how
 * placeholders are filled and inputs judged empty, how answers are written into and selected in
 * text widgets, and which dialogs built-in answers and errors open. Results that arrive through
 * the event loop are awaited with runUntil before they are asserted.
 */
package org.talend.core.runtime.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AssistantQuestionsTest {

    private final Display display = Display.getDefault();

    /**
     * JUnit creates a new instance for each test, so every test gets its own shell, disposed after
     * it, on the one shared display.
     */
    private final Shell shell = new Shell(display);

    @AfterEach
    void close() {
        shell.dispose();
    }

    /**
     * Pumps events until the condition holds or five seconds pass, and returns without failing on
     * timeout so that the following assertions report it. When no event is pending, a 20 ms timer
     * is queued so that sleep wakes up and the condition and deadline are checked again even if
     * nothing else posts.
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

    private MessageAssistantQuestionWithInputs question(String template, Control widget) {
        LinkedHashMap<String, String> inputs = new LinkedHashMap<>();
        inputs.put("component", "Component");
        inputs.put("topic", "Topic");
        return new MessageAssistantQuestionWithInputs("studio.jobDesigner", "Explain", template, inputs, widget);
    }

    @Test
    void placeholdersAreFilledFromTheInputs() {
        // ${component} appears twice and both places are filled; placeholders with no value yet
        // become empty strings.
        MessageAssistantQuestionWithInputs question = question("Explain how ${component} handles ${topic} in ${component}.", null);
        assertTrue(question.isAllInputsEmpty());
        assertEquals("Explain how  handles  in .", question.getQuestion());
        // A value of only whitespace still leaves the inputs counted as empty.
        question.setInputValue("topic", "  ");
        assertTrue(question.isAllInputsEmpty());
        question.setInputValue("component", "tMap");
        question.setInputValue("topic", "joins");
        assertFalse(question.isAllInputsEmpty());
        assertEquals("Explain how tMap handles joins in tMap.", question.getQuestion());
        // The constructor accepts null, Text and StyledText targets here but rejects a Button with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> question("q", new Button(shell, SWT.PUSH)));
    }

    @Test
    void answersAreAppendedBelowABlankLineAndSelected() {
        Text text = new Text(shell, SWT.MULTI);
        text.setText("abc");
        StyledText styled = new StyledText(shell, SWT.MULTI);
        Text blank = new Text(shell, SWT.MULTI);
        blank.setText("  ");
        Text disposed = new Text(shell, SWT.MULTI);
        question("q", text).onAnswer("x");
        question("q", styled).onAnswer("y");
        new TextAssistantQuestion("studio.jobDesigner", "Describe", "q", blank).onAnswer("z");
        new TextAssistantQuestion("studio.jobDesigner", "Describe", "q", disposed).onAnswer("w");
        // This widget is disposed after its answer is given but before the event loop runs, so the
        // update for it meets a disposed widget.
        disposed.dispose();
        // Waiting on blank is enough because its answer was given after those of text and styled.
        runUntil(() -> !blank.getText().equals("  "));
        assertEquals("abc\n\nx", text.getText());
        // Old text of length 3 plus a blank line and "x" gives length 6, and the selection runs
        // from 3 to 6, covering the separator and the answer.
        assertEquals(new Point(3, 6), text.getSelection());
        // An empty widget gets the answer alone, with no separator.
        assertEquals("y", styled.getText());
        assertEquals(new Point(0, 1), styled.getSelection());
        // A text of only whitespace gets the answer appended with no blank line, and only "z" is
        // selected, from 2 to 3.
        assertEquals("  z", blank.getText());
        assertEquals(new Point(2, 3), blank.getSelection());
    }

    @Test
    void builtinAnswersAndErrorsShowTheirDialogs() {
        List<String> dialogs = new ArrayList<>();
        // Records every shown shell other than the test's own and closes it. The work is deferred
        // with asyncExec so that it runs after the show event has returned.
        Listener closeDialogs = e -> {
            if (e.widget instanceof Shell dialog && dialog != shell) {
                display.asyncExec(() -> {
                    StringBuilder texts = new StringBuilder(dialog.getText());
                    collect(dialog, texts);
                    dialogs.add(texts.toString());
                    dialog.close();
                });
            }
        };
        // The filter is removed in finally because the display outlives each test.
        display.addFilter(SWT.Show, closeDialogs);
        try {
            assertEquals("done", new BuiltinActionAssistantQuestion("a", "Act", () -> "done").getBuiltinAnswer().get());
            assertEquals(null, new TextAssistantQuestion("a", "Ask", "q").getBuiltinAnswer());
            // The returned value is ignored; the check is on the dialog this call opens,
            // "Optimize|Under development...".
            new DummyAssistantQuestion("Optimize").getBuiltinAnswer().get();
            runUntil(() -> dialogs.size() == 1);
            new TextAssistantQuestion("a", "Ask", "q").onError(new IllegalStateException("no connection"));
            runUntil(() -> dialogs.size() == 2);
        } finally {
            display.removeFilter(SWT.Show, closeDialogs);
        }
        assertEquals("Optimize|Under development...", dialogs.get(0));
        // startsWith lets the error dialog hold more text after the exception's string.
        assertTrue(dialogs.get(1).startsWith("Ai Assistant|The assistant could not answer the question."
                + "|java.lang.IllegalStateException: no connection"), dialogs.get(1));
    }

    /**
     * Gathers a dialog's texts depth-first in child order, with '|' before each non-empty Label
     * and each Text; the caller puts the title first with no separator.
     */
    private static void collect(Composite composite, StringBuilder texts) {
        for (Control child : composite.getChildren()) {
            if (child instanceof Label label && !label.getText().isEmpty()) {
                texts.append('|').append(label.getText());
            } else if (child instanceof Text text) {
                texts.append('|').append(text.getText());
            } else if (child instanceof Composite inner) {
                collect(inner, texts);
            }
        }
    }
}
