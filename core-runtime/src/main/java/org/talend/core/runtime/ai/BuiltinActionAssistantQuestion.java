/*
 * Question whose answer comes from a supplied action rather than from the assistant. The label is
 * used as the question text, and onAnswer ignores any answer.
 */
package org.talend.core.runtime.ai;

import java.util.function.Supplier;

public class BuiltinActionAssistantQuestion extends AbsAssistantQuestion {

    private Supplier<Object> builtinAction;

    public BuiltinActionAssistantQuestion(String assistantId, String label, Supplier<Object> builtinAction) {
        super(assistantId, label, label);
        this.builtinAction = builtinAction;
    }

    @Override
    public void onAnswer(Object answer) {
    }

    @Override
    public Supplier<Object> getBuiltinAnswer() {
        return this.builtinAction;
    }

}
