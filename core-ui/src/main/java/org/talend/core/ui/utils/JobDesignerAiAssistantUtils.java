/*
 * Builds the focused-item records that tell an AI assistant what the user is looking at in the
 * studio: a map column, the visible designer area, a job, node, note, connection, subjob,
 * repository item, execution log or routine. Each factory packs a value map keyed by
 * IFocusedItem.Keys, a type tag, an icon path, a display label and a prompt sentence into a
 * FocusedItem. The repository-item factory sends jobs to the job factory first, then checks a
 * lazily filled set of supported types to choose between a short prompt and one that explains how
 * to find the item's files. Most icons are image descriptors turned into native paths; component
 * icons are written to a temp file instead.
 */
package org.talend.core.ui.utils;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.draw2d.geometry.Rectangle;
import org.talend.commons.ui.runtime.image.ECoreImage;
import org.talend.commons.ui.runtime.image.EImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.commons.ui.runtime.image.ImageUtils;
import org.talend.commons.ui.runtime.service.IAiAssistantService.FocusedItem;
import org.talend.commons.ui.runtime.service.IAiAssistantService.IFocusedItem;
import org.talend.core.model.components.IComponent;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.ISubjobContainer;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.ui.images.CoreImageProvider;
import org.talend.core.ui.services.IDesignerCoreUIService;

public class JobDesignerAiAssistantUtils {

    /**
     * Empty until getSupportedTypes fills it on first use, so code should read it only through
     * that method.
     */
    private static final Set<ERepositoryObjectType> SUPPORTED_TYPES = new HashSet<>();

    /**
     * User is working with job designer
     */
    public static IFocusedItem createMapColumnFocusedItem(String mapName, String columnName, String columnExpression) {
        // Map.of rejects null values, so a null expression is turned into an empty string before
        // it goes into the map and the prompt; for example, null gives "column expression: `` .".
        columnExpression = StringUtils.defaultString(columnExpression);
        return new FocusedItem(
                Map.of(IFocusedItem.Keys.name, columnName, IFocusedItem.Keys.value, columnExpression),
                IFocusedItem.Types.tMapColumnExpression,
                ImageUtils.getImageNativePath(ImageProvider.getImageDesc(ECoreImage.METADATA_COLUMN_ICON)), // icon
                mapName, // label
        String.format("Selected column: %s , column expression: `%s` .", columnName, columnExpression) // prompt
        );
    }

    /**
     * User is working with job designer
     */
    public static IFocusedItem createJobEditorVisibleArea(String processItemId, boolean addToContext) {
        // If the designer service has no area for this process item, no focused item is built and
        // the caller gets null.
        Rectangle designerVisibleArea = IDesignerCoreUIService.get().getDesignerVisibleArea(processItemId);
        if (designerVisibleArea == null) {
            return null;
        }

        return createJobEditorVisibleArea(processItemId, designerVisibleArea, addToContext);
    }

    /**
     * User is working with job designer
     */
    static IFocusedItem createJobEditorVisibleArea(String processItemId, Rectangle designerVisibleArea, boolean addToContext) {
        // Lets a caller that already has the rectangle skip the service lookup; the prompt embeds
        // Rectangle.toString() and the icon is left empty.
        return new FocusedItem(Map.of(IFocusedItem.Keys.id, processItemId), // value
                IFocusedItem.Types.JobVisibleArea, // type
                "", // icon
                "Visible areas", // label
                String.format("Visible area in the job designer graph: %s .", designerVisibleArea.toString()) // prompt
                , addToContext);
    }

    /**
     * User is working with job designer
     */
    public static IFocusedItem createProcessFocusedItem(String processItemId, String processItemLabel) {
        // This form passes no addToContext flag, so FocusedItem's own default applies; the three-
        // and four-argument forms below set it.
        return new FocusedItem(Map.of(IFocusedItem.Keys.id, processItemId), // value
                IFocusedItem.Types.JobItemId, // type
                ImageUtils.getImageNativePath(ImageProvider.getImageDesc(ECoreImage.PROCESS_ICON)), // icon
                processItemLabel, // label
                String.format("User selected Job item id: %s , label: %s .", processItemId, processItemLabel) // prompt
        );
    }

    /**
     * User is working with job designer
     */
    public static IFocusedItem createProcessFocusedItem(String processItemId, String processItemLabel, String jobInfo) {
        // Same as the four-argument form with addToContext set to true.
        return createProcessFocusedItem(processItemId, processItemLabel, jobInfo, true);
    }

    /**
     * User is working with job designer
     */
    public static IFocusedItem createProcessFocusedItem(String processItemId, String processItemLabel, String jobInfo,
            boolean addToContext) {
        return new FocusedItem(Map.of(IFocusedItem.Keys.id, processItemId), // value
                IFocusedItem.Types.JobItemId, // type
                ImageUtils.getImageNativePath(ImageProvider.getImageDesc(ECoreImage.PROCESS_ICON)), // icon
                processItemLabel, // label
                String.format("User selected Job item id: %s , label: %s . Job type is `%s`", processItemId, processItemLabel,
                        jobInfo), // prompt
                addToContext);
    }

    /**
     * User is working with job designer
     */
    public static IFocusedItem createProcessNodeFocusedItem(String nodeUniqueName, IComponent comp) {
        // The temp file name comes from the component name, so a component named tMap gives
        // "component/tMap.png"; its 32-pixel icon is saved there and the returned path becomes the
        // icon.
        String imagePathString = "component/%s.png".formatted(comp.getName());
        // The value map holds the IComponent object itself, not just its name, so consumers can
        // query the component later.
        return new FocusedItem(Map.of(IFocusedItem.Keys.id, nodeUniqueName, IFocusedItem.Keys.component, comp), // value
                IFocusedItem.Types.JobNodeId, // type
                ImageUtils.saveImageToTempFile(imagePathString, comp.getIcon32()), // icon
                nodeUniqueName, // label
                String.format("User selected Node id is %s (Component is %s).", nodeUniqueName, comp.getName()) // prompt
        );
    }

    /**
     * User is working with job designer
     */
    public static IFocusedItem createProcessNoteFocusedItem(String nodeUniqueName, String noteText) {
        // Same null guard as for column expressions: Map.of would throw on a null note text.
        noteText = StringUtils.defaultString(noteText);
        return new FocusedItem(Map.of(IFocusedItem.Keys.id, nodeUniqueName, IFocusedItem.Keys.value, noteText), // value
                IFocusedItem.Types.JobNoteId, // type
                ImageUtils.getImageNativePath(ImageProvider.getImageDesc(ECoreImage.NOTE_SMALL_ICON)), // icon
                nodeUniqueName, // label
                "Currently selected Note id is %s, text: `%s`.".formatted(nodeUniqueName, noteText) // prompt
        );
    }

    /**
     * User is working with job designer
     */
    public static IFocusedItem createProcessConnectionFocusedItem(String elementUniqueName, String name) {
        // The connection name is both a map value and the label, so a null name makes Map.of
        // throw.
        return new FocusedItem(Map.of(IFocusedItem.Keys.id, elementUniqueName, IFocusedItem.Keys.name, name), // value
                IFocusedItem.Types.JobConnectionId, // type
                ImageUtils.getImageNativePath(ImageProvider.getImageDesc(EImage.ARROWRIGHT_ICON)), // icon
                name, // label
                String.format("User selected Node connection id is %s , label is %s .", elementUniqueName, name) // prompt
        );
    }

    /**
     * User is working with job designer
     */
    public static IFocusedItem createProcessSubjobFocusedItem(ISubjobContainer subjob, String processItemUID,
            List<INode> nodes) {
        String label = subjob.getElementName();
        // A null, empty or whitespace-only subjob name falls back to the process item UID as the
        // display label.
        if (StringUtils.isBlank(label)) {
            label = processItemUID;
        }

        StringBuilder subNodeStr = new StringBuilder();
        for (INode node : nodes) {
            // A newline goes only between entries, so nodes a and b give two lines with no
            // trailing newline; an empty list leaves the string empty and the prompt ends in two
            // newlines.
            if (!subNodeStr.isEmpty()) {
                subNodeStr.append("\n");
            }
            subNodeStr.append(String.format("Node id: %s , Component: %s .", node.getUniqueName(), node.getComponent().getName()));
        }
        String prompt = String.format("User selected subjob id is %s , it contains nodes:\n%s\n", processItemUID,
                subNodeStr.toString());

        // The subjob container and the node list are stored as objects, not as strings, next to
        // the UID.
        return new FocusedItem(
                Map.of(IFocusedItem.Keys.valueA, subjob, IFocusedItem.Keys.id, processItemUID, IFocusedItem.Keys.list, nodes), // value
                IFocusedItem.Types.JobSubjobId, // type
                ImageUtils.getImageNativePath(ImageProvider.getImageDesc(ECoreImage.COPY_ICON)), // icon
                label, // label
                prompt);
    }

    /**
     * User is working in studio
     */
    public static IFocusedItem createFocusedItem(String projectTechName, String id, final String label, ERepositoryObjectType type) {
        // Jobs go to the job factory, so they get the JobItemId type and never reach the
        // supported-type prompt below, even though PROCESS is in that set.
        if (ERepositoryObjectType.PROCESS.equals(type)) {
            return createProcessFocusedItem(id, label);
        }

        String prompt = null;
        // Supported types, the job, big data job and route types, get a one-line prompt; every
        // other type gets instructions to search its repository folder by label and read its
        // files.
        if (getSupportedTypes().contains(type)) {
            prompt = String.format("User selected [%s(%s)] item id: %s , label: %s .", type.name(), type.getLabel(), id, label);
        } else {
            // The placeholders are filled in order with name, type label, id, label, project name,
            // folder and label. The last one is the item label that step 3 searches by.
            prompt = String.format(
                    """
                            User selected [%s(%s)] item id: %s , label: %s .
                            Read the files using file access tool with the correct file path, NEVER guess or build file paths. To locate its files:
                            1. Call `activate_skill` to activate `skill_fileFolderManagement` first.
                            2. Read `k_projectInfo` and take the path of project [%s] (it may be the current or a referenced project).
                            3. `%s` is a folder name, not a file: search the item recursively inside that folder under the project path, by the label [%s] (not the item id).
                            4. Read files only at paths returned by the search.
                            There are usually two plain text files: `.item` (data) and `.properties` (metadata).
                            """,
                    type.name(), type.getLabel(), id, label, projectTechName,
                    type.getFolder(), label
            );
        }

        // The repository type is stored in the value map, so consumers can tell items apart
        // without parsing the prompt.
        return new FocusedItem(
                Map.of(IFocusedItem.Keys.id, id, IFocusedItem.Keys.name, label, IFocusedItem.Keys.ERepositoryObjectType, type), // value
                IFocusedItem.Types.ERepositoryObjectType, // type
                ImageUtils.getImageNativePath(CoreImageProvider.getImageDesc(type)), // image
                label, // label
                prompt // prompt
        );
    }

    /**
     * Fills the set on the first call and reuses it afterwards; the isEmpty check is the only
     * guard against filling it twice.
     */
    private static Set<ERepositoryObjectType> getSupportedTypes() {
        if (SUPPORTED_TYPES.isEmpty()) {
            SUPPORTED_TYPES.add(ERepositoryObjectType.PROCESS);
            SUPPORTED_TYPES.addAll(ERepositoryObjectType.getAllTypesOfBigDataProcess());

            // The route type constant can be null, and a null entry is never added to the set.
            if (ERepositoryObjectType.PROCESS_ROUTE != null) {
                SUPPORTED_TYPES.add(ERepositoryObjectType.PROCESS_ROUTE);
            }
        }

        return SUPPORTED_TYPES;
    }

    /**
     * User is working in studio
     */
    public static IFocusedItem createJobLogFocusedItem(final String label, String log, boolean selected) {
        String prompt = null;
        // The selected flag only changes the opening words; in both cases the log sits between two
        // "------" lines so its bounds are clear in the prompt.
        if (selected) {
            prompt = String.format("Currently selected job execution log:\n------\n%s\n------\n", log);
        } else {
            prompt = String.format("Job execution log:\n------\n%s\n------\n", log);
        }

        // The raw log is kept as the value; a null log makes Map.of throw.
        return new FocusedItem(Map.of(IFocusedItem.Keys.value, log), // value
                IFocusedItem.Types.JobLog, ImageUtils.getImageNativePath(ImageProvider.getImageDesc(ECoreImage.LOG)), // image
                label, // label
                prompt // prompt
        );
    }

    /**
     * User is working with routine designer
     */
    public static IFocusedItem createRoutineFocusedItem(String routineId, String routineLabel) {
        // Unlike the job factories, the prompt here gives the routine id and label without any
        // sentence about user selection.
        return new FocusedItem(Map.of(IFocusedItem.Keys.id, routineId), // value
                IFocusedItem.Types.RoutineItemId, // type
                ImageUtils.getImageNativePath(ImageProvider.getImageDesc(ECoreImage.ROUTINE_ICON)), // icon
                routineLabel, // label
                String.format("routineId: %s , routineName: %s .", routineId, routineLabel) // prompt
        );
    }

}
