/*
 * Checks the focused items JobDesignerAiAssistantUtils builds for the job designer and the
 * repository: each item's type, label, prompt, value map, whether it joins the context, and its
 * icon path. Small anonymous implementations give a tMap component and its nodes; the component's
 * 32-pixel icon comes from the image provider, and each node answers its unique name, that
 * component, and null properties and process. The expected prompts fix the exact wording, spacing
 * and punctuation the assistant receives.
 */
package org.talend.core.ui.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.resource.ImageDescriptor;
import org.junit.jupiter.api.Test;
import org.talend.commons.ui.runtime.image.EImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.commons.ui.runtime.service.IAiAssistantService.IFocusedItem;
import org.talend.commons.ui.runtime.service.IAiAssistantService.IFocusedItem.Keys;
import org.talend.commons.ui.runtime.service.IAiAssistantService.IFocusedItem.Types;
import org.talend.core.model.components.IComponent;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.ISubjobContainer;
import org.talend.core.model.repository.ERepositoryObjectType;

class JobDesignerAiAssistantUtilsTest {

    /**
     * Named tMap, with EImage's bold icon as its 32-pixel icon; node items are expected to get an
     * icon file named after this name.
     */
    private static final IComponent TMAP = new IComponent() {

        @Override
        public String getName() {
            return "tMap";
        }

        @Override
        public ImageDescriptor getIcon32() {
            return ImageProvider.getImageDesc(EImage.BOLD_ICON);
        }
    };

    private static INode node(String name) {
        return new INode() {

            @Override
            public String getUniqueName() {
                return name;
            }

            @Override
            public IComponent getComponent() {
                return TMAP;
            }

            @Override
            public Object getComponentProperties() {
                return null;
            }

            @Override
            public org.talend.core.model.process.IProcess getProcess() {
                return null;
            }
        };
    }

    /**
     * Besides type, label and prompt, the icon path must be empty or name an existing file; the
     * path is shown when it fails.
     */
    private static void assertItem(IFocusedItem item, Types type, String label, String prompt) {
        assertEquals(type, item.getType());
        assertEquals(label, item.getLabel());
        assertEquals(prompt, item.getPrompt());
        assertTrue(item.getIconPath().isEmpty() || new File(item.getIconPath()).isFile(), item.getIconPath());
    }

    @Test
    void itemsOfTheJobDesigner() {
        IFocusedItem column = JobDesignerAiAssistantUtils.createMapColumnFocusedItem("tMap_1", "name", null);
        // A null expression becomes empty backticks in the prompt and an empty string in the value
        // map.
        assertItem(column, Types.tMapColumnExpression, "tMap_1", "Selected column: name , column expression: `` .");
        assertEquals(Map.of(Keys.name, "name", Keys.value, ""), column.getValue());
        // The rectangle appears in its toString form; false keeps the item out of the context.
        IFocusedItem area = JobDesignerAiAssistantUtils.createJobEditorVisibleArea("_job", new Rectangle(0, 0, 800, 600),
                false);
        assertItem(area, Types.JobVisibleArea, "Visible areas",
                "Visible area in the job designer graph: Rectangle(0, 0, 800, 600) .");
        assertFalse(area.isAddToContext());
        assertItem(JobDesignerAiAssistantUtils.createProcessFocusedItem("_job", "load"), Types.JobItemId, "load",
                "User selected Job item id: _job , label: load .");
        // The three-argument form appends the job type in backticks, and this item joins the
        // context.
        IFocusedItem job = JobDesignerAiAssistantUtils.createProcessFocusedItem("_job", "load", "Standard");
        assertEquals("User selected Job item id: _job , label: load . Job type is `Standard`", job.getPrompt());
        assertTrue(job.isAddToContext());
        IFocusedItem node = JobDesignerAiAssistantUtils.createProcessNodeFocusedItem("tMap_1", TMAP);
        assertItem(node, Types.JobNodeId, "tMap_1", "User selected Node id is tMap_1 (Component is tMap).");
        // The node's icon file is expected in a component folder, named after the component as
        // tMap.png.
        assertTrue(node.getIconPath().endsWith("component" + File.separator + "tMap.png"));
        // A null note text also becomes empty backticks.
        assertItem(JobDesignerAiAssistantUtils.createProcessNoteFocusedItem("note_1", null), Types.JobNoteId, "note_1",
                "Currently selected Note id is note_1, text: ``.");
        // The label is the connection's label, main, not its id row1.
        assertItem(JobDesignerAiAssistantUtils.createProcessConnectionFocusedItem("row1", "main"), Types.JobConnectionId,
                "main", "User selected Node connection id is row1 , label is main .");
        // The container's single method answers a blank string; the item's id and label come from
        // _job, and each node gets its own line ending in a newline.
        ISubjobContainer unnamed = () -> " ";
        assertItem(
                JobDesignerAiAssistantUtils.createProcessSubjobFocusedItem(unnamed, "_job",
                        List.of(node("tMap_1"), node("tMap_2"))),
                Types.JobSubjobId, "_job", "User selected subjob id is _job , it contains nodes:\n"
                        + "Node id: tMap_1 , Component: tMap .\nNode id: tMap_2 , Component: tMap .\n");
    }

    @Test
    void itemsOfTheStudio() {
        // PROCESS gives the same job item as createProcessFocusedItem; P is the project name.
        assertItem(JobDesignerAiAssistantUtils.createFocusedItem("P", "_job", "load", ERepositoryObjectType.PROCESS),
                Types.JobItemId, "load", "User selected Job item id: _job , label: load .");
        // Other repository types get the generic type, with the type's name and label in brackets.
        assertItem(JobDesignerAiAssistantUtils.createFocusedItem("P", "_mr", "batch", ERepositoryObjectType.PROCESS_MR),
                Types.ERepositoryObjectType, "batch",
                "User selected [PROCESS_MR(Big Data Batch Jobs)] item id: _mr , label: batch .");
        IFocusedItem connection = JobDesignerAiAssistantUtils.createFocusedItem("P", "_db", "crm",
                ERepositoryObjectType.METADATA_CONNECTIONS);
        // The value map holds the repository type itself.
        assertEquals(ERepositoryObjectType.METADATA_CONNECTIONS, connection.getValue().get(Keys.ERepositoryObjectType));
        assertTrue(connection.getPrompt().startsWith("User selected [METADATA_CONNECTIONS(Db Connections)] item id: _db ,"
                + " label: crm .\n"), connection.getPrompt());
        // For metadata connections the prompt goes on to tell how to find the item: the project's
        // path, then the folder metadata/connections searched recursively by label.
        assertTrue(connection.getPrompt().contains("take the path of project [P]"), connection.getPrompt());
        assertTrue(connection.getPrompt().contains("3. `metadata/connections` is a folder name, not a file: search the item"
                + " recursively inside that folder under the project path, by the label [crm] (not the item id)."));
        // true gives the Currently selected wording; false, below, starts with Job execution log.
        assertItem(JobDesignerAiAssistantUtils.createJobLogFocusedItem("run", "ok", true), Types.JobLog, "run",
                "Currently selected job execution log:\n------\nok\n------\n");
        assertEquals("Job execution log:\n------\nok\n------\n",
                JobDesignerAiAssistantUtils.createJobLogFocusedItem("run", "ok", false).getPrompt());
        assertItem(JobDesignerAiAssistantUtils.createRoutineFocusedItem("_r", "Dates"), Types.RoutineItemId, "Dates",
                "routineId: _r , routineName: Dates .");
    }
}
