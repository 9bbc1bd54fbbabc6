/*
 * Question whose text holds ${key} placeholders filled from user inputs, and whose answer can be
 * appended to a Text or StyledText widget. The constructor seeds every prompt key with an empty
 * value. setInputValue records values, and getQuestion substitutes them into the template on each
 * call. onAnswer appends the answer on the UI thread, separates it from existing text with a blank
 * line and selects the added part.
 */
package org.talend.core.runtime.ai;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.talend.core.service.IAiAssistantService;

public abstract class AbsAssistantQuestionWithInputs extends AbsAssistantQuestion implements IAiAssistantService.IAssistantQuestionWithInputs {

    /**
     * Ordered prompts keyed by placeholder name, returned as is by getInputPrompts.
     */
    private LinkedHashMap<String, String> inputsMap;

    /**
     * Current value per key; each prompt key starts as "" so an unfilled placeholder is replaced
     * by empty text.
     */
    private Map<String, String> inputResultMap = new HashMap<String, String>();

    private Control textWidget;

    public AbsAssistantQuestionWithInputs(String assistantId, String label, String question, LinkedHashMap<String, String> inputsMap,
            Control textWidget) {
        super(assistantId, label, question);
        this.inputsMap = inputsMap;
        this.textWidget = textWidget;
        // A null widget is allowed and makes onAnswer do nothing; any widget other than Text or
        // StyledText is rejected.
        if (this.textWidget != null && !(this.textWidget instanceof Text) && !(this.textWidget instanceof StyledText)) {
            throw new IllegalArgumentException("Only StyledText and Text widgets are supported.");
        }
        // inputsMap must not be null, since its entries are read here.
        Set<Map.Entry<String, String>> entrySet = inputsMap.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            String key = entry.getKey();
            inputResultMap.put(key, "");
        }
    }

    @Override
    public LinkedHashMap<String, String> getInputPrompts() {
        return this.inputsMap;
    }

    @Override
    public void setInputValue(String key, String value) {
        // Keys not among the prompts are stored as well and are also substituted in getQuestion.
        this.inputResultMap.put(key, value);
    }

    @Override
    public boolean isAllInputsEmpty() {
        // True when every value is null, empty or whitespace only, and also when there are no
        // inputs at all.
        if(inputResultMap.values().stream().anyMatch(v->StringUtils.isNotBlank(v))) {
            return false;
        }
        return true;
    }

    @Override
    public String getQuestion() {
        String questionWithInput = super.getQuestion();
        Set<Map.Entry<String, String>> entrySet = this.inputResultMap.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            String key = entry.getKey();
            // Every occurrence of each key's placeholder is replaced; for example, template
            // "Explain ${name}" with name set to "tMap" gives "Explain tMap".
            questionWithInput = questionWithInput.replace(String.format("${%s}", key), entry.getValue());
        }
        return questionWithInput;
    }

    @Override
    public void onAnswer(Object answer) {
        if (this.textWidget == null) {
            return;
        }
        Display.getDefault().asyncExec(() -> {
            // Checked inside the queued task because the widget may be disposed before the task
            // runs.
            if (this.textWidget.isDisposed()) {
                return;
            }
            if (this.textWidget instanceof Text) {
                updateTextWidget((Text) this.textWidget, answer);
            } else if (this.textWidget instanceof StyledText) {
                updateStyledTextWidget((StyledText) this.textWidget, answer);
            }
        });
    }

    /**
     * Example: with current text "abc" and answer "X", "\n\nX" is inserted at offset 3, then
     * offsets 3 to 6 are selected so the new text is highlighted and scrolled into view.
     */
    private void updateTextWidget(Text text, Object answer) {
        String curText = text.getText();
        StringBuilder desc = new StringBuilder();
        if (StringUtils.isNotBlank(curText)) {
            desc.append("\n\n");
        }
        desc.append(answer.toString());
        text.setSelection(curText.length());
        text.insert(desc.toString());
        text.setSelection(curText.length(), text.getText().length());
        text.showSelection();
    }

    /**
     * Same steps as updateTextWidget, applied to a StyledText.
     */
    private void updateStyledTextWidget(StyledText text, Object answer) {
        String curText = text.getText();
        StringBuilder desc = new StringBuilder();
        if (StringUtils.isNotBlank(curText)) {
            desc.append("\n\n");
        }
        desc.append(answer.toString());
        text.setSelection(curText.length());
        text.insert(desc.toString());
        text.setSelection(curText.length(), text.getText().length());
        text.showSelection();
    }

}
