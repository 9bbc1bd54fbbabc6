/*
 * Question that appends its answer to an optional Text widget, following the same steps as the
 * inputs question. It skips when there is no widget, runs on the UI thread, separates the answer
 * from existing text with a blank line and selects the inserted part.
 */
package org.talend.core.runtime.ai;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class TextAssistantQuestion extends AbsAssistantQuestion {

    private Text text;

    public TextAssistantQuestion(String assistantId, String label, String question) {
        super(assistantId, label, question);
    }

    /**
     * With the three-argument constructor, text stays null and onAnswer does nothing.
     */
    public TextAssistantQuestion(String assistantId, String label, String question, Text text) {
        this(assistantId, label, question);
        this.text = text;
    }

    @Override
    public void onAnswer(Object answer) {
        if (this.text == null) {
            return;
        }
        Display.getDefault().asyncExec(() -> {
            // Checked inside the queued task because the widget may be disposed before the task
            // runs.
            if (this.text.isDisposed()) {
                return;
            }
            String curText = this.text.getText();
            StringBuilder desc = new StringBuilder();
            if (StringUtils.isNotBlank(curText)) {
                desc.append("\n\n");
            }
            desc.append(answer.toString());
            this.text.setSelection(curText.length());
            this.text.insert(desc.toString());
            // Selects from the old end to the new end; for example, "abc" plus answer "X" becomes
            // "abc\n\nX" with offsets 3 to 6 selected.
            this.text.setSelection(curText.length(), this.text.getText().length());
            this.text.showSelection();
        });
    }

}
