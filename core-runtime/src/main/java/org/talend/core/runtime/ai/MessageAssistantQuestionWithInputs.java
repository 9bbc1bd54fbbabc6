/*
 * Concrete form of the inputs question with no added behaviour; every argument goes to the parent,
 * which checks the widget type.
 */
package org.talend.core.runtime.ai;

import java.util.LinkedHashMap;

import org.eclipse.swt.widgets.Control;

public class MessageAssistantQuestionWithInputs extends AbsAssistantQuestionWithInputs {

    public MessageAssistantQuestionWithInputs(String assistantId, String label, String question,
            LinkedHashMap<String, String> inputsMap, Control textWidget) {
        super(assistantId, label, question, inputsMap, textWidget);
    }

}
