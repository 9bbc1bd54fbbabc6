/*
 * Base question for an AI assistant. It holds an assistant id, a display label and the question
 * text, and reports failures. Subclasses supply onAnswer. By default there is no built-in answer,
 * and onError hands the throwable to the exception handler before queuing an error dialog on the
 * UI thread.
 */
package org.talend.core.runtime.ai;

import java.util.function.Supplier;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.ui.gmf.util.DisplayUtils;
import org.talend.commons.ui.runtime.exception.ExceptionMessageDialog;
import org.talend.core.runtime.i18n.Messages;
import org.talend.core.service.IAiAssistantService;

public abstract class AbsAssistantQuestion implements IAiAssistantService.IAssistantQuestion {

    private String assistantId;

    private String label;

    private String question;

    /**
     * With only a label, the label also serves as the question text.
     */
    public AbsAssistantQuestion(String assistantId, String label) {
        this.assistantId = assistantId;
        this.label = label;
        this.question = label;
    }

    public AbsAssistantQuestion(String assistantId, String label, String question) {
        this.assistantId = assistantId;
        this.label = label;
        this.question = question;
    }

    @Override
    public String getAssistantId() {
        return this.assistantId;
    }

    @Override
    public String getQuestion() {
        return this.question;
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    /**
     * Null here; subclasses return a supplier when they provide a built-in answer.
     */
    @Override
    public Supplier<Object> getBuiltinAnswer() {
        return null;
    }

    @Override
    public void onError(Throwable e) {
        ExceptionHandler.process(e);
        // The dialog is built inside asyncExec so its SWT widgets are created on the UI thread,
        // whatever thread reports the error; onError returns before the dialog is shown.
        Display.getDefault().asyncExec(() -> {
            
            // The dialog has one OK button at index 0, which is also the default, and the
            // throwable is passed in for display.
            ExceptionMessageDialog dialog = new ExceptionMessageDialog(DisplayUtils.getDefaultShell(), "Ai Assistant", null, Messages.getString("AbsAssistantQuestion.onError"), 
                    MessageDialog.ERROR,
                    new String[] { IDialogConstants.OK_LABEL }, 0, e);
            dialog.open();

        });
    }

}
