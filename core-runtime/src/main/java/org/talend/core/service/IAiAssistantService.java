/*
 * Declares the contract between the studio and an AI assistant implementation. Callers build
 * IAssistantQuestion objects and pass them to showAssistant, or attach them to a widget with
 * addAssistantSupport, and each result comes back through the question's onAnswer or onError.
 * Questions with inputs first receive a value for each prompt key; for example
 * ConsoleAssistantService skips such a question when isAllInputsEmpty is true. Implementations are
 * found through the global service register via get().
 */
package org.talend.core.service;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Widget;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.IService;

public interface IAiAssistantService extends IService {

    public static final String ASSISTANT_LOG_FOLDER = "ai_assistant_logs";

    public static enum PreferedLocation {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
    }

    public interface IAssistantShellHandler {

        public void deattach();

    }

    public interface IAssistantQuestion {

        public String getAssistantId();

        public String getLabel();

        public String getQuestion();

        /**
         * The shown implementations return null when the question has no built-in answer.
         */
        public Supplier<Object> getBuiltinAnswer();

        public void onAnswer(Object answer);

        public void onError(Throwable e);
    }

    public interface IAssistantQuestionWithInputs extends IAssistantQuestion {

        /**
         * The map's keys are the input names passed to setInputValue and its values are the prompt
         * texts, for example "component" to "Component". A LinkedHashMap keeps the prompts in the
         * order they were added.
         */
        public LinkedHashMap<String, String> getInputPrompts();

        public void setInputValue(String key, String value);

        /**
         * True when no input holds non-blank text.
         */
        public boolean isAllInputsEmpty();

    }

    public IAssistantShellHandler showAssistant(Point location, List<IAssistantQuestion> questions,
            PreferedLocation preferedLocation);

    public IAssistantShellHandler showAssistant(Widget widget, Point location, List<IAssistantQuestion> questions,
            PreferedLocation preferedLocation);

    public void addAssistantSupport(Widget widget, List<IAssistantQuestion> questions, PreferedLocation preferedLocation, Point preferedShellSize);

    public void showChatbot(IAssistantQuestion question);

    /**
     * Empty when the service is not registered or the register returns null. Callers use ifPresent
     * rather than a null check.
     */
    public static Optional<IAiAssistantService> get() {
        // The service's registration is checked before getService is called, and ofNullable also
        // turns a null from getService into an empty result.
        if (GlobalServiceRegister.getDefault().isServiceRegistered(IAiAssistantService.class)) {
            return Optional
                    .ofNullable(GlobalServiceRegister.getDefault().getService(IAiAssistantService.class));
        }
        // Optional.ofNullable(null) is the empty Optional.
        return Optional.ofNullable(null);
    }

    public static class BuiltinAssistantAgents {

        public static final String JOB_DESIGNER = "studio.jobDesigner";

        public static final String JOB_DESIGNER_DSQL_GENERATOR = "studio.jobDesigner.dsqlGenerator";

    }

}
