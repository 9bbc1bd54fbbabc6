package org.talend.core.runtime.ai.example;

import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.talend.core.runtime.ai.BuiltinActionAssistantQuestion;
import org.talend.core.runtime.ai.ChatbotAssistantQuestion;
import org.talend.core.runtime.ai.DummyAssistantQuestion;
import org.talend.core.runtime.ai.MessageAssistantQuestionWithInputs;
import org.talend.core.runtime.ai.TextAssistantQuestion;
import org.talend.core.service.IAiAssistantService;
import org.talend.core.service.IAiAssistantService.BuiltinAssistantAgents;
import org.talend.core.service.IAiAssistantService.IAssistantQuestion;
import org.talend.core.service.IAiAssistantService.PreferedLocation;

/**
 * Example: assistant questions on a job's notes, shown by the assistant that the studio registers (here the console
 * stand-in, which reads example/assistant-input.txt from standard input). The dialogs that answers open are
 * printed and closed after a second, so that the example needs no person.
 */
public class QuestionsExample {

    public static void main(String[] args) {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        shell.setText("Job notes"); //$NON-NLS-1$
        shell.setLayout(new FillLayout(SWT.VERTICAL));
        Text notes = new Text(shell, SWT.MULTI | SWT.BORDER | SWT.WRAP);
        notes.setText("Loads the customers of the day."); //$NON-NLS-1$
        StyledText explanation = new StyledText(shell, SWT.MULTI | SWT.BORDER | SWT.WRAP);
        shell.setSize(480, 360);
        shell.open();
        display.addFilter(SWT.Show, e -> {
            if (e.widget instanceof Shell dialog && dialog != shell) {
                display.timerExec(1000, () -> close(dialog));
            }
        });

        LinkedHashMap<String, String> inputs = new LinkedHashMap<>();
        inputs.put("component", "Component"); //$NON-NLS-1$ //$NON-NLS-2$
        inputs.put("topic", "Topic"); //$NON-NLS-1$ //$NON-NLS-2$
        String agent = BuiltinAssistantAgents.JOB_DESIGNER;
        List<IAssistantQuestion> questions = List.of(
                new MessageAssistantQuestionWithInputs(agent, "Explain a component", //$NON-NLS-1$
                        "Explain how ${component} handles ${topic}.", inputs, explanation), //$NON-NLS-1$
                new TextAssistantQuestion(agent, "Describe the job", "Describe a job that " + notes.getText(), notes), //$NON-NLS-1$ //$NON-NLS-2$
                new BuiltinActionAssistantQuestion(agent, "Count the words", //$NON-NLS-1$
                        () -> notes.getText().split("\\s+").length + " words"), //$NON-NLS-1$ //$NON-NLS-2$
                new ChatbotAssistantQuestion(agent, "Ask in the chat", "How do I read a CSV file?"), //$NON-NLS-1$ //$NON-NLS-2$
                new DummyAssistantQuestion("Optimize the job")); //$NON-NLS-1$
        IAiAssistantService.get().orElseThrow()
                .showAssistant(notes, new Point(0, 0), questions, PreferedLocation.BOTTOM_RIGHT).deattach();

        // the answers and dialogs were posted to the UI thread: let them run
        boolean[] done = { false };
        display.timerExec(3000, () -> done[0] = true);
        while (!done[0]) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        System.out.println("Notes: " + notes.getText()); //$NON-NLS-1$
        System.out.println("  selected: " + notes.getSelectionText()); //$NON-NLS-1$
        System.out.println("Explanation: " + explanation.getText()); //$NON-NLS-1$
        System.out.println("  selected: " + explanation.getSelectionText()); //$NON-NLS-1$
        display.dispose();
    }

    private static void close(Shell dialog) {
        if (!dialog.isDisposed()) {
            // a dialog opened over this one goes first: it is closed with its parent
            for (Shell child : dialog.getShells()) {
                close(child);
            }
            StringBuilder text = new StringBuilder("Dialog \"" + dialog.getText() + "\":"); //$NON-NLS-1$ //$NON-NLS-2$
            labels(dialog, text);
            System.out.println(text);
            dialog.close();
        }
    }

    private static void labels(Composite composite, StringBuilder text) {
        for (Control child : composite.getChildren()) {
            if (child instanceof Label label && !label.getText().isEmpty()) {
                text.append(' ').append(label.getText());
            } else if (child instanceof Composite inner) {
                labels(inner, text);
            }
        }
    }
}
