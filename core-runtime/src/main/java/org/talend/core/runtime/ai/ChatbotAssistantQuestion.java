/*
 * Question whose built-in answer opens the chatbot for itself through the assistant service, when
 * that service is available. Answers passed to onAnswer are ignored.
 */
package org.talend.core.runtime.ai;

import java.util.function.Supplier;

import org.talend.core.service.IAiAssistantService;

public class ChatbotAssistantQuestion extends AbsAssistantQuestion {

    public ChatbotAssistantQuestion(String assistantId, String label, String question) {
        super(assistantId, label, question);
    }

    @Override
    public Supplier<Object> getBuiltinAnswer() {
        return new Supplier<Object>() {

            // Returns null after asking for the chatbot, so the supplier yields no answer value.
            @Override
            public Object get() {
                IAiAssistantService.get().ifPresent(serv->serv.showChatbot(ChatbotAssistantQuestion.this));
                return null;
            }
        };
    }

    @Override
    public void onAnswer(Object answer) {
        
    }

}
