// Stand-in for the host's chat assistant types: the focused items (context chips: value, type, icon, label, prompt)
// that the studio hands to the assistant's chat.
package org.talend.commons.ui.runtime.service;

import java.util.Map;

public interface IAiAssistantService {

    interface IFocusedItem {

        enum Keys {
            id, name, value, valueA, list, component, ERepositoryObjectType
        }

        enum Types {
            tMapColumnExpression, JobVisibleArea, JobItemId, JobNodeId, JobNoteId, JobConnectionId, JobSubjobId,
            ERepositoryObjectType, JobLog, RoutineItemId
        }

        Map<Keys, Object> getValue();

        Types getType();

        String getIconPath();

        String getLabel();

        String getPrompt();

        boolean isAddToContext();
    }

    class FocusedItem implements IFocusedItem {

        private final Map<Keys, Object> value;

        private final Types type;

        private final String iconPath;

        private final String label;

        private final String prompt;

        private final boolean addToContext;

        public FocusedItem(Map<Keys, Object> value, Types type, String iconPath, String label, String prompt) {
            this(value, type, iconPath, label, prompt, true);
        }

        public FocusedItem(Map<Keys, Object> value, Types type, String iconPath, String label, String prompt,
                boolean addToContext) {
            this.value = value;
            this.type = type;
            this.iconPath = iconPath;
            this.label = label;
            this.prompt = prompt;
            this.addToContext = addToContext;
        }

        @Override
        public Map<Keys, Object> getValue() {
            return value;
        }

        @Override
        public Types getType() {
            return type;
        }

        @Override
        public String getIconPath() {
            return iconPath;
        }

        @Override
        public String getLabel() {
            return label;
        }

        @Override
        public String getPrompt() {
            return prompt;
        }

        @Override
        public boolean isAddToContext() {
            return addToContext;
        }
    }
}
