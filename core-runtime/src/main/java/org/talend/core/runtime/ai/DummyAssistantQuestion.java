/*
 * Question for the job designer assistant whose built-in answer only shows an information dialog
 * saying "Under development..." under its label. Answers passed to onAnswer are ignored.
 */
package org.talend.core.runtime.ai;

import java.util.function.Supplier;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.talend.core.service.IAiAssistantService.BuiltinAssistantAgents;

public class DummyAssistantQuestion extends AbsAssistantQuestion {

    public DummyAssistantQuestion(String label) {
        super(BuiltinAssistantAgents.JOB_DESIGNER, label);
    }

    @Override
    public void onAnswer(Object answer) {
    }

    @Override
    public Supplier<Object> getBuiltinAnswer() {
        // The dialog is queued on the UI thread, and the supplier returns null without waiting for
        // it.
        return ()->{
            Display.getDefault().asyncExec(()->{
                MessageDialog.openInformation(null, getLabel(), "Under development...");
            });
            return null;
        };
    }

}
