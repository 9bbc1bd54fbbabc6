// Stand-in for the studio's AI assistant (the host's AI plug-in registers the real one): it lists the questions
// on the console and takes the user's picks, input values and the assistant's answers from standard input, one a
// line; an answer "error: message" fails the question.
package org.talend.core.runtime.ai.example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Widget;
import org.talend.core.service.IAiAssistantService;

public class ConsoleAssistantService implements IAiAssistantService {

    /**
     * One reader over standard input serves every pick, input value and answer, so the lines are
     * used strictly in the order they arrive.
     */
    private final BufferedReader input = new BufferedReader(new InputStreamReader(System.in));

    /**
     * Prints the prompt, reads one line and echoes it, so the transcript also shows input that was
     * redirected from a file. At end of input it echoes an empty line and returns null, and an
     * IOException is rethrown unchecked.
     */
    private String read(String prompt) {
        System.out.print(prompt);
        try {
            String line = input.readLine();
            System.out.println(line == null ? "" : line); //$NON-NLS-1$
            return line;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public IAssistantShellHandler showAssistant(Point location, List<IAssistantQuestion> questions,
            PreferedLocation preferedLocation) {
        return showAssistant(null, location, questions, preferedLocation);
    }

    @Override
    public IAssistantShellHandler showAssistant(Widget widget, Point location, List<IAssistantQuestion> questions,
            PreferedLocation preferedLocation) {
        System.out.println("Assistant questions:"); //$NON-NLS-1$
        // Questions are numbered from 1, and the pick is turned back into an index by subtracting
        // 1.
        for (int i = 0; i < questions.size(); i++) {
            System.out.println("  " + (i + 1) + ". " + questions.get(i).getLabel()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        String pick;
        // Picks are read until a blank line or the end of input, and a question can be picked more
        // than once. A non-numeric pick throws NumberFormatException and a number outside 1..size
        // throws IndexOutOfBoundsException.
        while ((pick = read("pick> ")) != null && !pick.isBlank()) { //$NON-NLS-1$
            ask(questions.get(Integer.parseInt(pick.trim()) - 1));
        }
        // Every question has already been asked before this returns, so the handler's deattach
        // only prints.
        return () -> System.out.println("Assistant closed."); //$NON-NLS-1$
    }

    private void ask(IAssistantQuestion question) {
        // Input values are read in the prompt map's order. If all of them are blank, the question
        // is neither sent nor answered.
        if (question instanceof IAssistantQuestionWithInputs withInputs) {
            for (Map.Entry<String, String> prompt : withInputs.getInputPrompts().entrySet()) {
                withInputs.setInputValue(prompt.getKey(), read("  " + prompt.getValue() + "> ")); //$NON-NLS-1$ //$NON-NLS-2$
            }
            if (withInputs.isAllInputsEmpty()) {
                System.out.println("  (no input: the question is not sent)"); //$NON-NLS-1$
                return;
            }
        }
        // A built-in answer bypasses the assistant: its value is printed and no answer line is
        // read, so the next input line counts as the next pick.
        Supplier<Object> builtinAnswer = question.getBuiltinAnswer();
        if (builtinAnswer != null) {
            System.out.println("  built-in answer: " + builtinAnswer.get()); //$NON-NLS-1$
            return;
        }
        System.out.println("  sent to the assistant: " + question.getQuestion()); //$NON-NLS-1$
        answer(question);
    }

    private void answer(IAssistantQuestion question) {
        String answer = read("  answer> "); //$NON-NLS-1$
        // End of input or an "error: " prefix fails the question. The message is the text after
        // the seven-character prefix, so "error: no connection" gives IllegalStateException("no
        // connection"); any other line goes to onAnswer as a String.
        if (answer == null || answer.startsWith("error: ")) { //$NON-NLS-1$
            question.onError(new IllegalStateException(answer == null ? "no answer" : answer.substring(7))); //$NON-NLS-1$
        } else {
            question.onAnswer(answer);
        }
    }

    @Override
    public void addAssistantSupport(Widget widget, List<IAssistantQuestion> questions, PreferedLocation preferedLocation,
            Point preferedShellSize) {
        // Each SWT.Help event on the widget runs the whole console session again, with no
        // location.
        widget.addListener(SWT.Help, e -> showAssistant(widget, null, questions, preferedLocation));
    }

    @Override
    public void showChatbot(IAssistantQuestion question) {
        // The chatbot skips the pick loop and reads exactly one answer for the given question.
        System.out.println("  chat opened with: " + question.getQuestion()); //$NON-NLS-1$
        answer(question);
    }
}
