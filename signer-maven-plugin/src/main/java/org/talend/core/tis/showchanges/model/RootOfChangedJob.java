/*
 * Builds a tree of differences between an old and a new version of a job for display.
 * generateChangeChildren turns both versions into processes, then appends three groups to the
 * root's children in this order: job settings, components and connectors. Components are paired by
 * their UNIQUE_NAME parameter value, schema tables by table name, columns by index or label,
 * connections by unique name, and mapper tables and entries by name. Each pairing yields MODIFIED,
 * ADDED or DELETED nodes carrying old and new values as ChangeDetail objects. The component pass
 * runs the modified-and-deleted scan before the added scan over one shared childForNode list, and
 * later steps find an existing entry in that list by name so they can attach to it.
 */
package org.talend.core.tis.showchanges.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.talend.core.CorePlugin;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.metadata.IMetadataColumn;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.process.EComponentCategory;
import org.talend.core.model.process.EConnectionType;
import org.talend.core.model.process.IElement;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.IExternalData;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.utils.ParameterValueUtil;
import org.talend.core.service.IXmlMapService;
import org.talend.core.tis.showchanges.model.changes.CategoryChanges;
import org.talend.core.tis.showchanges.model.changes.ComponentsChanges;
import org.talend.core.tis.showchanges.model.changes.ConnectorsChanges;
import org.talend.core.tis.showchanges.model.changes.IChanges;
import org.talend.core.tis.showchanges.model.changes.JobSettingChanges;
import org.talend.core.tis.showchanges.model.changes.ParametersChanges;
import org.talend.core.tis.showchanges.model.changes.SchemaChanges;
import org.talend.core.tis.showchanges.model.changes.SourceTargetChanges;
import org.talend.core.tis.showchanges.model.changes.VarTableChanges;
import org.talend.core.tis.showchanges.model.detail.ChangeDetail;
import org.talend.core.tis.showchanges.model.detail.IChangeDetail;
import org.talend.core.tis.showchanges.ui.EChangeStatusConstant;
import org.talend.designer.core.DesignerCoreService;
import org.talend.designer.core.model.components.EParameterName;
import org.talend.designer.core.ui.editor.connections.Connection;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.designer.mapper.external.data.ExternalMapperData;
import org.talend.designer.mapper.external.data.ExternalMapperTable;
import org.talend.designer.mapper.external.data.ExternalMapperTableEntry;

/**
 * Root of the difference tree for one pair of job versions. Its visible content is the children
 * list, which stays empty until generateChangeChildren runs, and its name, which is the old
 * version's label.
 */
public class RootOfChangedJob extends AbstractRoot {

    /**
     * The version shown as new. Its item is cast to ProcessItem in generateChangeChildren, and
     * when it is non-null its label and version name the added-entries group in
     * initOutTableChanges.
     */
    private IRepositoryViewObject newVersion;

    /**
     * The version shown as old. It must be non-null, because the constructor reads its label; it
     * also names the deleted-entries group in initOutTableChanges.
     */
    private IRepositoryViewObject oldVersion;

    /**
     * Top-level groups in the order they are appended: job settings, components, connectors.
     * getChildrenChanges returns this list itself, and nothing here clears it, so each
     * generateChangeChildren call appends three more groups.
     */
    protected List<IChanges> children = new ArrayList<IChanges>();

    /**
     * Set once from the old version's label; getName and getSVNName both return it.
     */
    private String jobName;

    /**
     * Only stored and returned by the hover accessors; it is false until setEnableHover is called.
     */
    private boolean enableHover;

    /**
     * Stores both versions without comparing anything; the tree is built only when
     * generateChangeChildren is called.
     */
    public RootOfChangedJob(IRepositoryViewObject newVersion, IRepositoryViewObject oldVersion) {
        this.newVersion = newVersion;
        this.oldVersion = oldVersion;
        this.jobName = oldVersion.getLabel();
    }

    /**
     * Entry point that fills children. Both items must be ProcessItem instances, or the casts
     * throw ClassCastException. The processes are rebuilt from the items, and their graphical node
     * lists and job-level parameter lists are passed to the three group builders.
     */
    public void generateChangeChildren() {
        ProcessItem newpi = (ProcessItem) newVersion.getProperty().getItem();
        ProcessItem oldpi = (ProcessItem) oldVersion.getProperty().getItem();

        // The designer core service is cast to its concrete DesignerCoreService type so each
        // stored item can be turned into an IProcess whose nodes and parameters can be compared.
        DesignerCoreService service = (DesignerCoreService) CorePlugin.getDefault().getDesignerCoreService();
        IProcess op = service.getProcessFromItem(oldpi);
        IProcess np = service.getProcessFromItem(newpi);
        List<INode> oldNodes = op.getGraphicalNodes();
        List<INode> newNodes = np.getGraphicalNodes();

        List<IElementParameter> oldVersionParameters = op.getElementParameters();
        List<IElementParameter> newVersionParameters = np.getElementParameters();

        // The three group labels are the texts shown at the top of the tree; only the components
        // group gets this root as parent here.
        IChanges jobsettingChanges = new JobSettingChanges("Jobsettings");
        IChanges nodesChanges = new ComponentsChanges("Components");
        nodesChanges.setParent(this);
        IChanges connectorChanges = new ConnectorsChanges("Connectors");

        // The call order fixes the order of the groups in children, since each builder appends its
        // own group to that list.
        generateJobSettingsChangesChildren(newVersionParameters, oldVersionParameters, jobsettingChanges);
        generateComponentsChangesChildren(newNodes, oldNodes, nodesChanges);
        generateConnectorsChangesChildren(newNodes, oldNodes, connectorChanges);
    }

    /**
     * Pairs job parameters by position, not by name: index i of the old list is compared with
     * index i of the new list, up to the shorter length. Only parameters whose old category title
     * is EXTRA or STATSANDLOGS yield details; differences in other categories are found but
     * dropped. Example: with 10 old and 12 new parameters, indexes 0 to 9 are compared, so the
     * last two new ones are never reported.
     */
    protected void generateJobSettingsChangesChildren(List<IElementParameter> newVersionParameters,
            List<IElementParameter> oldVersionParameters, IChanges jobsettingChanges) {
        // Every detail and both category nodes in the job settings group carry MODIFIED, because
        // this pass reports changed values only, never added or removed parameters.
        String status = EChangeStatusConstant.MODIFIED.getValue();
        // Replaces any children list the group had, so the group holds only the categories
        // attached at the end of this method.
        jobsettingChanges.setChildrenChanges(new ArrayList<IChanges>());
        IChanges extra = new CategoryChanges(EComponentCategory.EXTRA.getTitle());
        IChanges statsAndlogs = new CategoryChanges(EComponentCategory.STATSANDLOGS.getTitle());

        // Both detail lists are handed to the categories before the loop fills them; the isEmpty
        // checks after the loop read these same local lists to decide which categories to attach.
        List<IChangeDetail> detailsForExtra = new ArrayList<IChangeDetail>();
        List<IChangeDetail> detailsForStatsAndlogs = new ArrayList<IChangeDetail>();
        extra.setChangeDetails(detailsForExtra);
        extra.setStatus(status);
        statsAndlogs.setChangeDetails(detailsForStatsAndlogs);
        statsAndlogs.setStatus(status);

        IChangeDetail detail;
        IElementParameter param;
        IElementParameter newparam;
        int oldParaMeterSize = oldVersionParameters.size();
        int newParaMeterSize = newVersionParameters.size();
        for (int i = 0; i < oldParaMeterSize && i < newParaMeterSize; i++) {
            // instanceof is false for a null element, so a null old entry is skipped at this step.
            if (oldVersionParameters.get(i) instanceof IElementParameter) {
                param = oldVersionParameters.get(i);
                newparam = newVersionParameters.get(i);
                if (param != null && newparam != null) {
                    // A null value on either side skips the pair, so a parameter set to null or
                    // changed from null is not reported.
                    if (param.getValue() == null || newparam.getValue() == null) {
                        continue;
                    }
                    // Raw values are compared with equals, while the detail shows both sides
                    // through getValue4Doc, the form the values take for display.
                    if (!newparam.getValue().equals(param.getValue())) {
                        // The category is read from the old parameter, so each pair is filed under
                        // the old parameter's category.
                        if (param.getCategory().getTitle().equals(EComponentCategory.EXTRA.getTitle())) {
                            detail = new ChangeDetail(extra, ParameterValueUtil.getValue4Doc(param),
                                    ParameterValueUtil.getValue4Doc(newparam), param.getDisplayName());
                            detail.setStatus(status);
                            detailsForExtra.add(detail);
                        }
                        if (param.getCategory().getTitle().equals(EComponentCategory.STATSANDLOGS.getTitle())) {
                            detail = new ChangeDetail(statsAndlogs, ParameterValueUtil.getValue4Doc(param),
                                    ParameterValueUtil.getValue4Doc(newparam), param.getDisplayName());
                            detail.setStatus(status);
                            detailsForStatsAndlogs.add(detail);
                        }
                    }
                }
            }
        }
        // A category is attached only when it has at least one detail. With no changes, the
        // Jobsettings group is still added to children, just without categories.
        if (!detailsForExtra.isEmpty()) {
            jobsettingChanges.addChangesChild(extra);
        }
        if (!detailsForStatsAndlogs.isEmpty()) {
            jobsettingChanges.addChangesChild(statsAndlogs);
        }

        children.add(jobsettingChanges);
    }

    /**
     * Appends the components group first, so it is present even when empty, then fills one shared
     * childForNode list in two passes. The modified-and-deleted pass must run before the added
     * pass, because getAddedChanges looks up entries by unique name in that list and merges into
     * the entries the first pass created.
     */
    protected void generateComponentsChangesChildren(List<INode> newNodes, List<INode> oldNodes, IChanges nodesChanges) {
        children.add(nodesChanges);
        List<IChanges> childForNode = new ArrayList<IChanges>();
        nodesChanges.setChildrenChanges(childForNode);

        getModefiedAndDeletedChanges(newNodes, oldNodes, childForNode);

        getAddedChanges(newNodes, oldNodes, childForNode);

    }

    /**
     * For each old node, reads its UNIQUE_NAME parameter value and looks for a new node holding a
     * UNIQUE_NAME parameter with the same value. A matched pair is compared for parameters, XML
     * map content, schemas and mapper tables; an old node with no match becomes a DELETED
     * component entry. Entries go into childForNode, and later steps find an existing entry by
     * comparing its name with findOldNode.getUniqueName().
     */
    private void getModefiedAndDeletedChanges(List<INode> newNodes, List<INode> oldNodes, List<IChanges> childForNode) {
        List<IElementParameter> oldNodeParameters;
        List<IElementParameter> newNodeParameters;
        String status;
        INode findOldNode = null;
        INode findNewNode = null;
        List<IChangeDetail> changeDetailsForComponent = null;
        INode oldcomponent = null;
        INode newcomponent = null;
        String oldUniqueName = "";
        oldNodeParameters = null;
        newNodeParameters = null;
        // Component modified and deleted
        for (int i = 0; i < oldNodes.size(); i++) {
            boolean findSameComponent = false;
            // Each component starts as modified, whatever the previous one was (deleted, or with added or
            // deleted columns).
            status = EChangeStatusConstant.MODIFIED.getValue();
            // instanceof filters out null elements, so a null old node yields no entry.
            if (oldNodes.get(i) instanceof INode) {
                oldcomponent = oldNodes.get(i);
                oldNodeParameters = oldcomponent.getElementParametersWithChildrens();
                for (IElementParameter param : oldNodeParameters) {
                    // The pairing key is the toString of the first parameter named UNIQUE_NAME
                    // among the node's parameters, children included.
                    if (param.getName().equals(EParameterName.UNIQUE_NAME.getName())) {
                        oldUniqueName = param.getValue().toString();
                        break;
                    }
                }
                // Linear search over every new node and all its parameters, so the cost grows with
                // old nodes times new nodes times parameters per node.
                for (int j = 0; j < newNodes.size(); j++) {
                    if (newNodes.get(j) instanceof INode) {
                        newcomponent = newNodes.get(j);
                        newNodeParameters = newcomponent.getElementParametersWithChildrens();
                        for (IElementParameter param : newNodeParameters) {
                            if (param.getName().equals(EParameterName.UNIQUE_NAME.getName())
                                    && param.getValue().toString().equals(oldUniqueName)) {
                                findSameComponent = true;
                                findOldNode = oldcomponent;
                                findNewNode = newcomponent;
                                break;
                            }

                        }
                    }
                    // Stops at the first matching new node, so if two new nodes shared a unique
                    // name only the first would be paired.
                    if (findSameComponent) {
                        break;
                    }
                }
                IChanges change = null;
                // one component is modified
                if (findSameComponent) {
                    // A change node is built for every matched component and named by the old
                    // unique name. It enters childForNode only when a parameter, XML map, schema
                    // or mapper table difference is found; otherwise it is dropped.
                    change = new ComponentsChanges(oldUniqueName, oldcomponent);
                    change.setParent(this);
                    change.setChildrenChanges(new ArrayList<IChanges>());
                    IElementParameter param;
                    IElementParameter newparam;
                    IChangeDetail detail;
                    changeDetailsForComponent = new ArrayList<IChangeDetail>();
                    // Each old parameter is checked against every new parameter. A detail is made
                    // only for a pair with the same name and different toString values, where the
                    // old parameter is shown among the old node's parameters. Example: old P = "a"
                    // and new P = "b", with P shown, give one detail labelled with P's display
                    // name, going from the display form of "a" to that of "b".
                    for (int index = 0; index < oldNodeParameters.size(); index++) {
                        param = oldNodeParameters.get(index);
                        // Skips null parameters and the names excluded by ignoreParameter before
                        // the inner scan.
                        if (ignoreParameter(param)) {
                            continue;
                        }
                        for (int newIndex = 0; newIndex < newNodeParameters.size(); newIndex++) {
                            newparam = newNodeParameters.get(newIndex);
                            if (param != null && newparam != null) {
                                // Pairs with a null value on either side are passed over, as in
                                // the job settings pass.
                                if (param.getValue() == null || newparam.getValue() == null) {
                                    continue;
                                }
                                if (newparam.getName().equals(param.getName()) // check whether compare
                                        // with the same parameter
                                        && !newparam.getValue().toString().equals(param.getValue().toString())
                                        && param.isShow(oldNodeParameters)) {
                                    // The first difference found registers the component in
                                    // childForNode; the contains check keeps it listed only once.
                                    if (!childForNode.contains(change)) {
                                        childForNode.add(change);
                                    }
                                    detail = new ChangeDetail(change, ParameterValueUtil.getValue4Doc(param),
                                            ParameterValueUtil.getValue4Doc(newparam), param.getDisplayName(), status);
                                    changeDetailsForComponent.add(detail);
                                }
                            }
                        }
                    }
                    // The Parameters subgroup is created only when at least one detail was found,
                    // and it receives the whole detail list at once.
                    IChanges parameterschanges = null;
                    if (!changeDetailsForComponent.isEmpty()) {
                        parameterschanges = new ParametersChanges("Parameters");
                        parameterschanges.setChangeDetails(changeDetailsForComponent);
                        change.addChangesChild(parameterschanges);
                        parameterschanges.setStatus(status);
                    }
                    // The status is set to MODIFIED before the XML map, schema and mapper steps,
                    // whether or not the component has been listed so far.
                    change.setStatus(EChangeStatusConstant.MODIFIED.getValue());
                    // The XML map check runs only when IXmlMapService is registered. When the
                    // service reports a difference, the component is listed even without any
                    // detail, because this block adds no detail of its own.
                    if (GlobalServiceRegister.getDefault().isServiceRegistered(IXmlMapService.class)) {
                        IXmlMapService service = GlobalServiceRegister.getDefault().getService(
                                IXmlMapService.class);
                        if (service != null && service.isXmlMapComponent(findOldNode.getExternalNode())) {
                            boolean different = service.checkXMLMapDifferents(findNewNode, findOldNode);
                            if (different) {
                                if (!childForNode.contains(change)) {
                                    childForNode.add(change);
                                }
                            }
                        }
                    }
                    // Schema comparison pairs old and new metadata tables by table name. Columns
                    // are then compared by index when the column counts match, and by label when
                    // they differ.
                    List<IMetadataTable> oldtables = findOldNode.getMetadataList();
                    List<IMetadataTable> newtables = findNewNode.getMetadataList();
                    // schemaEqual is declared once per component; compareColumns starts each table
                    // as equal, so a table is attached only for its own differences.
                    boolean schemaEqual = true;
                    IMetadataTable newTable = null;
                    SchemaChanges schemasChanges;
                    // One Schemas group per component collects every changed, deleted and added
                    // table; the contains checks below keep it from being attached to the
                    // component more than once.
                    schemasChanges = new SchemaChanges("Schemas");
                    schemasChanges.setStatus(status);
                    List<IChanges> chilrenSchemas = new ArrayList<IChanges>();
                    schemasChanges.setChildrenChanges(chilrenSchemas);
                    String label;
                    IMetadataTable otherTable;
                    for (IMetadataTable table : oldtables) {
                        boolean findtable = false;
                        label = table.getTableName();
                        // The first new table with the same name is taken, and newTable keeps it
                        // for the column comparison below.
                        for (int k = 0; k < newtables.size(); k++) {
                            otherTable = newtables.get(k);
                            if (otherTable.getTableName().equals(label)) {
                                newTable = otherTable;
                                findtable = true;
                                break;
                            }
                        }
                        // modify content
                        if (findtable) {
                            List<IMetadataColumn> columns = table.getListColumns();
                            List<IMetadataColumn> newColumns = newTable.getListColumns();
                            List<IChangeDetail> changedetailsForSchema = new ArrayList<IChangeDetail>();
                            // Equal column counts are compared position by position in
                            // compareColumns; differing counts go to label-based detection of
                            // added and deleted columns.
                            if (columns.size() == newColumns.size()) {
                                SchemaChanges schemaChanges = new SchemaChanges(label);
                                schemaChanges.setStatus(status);
                                schemaChanges.setChildrenChanges(new ArrayList<IChanges>());
                                // compareColumns receives true and returns false on any field
                                // difference, adding one child per changed column under
                                // schemaChanges. The table node is kept only in that case.
                                schemaEqual = compareColumns(schemaChanges, true, columns, newColumns,
                                        changedetailsForSchema, status);
                                if (!schemaEqual) {
                                    schemaChanges.setStatus(status);
                                    schemasChanges.getChildrenChanges().add(schemaChanges);
                                    // Looks for the entry named after the old node's unique name
                                    // and gives it the Schemas group once. When no entry has that
                                    // name, including when childForNode is empty, the Schemas
                                    // group goes under change and change is listed.
                                    if (childForNode != null && childForNode.size() > 0) {
                                        boolean findComponent = false;
                                        for (IChanges cur : childForNode) {
                                            String name = cur.getName();
                                            // Existing entries are found by their name, the unique
                                            // name given at creation.
                                            if (name.equals(findOldNode.getUniqueName())) {
                                                findComponent = true;
                                                if (cur.getChildrenChanges() != null
                                                        && !cur.getChildrenChanges().contains(schemasChanges)) {
                                                    cur.getChildrenChanges().add(schemasChanges);
                                                    break;
                                                } else if (cur.getChildrenChanges() == null) {
                                                    List<IChanges> changes = new ArrayList<IChanges>();
                                                    cur.setChildrenChanges(changes);
                                                    cur.getChildrenChanges().add(schemasChanges);
                                                }
                                            }
                                        }
                                        // No entry matched the name, so the component is listed
                                        // through its own change node, which now carries the
                                        // Schemas group.
                                        if (!findComponent) {
                                            change.addChangesChild(schemasChanges);
                                            if (!childForNode.contains(change)) {
                                                childForNode.add(change);
                                            }
                                        }
                                    } else if (childForNode.size() == 0) {
                                        change.addChangesChild(schemasChanges);
                                        if (!childForNode.contains(change)) {
                                            childForNode.add(change);
                                        }
                                    }
                                }
                            } else {
                                // status is reassigned here and again in the column loops below,
                                // and set back to MODIFIED after them for the later tables of this
                                // component.
                                status = EChangeStatusConstant.MODIFIED.getValue();
                                schemasChanges.setStatus(status);
                                SchemaChanges schemaChanges;
                                schemaChanges = new SchemaChanges(label);
                                schemaChanges.setStatus(status);
                                schemaChanges.setChangeDetails(new ArrayList<IChangeDetail>());
                                schemaChanges.setChildrenChanges(new ArrayList<IChanges>());
                                boolean hasAddedColumn = false;
                                boolean hasDeletedColumn = false;
                                // Added columns are new-version columns and deleted columns are
                                // old-version columns, each found by label in detectColumns.
                                List<IMetadataColumn> allAddedColumns = detectColumns(columns, newColumns, true);
                                List<IMetadataColumn> allDeletedColumns = detectColumns(columns, newColumns, false);
                                if (!allAddedColumns.isEmpty()) {
                                    hasAddedColumn = true;
                                }
                                if (!allDeletedColumns.isEmpty()) {
                                    hasDeletedColumn = true;
                                }
                                // Counts differ but no label was found added or removed, as when
                                // labels repeat or the old table has no columns. Each new column
                                // is then listed as MODIFIED, with its fields shown as new values.
                                // Example: old labels [a] and new labels [a, a] give two column
                                // nodes named a.
                                if (!hasAddedColumn && !hasDeletedColumn) {
                                    for (IMetadataColumn col : newColumns) {
                                        IChanges columnChange;
                                        columnChange = new SchemaChanges(col.getLabel());

                                        columnChange.setStatus(status);
                                        columnChange.setChangeDetails(new ArrayList<IChangeDetail>());
                                        getAddedParamersForColumn(status, col, (SchemaChanges) columnChange);
                                        schemaChanges.addChangesChild(columnChange);
                                    }
                                } else {
                                    // Added columns show their fields on the new side; deleted
                                    // columns, in the next loop, show them on the old side,
                                    // because getAddedParamersForColumn places each value
                                    // according to the status.
                                    for (IMetadataColumn col : allAddedColumns) {
                                        status = EChangeStatusConstant.ADDED.getValue();
                                        IChanges columnChange = new SchemaChanges(col.getLabel());
                                        columnChange.setStatus(status);
                                        columnChange.setChangeDetails(new ArrayList<IChangeDetail>());
                                        getAddedParamersForColumn(status, col, (SchemaChanges) columnChange);
                                        schemaChanges.addChangesChild(columnChange);
                                    }
                                    for (IMetadataColumn col : allDeletedColumns) {
                                        status = EChangeStatusConstant.DELETED.getValue();
                                        IChanges columnChange = new SchemaChanges(col.getLabel());
                                        columnChange.setStatus(status);
                                        columnChange.setChangeDetails(new ArrayList<IChangeDetail>());
                                        getAddedParamersForColumn(status, col, (SchemaChanges) columnChange);
                                        schemaChanges.addChangesChild(columnChange);
                                    }
                                }
                                status = EChangeStatusConstant.MODIFIED.getValue();
                                // The table node is attached even if it has no column children,
                                // since in this branch a differing column count alone marks the
                                // table as changed.
                                schemasChanges.addChangesChild(schemaChanges);
                                // Same attaching rule as the equal-count path: the entry named
                                // after the old node's unique name gets the Schemas group once;
                                // otherwise change carries the group and is listed.
                                if (childForNode != null && childForNode.size() > 0) {
                                    boolean findComponent = false;
                                    for (IChanges cur : childForNode) {
                                        String name = cur.getName();
                                        if (name.equals(findOldNode.getUniqueName())) {
                                            findComponent = true;
                                            if (cur.getChildrenChanges() != null
                                                    && !cur.getChildrenChanges().contains(schemasChanges)) {
                                                cur.addChangesChild(schemasChanges);
                                                break;
                                            }
                                        }
                                    }
                                    if (!findComponent) {
                                        change.addChangesChild(schemasChanges);
                                        if (!childForNode.contains(change)) {
                                            childForNode.add(change);
                                        }
                                    }
                                } else if (childForNode.size() == 0) {
                                    change.addChangesChild(schemasChanges);
                                    if (!childForNode.contains(change)) {
                                        childForNode.add(change);
                                    }
                                }
                            }
                        } else {
                            // deleted content
                            SchemaChanges schemaChanges;
                            // A table with no namesake in the new version gets a DELETED node with
                            // no column children.
                            schemaChanges = new SchemaChanges(label);
                            schemasChanges.addChangesChild(schemaChanges);
                            schemaChanges.setStatus(EChangeStatusConstant.DELETED.getValue());
                            boolean findComponent = false;
                            // Every entry named after the old node's unique name is visited, and
                            // each gets the Schemas group only if it does not already hold it.
                            for (IChanges cur : childForNode) {
                                String name = cur.getName();
                                if (name.equals(findOldNode.getUniqueName())) {
                                    findComponent = true;
                                    if (cur.getChildrenChanges() != null
                                            && !cur.getChildrenChanges().contains(schemasChanges)) {
                                        cur.addChangesChild(schemasChanges);
                                    } else if (cur.getChildrenChanges() == null) {
                                        List<IChanges> changes = new ArrayList<IChanges>();
                                        cur.setChildrenChanges(changes);
                                        cur.addChangesChild(schemasChanges);
                                    }
                                }
                            }
                            // A component with no other change yet is listed for its deleted table.
                            if (!findComponent) {
                                change.addChangesChild(schemasChanges);
                                if (!childForNode.contains(change)) {
                                    childForNode.add(change);
                                }
                            }
                        }
                    }
                    // Second pass over the new tables: a table name absent from the old version
                    // becomes an ADDED table node with all its columns as ADDED children.
                    for (IMetadataTable table : newtables) {
                        boolean findtable = false;
                        label = table.getTableName();
                        for (int k = 0; k < oldtables.size(); k++) {
                            otherTable = oldtables.get(k);
                            if (otherTable.getTableName().equals(label)) {
                                findtable = true;
                                break;
                            }
                        }
                        if (!findtable) {
                            SchemaChanges schemaChanges = new SchemaChanges(label);
                            schemaChanges.setChildrenChanges(new ArrayList<IChanges>());
                            schemaChanges.setStatus(EChangeStatusConstant.ADDED.getValue());
                            // The added table is attached only into an existing Schemas child of
                            // the entry named after the old node's unique name. If the component
                            // has no entry yet, or its entry has no Schemas child, the node is
                            // built but not attached here.
                            for (IChanges cur : childForNode) {
                                String name = cur.getName();
                                if (name.equals(findOldNode.getUniqueName())) {
                                    if (cur.getChildrenChanges() != null) {
                                        for (IChanges ch : cur.getChildrenChanges()) {
                                            if (ch.getName().equals("Schemas")
                                                    && !ch.getChildrenChanges().contains(schemaChanges)) {
                                                ch.addChangesChild(schemaChanges);
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                            // Columns are added after the table node is attached; it is the same
                            // object, so they appear under it either way.
                            for (IMetadataColumn column : table.getListColumns()) {
                                SchemaChanges columnChange = new SchemaChanges(column.getLabel());
                                columnChange.setStatus(EChangeStatusConstant.ADDED.getValue());
                                columnChange.setChangeDetails(new ArrayList<IChangeDetail>());
                                schemaChanges.addChangesChild(columnChange);
                                getAddedParamersForColumn(EChangeStatusConstant.ADDED.getValue(), column, columnChange);
                            }
                        }
                    }

                    // Mapper table comparison runs last for every matched component, after
                    // parameters and schemas, and can still list the component.
                    setTableChanges(findOldNode, findNewNode, childForNode, change, status);

                }
                // one components is deleted
                else {
                    // A deleted component's details carry the old value and an empty new one. Only
                    // parameters shown in the old version are listed.
                    status = EChangeStatusConstant.DELETED.getValue();
                    // A fresh detail list, so this deleted component's details are not mixed with
                    // those of another component.
                    changeDetailsForComponent = new ArrayList<IChangeDetail>();
                    IChangeDetail detail;
                    change = new ComponentsChanges(oldUniqueName, oldcomponent);
                    change.setParent(this);
                    SchemaChanges schemas = new SchemaChanges("Schemas");
                    schemas.setChildrenChanges(new ArrayList<IChanges>());
                    change.setChildrenChanges(new ArrayList<IChanges>());

                    IChanges parameterChanges = new ParametersChanges("Parameters");
                    // get parameters changes
                    for (IElementParameter param : oldNodeParameters) {
                        if (param.isShow(oldNodeParameters)) {
                            Object value4Doc = ParameterValueUtil.getValue4Doc(param);
                            detail = new ChangeDetail(change, value4Doc, "", param.getDisplayName());
                            detail.setStatus(status);
                            changeDetailsForComponent.add(detail);
                        }
                    }
                    // This is the only place in the deleted branch that puts change into
                    // childForNode, and it happens only when at least one shown parameter exists.
                    // The schemas below are attached to change even when it was not listed.
                    if (!changeDetailsForComponent.isEmpty()) {
                        parameterChanges.setChangeDetails(changeDetailsForComponent);
                        change.addChangesChild(parameterChanges);
                        parameterChanges.setStatus(status);
                        if (!childForNode.contains(change)) {
                            childForNode.add(change);
                        }
                        change.setStatus(status);
                    }

                    // Each old table becomes a DELETED node holding all its columns, whose field
                    // values go on the old side because the status is DELETED.
                    List<IMetadataTable> deletedtables = oldcomponent.getMetadataList();
                    for (IMetadataTable table : deletedtables) {
                        SchemaChanges chang = new SchemaChanges(table.getTableName());
                        chang.setStatus(status);
                        chang.setChangeDetails(new ArrayList<IChangeDetail>());
                        chang.setChildrenChanges(new ArrayList<IChanges>());
                        for (IMetadataColumn column : table.getListColumns()) {
                            IChanges columnChange = new SchemaChanges(column.getLabel());
                            columnChange.setStatus(status);
                            columnChange.setChangeDetails(new ArrayList<IChangeDetail>());
                            getAddedParamersForColumn(status, column, (SchemaChanges) columnChange);
                            chang.addChangesChild(columnChange);
                        }
                        schemas.addChangesChild(chang);
                        schemas.setStatus(status);
                    }
                    // The Schemas group is attached only when the old node had at least one table.
                    if (!schemas.getChildrenChanges().isEmpty()) {
                        change.addChangesChild(schemas);

                    }

                }
            }
        }
    }

    /**
     * Decides which component parameters the comparison skips: a null parameter, any parameter
     * named NOTE, and a parameter named PREVIEW whose element is a node of the component named
     * "tMap". Example: a PREVIEW parameter on a node of any other component is still compared.
     */
    private boolean ignoreParameter(IElementParameter param) {
        if (param == null) {
            return true;
        }
        String name = param.getName();
        IElement element = param.getElement();
        // The PREVIEW rule applies only when the parameter's element is a node, and getComponent
        // must then be non-null.
        if (element instanceof INode) {
            INode node = (INode) element;
            if ("PREVIEW".equals(name) && node.getComponent().getName().equals("tMap")) {
                return true;
            }
        }
        if ("NOTE".equals(name)) {
            return true;
        }
        return false;
    }

    /**
     * Compares two equal-sized column lists by index and records each differing field as a detail
     * on its column's own list. Returns false if any field differed, and otherwise returns the
     * schemaEqual value passed in.
     */
    private boolean compareColumns(IChanges parent, boolean schemaEqual, List<IMetadataColumn> columns,
            List<IMetadataColumn> newColumns, List<IChangeDetail> changedetailsForSchema, String status) {
        // The caller's list is cleared here, and each column then gets a list of its own, so the
        // caller's list is empty on return.
        if (!changedetailsForSchema.isEmpty()) {
            changedetailsForSchema.clear();
        }
        String parameterName = "";
        IChangeDetail detail = null;
        IMetadataColumn column;
        IMetadataColumn newcolumn;
        // newColumns must be at least as long as columns; the only caller checks that the sizes
        // are equal first.
        for (int index = 0; index < columns.size(); index++) {
            column = columns.get(index);
            newcolumn = newColumns.get(index);
            // A new list per column keeps each column's details apart, so the name lookup below
            // finds that column's own node.
            changedetailsForSchema = new ArrayList<IChangeDetail>();
            // Each column's fields start from 0 or ""; a null field keeps that value.
            int length = 0;
            int precision = 0;
            int newcolumnlength = 0;
            int newcolumnprecision = 0;
            String comment = "";
            String dft = "";
            String columnlabel = "";
            String original = "";
            String pattern = "";
            String talendtype = "";
            String type = "";
            String newcomment = "";
            String newdft = "";
            String newcolumnlabel = "";
            String neworiginal = "";
            String newpattern = "";
            String newtalendtype = "";
            String newtype = "";
            // A null column on either side is passed over and never marks the schema unequal.
            if (column != null && newcolumn != null) {
                // Length and precision are unboxed from Integer into the int defaults; each string
                // field replaces its "" default only when it is non-null.
                if (column.getLength() != null) {
                    length = column.getLength();
                }
                if (column.getPrecision() != null) {
                    precision = column.getPrecision();
                }
                if (column.getComment() != null) {
                    comment = column.getComment();
                }
                if (column.getDefault() != null) {
                    dft = column.getDefault();
                }
                if (column.getLabel() != null) {
                    columnlabel = column.getLabel();
                }
                if (column.getOriginalDbColumnName() != null) {
                    original = column.getOriginalDbColumnName();
                }
                if (column.getPattern() != null) {
                    pattern = column.getPattern();
                }
                if (column.getTalendType() != null) {
                    talendtype = column.getTalendType();
                }
                if (column.getType() != null) {
                    type = column.getType();
                }
                if (newcolumn.getLength() != null) {
                    newcolumnlength = newcolumn.getLength();
                }
                if (newcolumn.getPrecision() != null) {
                    newcolumnprecision = newcolumn.getPrecision();
                }
                if (newcolumn.getComment() != null) {
                    newcomment = newcolumn.getComment();
                }
                if (newcolumn.getDefault() != null) {
                    newdft = newcolumn.getDefault();
                }
                if (newcolumn.getLabel() != null) {
                    newcolumnlabel = newcolumn.getLabel();
                }
                if (newcolumn.getOriginalDbColumnName() != null) {
                    neworiginal = newcolumn.getOriginalDbColumnName();
                }
                if (newcolumn.getPattern() != null) {
                    newpattern = newcolumn.getPattern();
                }
                if (newcolumn.getTalendType() != null) {
                    newtalendtype = newcolumn.getTalendType();
                }
                if (newcolumn.getType() != null) {
                    newtype = newcolumn.getType();
                }
                // Example: old length 10 and new length 12 give a length detail from 10 to 12;
                // because this is the column's first difference, a MODIFIED node named by the old
                // label is also added under parent.
                if (length != newcolumnlength) {
                    parameterName = "length";
                    detail = new ChangeDetail(parent, length, newcolumnlength, parameterName, status);
                    changedetailsForSchema.add(detail);
                    // A column's node is added under parent on its first difference; later ones go on
                    // the column's own detail list.
                    SchemaChanges columnchange = new SchemaChanges(columnlabel);
                    columnchange.setStatus(EChangeStatusConstant.MODIFIED.getValue());
                    columnchange.setChangeDetails(changedetailsForSchema);
                    // From the second difference on, the node added earlier is found by name and
                    // given the growing list; the newly built node is left unattached.
                    if (changedetailsForSchema.size() > 1) {
                        for (IChanges change : parent.getChildrenChanges()) {
                            if (change.getName().equals(columnchange.getName())) {
                                change.setChangeDetails(changedetailsForSchema);
                            }
                        }
                    } else {
                        parent.addChangesChild(columnchange);
                    }
                    schemaEqual = false;
                }
                if (precision != newcolumnprecision) {
                    parameterName = "precision";
                    detail = new ChangeDetail(parent, precision, newcolumnprecision, parameterName, status);
                    changedetailsForSchema.add(detail);
                    SchemaChanges columnchange = new SchemaChanges(columnlabel);
                    columnchange.setStatus(EChangeStatusConstant.MODIFIED.getValue());
                    columnchange.setChangeDetails(changedetailsForSchema);
                    if (changedetailsForSchema.size() > 1) {
                        for (IChanges change : parent.getChildrenChanges()) {
                            if (change.getName().equals(columnchange.getName())) {
                                change.setChangeDetails(changedetailsForSchema);
                            }
                        }
                    } else {
                        parent.addChangesChild(columnchange);
                    }
                    schemaEqual = false;
                }
                if (!comment.equals(newcomment)) {
                    parameterName = "comment";

                    detail = new ChangeDetail(parent, comment, newcomment, parameterName, status);
                    changedetailsForSchema.add(detail);
                    SchemaChanges columnchange = new SchemaChanges(columnlabel);
                    columnchange.setStatus(EChangeStatusConstant.MODIFIED.getValue());
                    columnchange.setChangeDetails(changedetailsForSchema);
                    if (changedetailsForSchema.size() > 1) {
                        for (IChanges change : parent.getChildrenChanges()) {
                            if (change.getName().equals(columnchange.getName())) {
                                change.setChangeDetails(changedetailsForSchema);
                            }
                        }
                    } else {
                        parent.addChangesChild(columnchange);
                    }
                    schemaEqual = false;
                }
                // dft and newdft start as "" and only take non-null values, so this check always
                // passes and the difference is decided by equals alone.
                if (dft != null && newdft != null) {
                    if (!dft.equals(newdft)) {
                        parameterName = "default";
                        detail = new ChangeDetail(parent, dft, newdft, parameterName, status);
                        changedetailsForSchema.add(detail);
                        SchemaChanges columnchange = new SchemaChanges(columnlabel);
                        columnchange.setStatus(EChangeStatusConstant.MODIFIED.getValue());
                        columnchange.setChangeDetails(changedetailsForSchema);
                        if (changedetailsForSchema.size() > 1) {
                            for (IChanges change : parent.getChildrenChanges()) {
                                if (change.getName().equals(columnchange.getName())) {
                                    change.setChangeDetails(changedetailsForSchema);
                                }
                            }
                        } else {
                            parent.addChangesChild(columnchange);
                        }
                        schemaEqual = false;
                    }
                }
                // A renamed column still gets its node under the old label. Example: old label id
                // and new label ID give a columnlabel detail from id to ID under node id.
                if (!columnlabel.equals(newcolumnlabel)) {
                    parameterName = "columnlabel";
                    detail = new ChangeDetail(parent, columnlabel, newcolumnlabel, parameterName, status);
                    changedetailsForSchema.add(detail);
                    SchemaChanges columnchange = new SchemaChanges(columnlabel);
                    columnchange.setStatus(EChangeStatusConstant.MODIFIED.getValue());
                    columnchange.setChangeDetails(changedetailsForSchema);
                    if (changedetailsForSchema.size() > 1) {
                        for (IChanges change : parent.getChildrenChanges()) {
                            if (change.getName().equals(columnchange.getName())) {
                                change.setChangeDetails(changedetailsForSchema);
                            }
                        }
                    } else {
                        parent.addChangesChild(columnchange);
                    }
                    schemaEqual = false;
                }
                if (!original.equals(neworiginal)) {
                    parameterName = "original";
                    detail = new ChangeDetail(parent, original, neworiginal, parameterName, status);
                    changedetailsForSchema.add(detail);
                    SchemaChanges columnchange = new SchemaChanges(columnlabel);
                    columnchange.setStatus(EChangeStatusConstant.MODIFIED.getValue());
                    columnchange.setChangeDetails(changedetailsForSchema);
                    if (changedetailsForSchema.size() > 1) {
                        for (IChanges change : parent.getChildrenChanges()) {
                            if (change.getName().equals(columnchange.getName())) {
                                change.setChangeDetails(changedetailsForSchema);
                            }
                        }
                    } else {
                        parent.addChangesChild(columnchange);
                    }
                    schemaEqual = false;
                }
                if (!pattern.equals(newpattern)) {
                    parameterName = "pattern";
                    detail = new ChangeDetail(parent, pattern, newpattern, parameterName, status);
                    changedetailsForSchema.add(detail);
                    SchemaChanges columnchange = new SchemaChanges(columnlabel);
                    columnchange.setStatus(EChangeStatusConstant.MODIFIED.getValue());
                    columnchange.setChangeDetails(changedetailsForSchema);
                    if (changedetailsForSchema.size() > 1) {
                        for (IChanges change : parent.getChildrenChanges()) {
                            if (change.getName().equals(columnchange.getName())) {
                                change.setChangeDetails(changedetailsForSchema);
                            }
                        }
                    } else {
                        parent.addChangesChild(columnchange);
                    }
                    schemaEqual = false;
                }
                if (!talendtype.equals(newtalendtype)) {
                    parameterName = "talendtype";
                    detail = new ChangeDetail(parent, talendtype, newtalendtype, parameterName, status);
                    changedetailsForSchema.add(detail);
                    SchemaChanges columnchange = new SchemaChanges(columnlabel);
                    columnchange.setStatus(EChangeStatusConstant.MODIFIED.getValue());
                    columnchange.setChangeDetails(changedetailsForSchema);
                    if (changedetailsForSchema.size() > 1) {
                        for (IChanges change : parent.getChildrenChanges()) {
                            if (change.getName().equals(columnchange.getName())) {
                                change.setChangeDetails(changedetailsForSchema);
                            }
                        }
                    } else {
                        parent.addChangesChild(columnchange);
                    }
                    schemaEqual = false;
                }
                if (!type.equals(newtype)) {
                    parameterName = "type";
                    detail = new ChangeDetail(parent, type, newtype, parameterName, status);
                    changedetailsForSchema.add(detail);
                    SchemaChanges columnchange = new SchemaChanges(columnlabel);
                    columnchange.setStatus(EChangeStatusConstant.MODIFIED.getValue());
                    columnchange.setChangeDetails(changedetailsForSchema);
                    if (changedetailsForSchema.size() > 1) {
                        for (IChanges change : parent.getChildrenChanges()) {
                            if (change.getName().equals(columnchange.getName())) {
                                change.setChangeDetails(changedetailsForSchema);
                            }
                        }
                    } else {
                        parent.addChangesChild(columnchange);
                    }
                    schemaEqual = false;
                }
            }
        }
        // Returns the input flag unless a difference was found, so with no columns the flag is
        // returned as passed.
        return schemaEqual;
    }

    /**
     * With isAdded true, returns the new columns whose label is not among the old labels; with
     * isAdded false, returns the old columns whose label matches no new label. Labels are compared
     * with equals, so new labels must be non-null. Example: old [a, b] and new [a, c] give added
     * [c] and deleted [b].
     */
    private List<IMetadataColumn> detectColumns(List<IMetadataColumn> oldColumns, List<IMetadataColumn> newColumns,
            boolean isAdded) {
        IMetadataColumn oldcolumn;
        IMetadataColumn newcolumn;
        List<IMetadataColumn> allColumns = new ArrayList<IMetadataColumn>();
        // Find added columns
        if (isAdded) {
            // The flag turns false as soon as one old label differs from one new label, so the
            // added search is skipped only when every column in both lists carries the same label,
            // or when the old list is empty.
            boolean allColumnFoundInNewSchema = true;
            // check whether all column weren't modified
            for (int index = 0; index < oldColumns.size(); index++) {
                oldcolumn = oldColumns.get(index);
                String oldLabel = oldcolumn.getLabel();
                for (int i = 0; i < newColumns.size(); i++) {
                    newcolumn = newColumns.get(i);
                    String newLabel = newcolumn.getLabel();
                    if (!newLabel.equals(oldLabel)) {
                        allColumnFoundInNewSchema = false;
                        break;
                    }
                }
                if (!allColumnFoundInNewSchema) {
                    break;
                }
            }
            // Membership is tested against the list of old labels, so each added column is one
            // whose label never occurs in the old table.
            if (!allColumnFoundInNewSchema) {
                List<String> oldColumnsNames = getColumnNames(oldColumns);
                for (IMetadataColumn newTableColumn : newColumns) {
                    boolean hasAddedColumn = false;
                    String newLabel = newTableColumn.getLabel();
                    if (!oldColumnsNames.contains(newLabel)) {
                        hasAddedColumn = true;
                    }
                    if (hasAddedColumn) {
                        allColumns.add(newTableColumn);
                    }
                }
            }
        } else {
            // deleted columns
            for (int index = 0; index < oldColumns.size(); index++) {
                oldcolumn = oldColumns.get(index);
                boolean findCurrentColumnInNewVersion = false;
                String oldLabel = oldcolumn.getLabel();
                for (int i = 0; i < newColumns.size(); i++) {
                    newcolumn = newColumns.get(i);
                    String newLabel = newcolumn.getLabel();
                    if (newLabel.equals(oldLabel)) {
                        findCurrentColumnInNewVersion = true;
                        break;
                    }
                }
                if (!findCurrentColumnInNewVersion) {
                    allColumns.add(oldcolumn);
                }

            }
        }
        return allColumns;
    }

    /**
     * Returns the labels in column order, keeping duplicates and nulls.
     */
    private List<String> getColumnNames(List<IMetadataColumn> oldColumns) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < oldColumns.size(); i++) {
            names.add(oldColumns.get(i).getLabel());
        }
        return names;
    }

    /**
     * For each new node, searches the old nodes for a UNIQUE_NAME parameter with the same value.
     * No match gives an ADDED component carrying every shown parameter and every table and column.
     * A match contributes only the tables whose names are absent from the old node, merged into
     * the entry the first pass built when there is one.
     */
    private void getAddedChanges(List<INode> newNodes, List<INode> oldNodes, List<IChanges> childForNode) {
        INode oldcomponent;
        INode newcomponent;
        String newUniqueName = "";
        List<IElementParameter> oldNodeParameters;
        List<IElementParameter> newNodeParameters = null;
        oldcomponent = null;
        newcomponent = null;
        // Components added
        for (int i = 0; i < newNodes.size(); i++) {
            boolean findSameComponentInOldVersion = false;
            if (newNodes.get(i) instanceof INode) {
                newcomponent = newNodes.get(i);
                newNodeParameters = newcomponent.getElementParametersWithChildrens();
                for (IElementParameter param : newNodeParameters) {
                    if (param.getName().equals(EParameterName.UNIQUE_NAME.getName())) {
                        newUniqueName = param.getValue().toString();
                        break;
                    }
                }
                // After a match, the break leaves oldcomponent on the matched old node, which the
                // else branch below reads for its tables.
                for (int j = 0; j < oldNodes.size(); j++) {
                    if (oldNodes.get(j) instanceof INode) {
                        oldcomponent = oldNodes.get(j);
                        oldNodeParameters = oldcomponent.getElementParametersWithChildrens();
                        for (IElementParameter param : oldNodeParameters) {
                            if (param.getName().equals(EParameterName.UNIQUE_NAME.getName())
                                    && param.getValue().toString().equals(newUniqueName)) {
                                findSameComponentInOldVersion = true;
                                break;
                            }

                        }
                    }
                    if (findSameComponentInOldVersion) {
                        break;
                    }
                }
            }
            // A change node is built for every new node, but it is listed only in the added branch
            // below.
            IChangeDetail detail;
            List<IChangeDetail> changeDetailsForComponent = new ArrayList<IChangeDetail>();
            IChanges change = new ComponentsChanges(newUniqueName, newcomponent);
            IChanges schemasChanges;
            change.setParent(this);
            change.setChildrenChanges(new ArrayList<IChanges>());

            // Add New parameters
            IChanges parameterChanges = new ParametersChanges("Parameters");
            parameterChanges.setChangeDetails(new ArrayList<IChangeDetail>());
            parameterChanges.setStatus(EChangeStatusConstant.ADDED.getValue());
            String status;

            // If wasn't findSameComponentInOldVersion, the component was added.
            if (!findSameComponentInOldVersion) {
                // An added component is listed at once, with its Parameters subgroup marked ADDED
                // even if no parameter is shown.
                change.addChangesChild(parameterChanges);
                if (!childForNode.contains(change)) {
                    childForNode.add(change);
                }
                change.setStatus(EChangeStatusConstant.ADDED.getValue());
                // Each shown parameter becomes a detail with an empty old side and its display
                // form on the new side.
                for (IElementParameter param : newNodeParameters) {
                    if (param.isShow(newNodeParameters)) {
                        detail = new ChangeDetail(change, "", ParameterValueUtil.getValue4Doc(param), param.getDisplayName());
                        detail.setStatus(EChangeStatusConstant.ADDED.getValue());
                        changeDetailsForComponent.add(detail);
                    }
                    parameterChanges.setChangeDetails(changeDetailsForComponent);
                }
                // Every table and column of the added node is listed as ADDED, with field values
                // on the new side.
                List<IMetadataTable> newtables = newcomponent.getMetadataList();
                schemasChanges = new SchemaChanges("Schemas");
                schemasChanges.setStatus(EChangeStatusConstant.ADDED.getValue());
                List<IChanges> chilrenSchemas = new ArrayList<IChanges>();
                schemasChanges.setChildrenChanges(chilrenSchemas);
                status = EChangeStatusConstant.ADDED.getValue();
                for (IMetadataTable table : newtables) {
                    String label = table.getTableName();
                    SchemaChanges schemaChanges = new SchemaChanges(label);
                    schemaChanges.setChildrenChanges(new ArrayList<IChanges>());

                    for (IMetadataColumn column : table.getListColumns()) {
                        SchemaChanges columnChange = new SchemaChanges(column.getLabel());
                        columnChange.setChangeDetails(new ArrayList<IChangeDetail>());
                        getAddedParamersForColumn(status, column, columnChange);
                        columnChange.setStatus(EChangeStatusConstant.ADDED.getValue());
                        schemaChanges.addChangesChild(columnChange);
                    }
                    schemaChanges.setStatus(EChangeStatusConstant.ADDED.getValue());
                    schemasChanges.addChangesChild(schemaChanges);
                }
                // The children list was set when change was built, so the Schemas group is
                // attached even when the node has no tables.
                if (change.getChildrenChanges() != null) {
                    change.addChangesChild(schemasChanges);
                }
            } else {
                // Modify changes and add changes for tables
                String label = "";
                // Matched component: only new tables with no same-named old table are reported,
                // all as ADDED; differences inside matched tables come from the first pass.
                IMetadataTable current = null;
                boolean foundtable = false;
                status = EChangeStatusConstant.ADDED.getValue();
                List<IMetadataTable> newtables = newcomponent.getMetadataList();
                List<IMetadataTable> oldtables = oldcomponent.getMetadataList();
                IMetadataTable oldtable;
                schemasChanges = new SchemaChanges("Schemas");
                schemasChanges.setChildrenChanges(new ArrayList<IChanges>());
                for (IMetadataTable table : newtables) {
                    current = table;
                    label = table.getTableName();
                    SchemaChanges schemaChanges = new SchemaChanges(label);
                    schemaChanges.setChildrenChanges(new ArrayList<IChanges>());
                    // Stops at the first old table with the same name, and foundtable records
                    // whether one was seen.
                    for (int k = 0; k < oldtables.size(); k++) {
                        oldtable = oldtables.get(k);
                        if (oldtable.getTableName().equals(label)) {
                            foundtable = true;
                            break;
                        }
                        foundtable = false;
                    }
                    // the table is new in this version
                    if (!foundtable) {

                        // Each new table gets an ADDED node under this call's Schemas group, with
                        // its columns as ADDED children whose fields are on the new side.
                        SchemaChanges schemachanges = new SchemaChanges(label);
                        schemachanges.setStatus(status);
                        schemachanges.setChildrenChanges(new ArrayList<IChanges>());
                        schemasChanges.addChangesChild(schemachanges);
                        for (IMetadataColumn column : current.getListColumns()) {
                            SchemaChanges columnChange = new SchemaChanges(column.getLabel());
                            columnChange.setChangeDetails(new ArrayList<IChangeDetail>());
                            schemachanges.addChangesChild(columnChange);
                            getAddedParamersForColumn(status, column, columnChange);
                            columnChange.setStatus(EChangeStatusConstant.ADDED.getValue());
                        }

                        // When an entry for this component already exists, it keeps its children
                        // and gets this schemas group, unless it holds a Schemas group already:
                        // getModefiedAndDeletedChanges put the new tables there.
                        boolean ComponentChangesAlreadyInTree = false;
                        for (IChanges ch : childForNode) {
                            if (ch.getName().equals(newcomponent.getUniqueName())) {
                                boolean hasSchemas = false;
                                for (IChanges c : ch.getChildrenChanges()) {
                                    if (c.getName().equals("Schemas")) {
                                        hasSchemas = true;
                                    }
                                }
                                if (!hasSchemas) {
                                    ch.addChangesChild(schemasChanges);
                                }
                                ComponentChangesAlreadyInTree = true;
                            }
                        }
                        // No entry exists for the component yet, so a new ComponentsChanges built
                        // from the new node carries the Schemas group.
                        if (!ComponentChangesAlreadyInTree) {
                            IChanges comchange = new ComponentsChanges(newcomponent.getUniqueName(), newcomponent);
                            comchange.setParent(this);
                            comchange.setChildrenChanges(new ArrayList<IChanges>());
                            comchange.setChangeDetails(new ArrayList<IChangeDetail>());
                            comchange.addChangesChild(schemasChanges);
                            if (!childForNode.contains(change)) {
                                childForNode.add(comchange);
                            }
                        }

                    }
                }
            }

        }
    }

    /**
     * Adds nine details to a column node in a fixed order: comment, default, label, length,
     * originalDBName, pattern, precision, talendtype and type. With DELETED status the column's
     * value is the old side and the other side is " " or 0; with any other status the sides are
     * swapped. Example: a deleted column of length 20 gives a length detail from 20 to 0.
     */
    private void getAddedParamersForColumn(String status, IMetadataColumn column, SchemaChanges columnChange) {
        IChangeDetail detail;
        String paremeterName = "comment";
        // value is reset to " " for each field, so that a null or empty field shows " ".
        String value = " ";
        if (column.getComment() != null) {
            if (!"".equals(column.getComment())) {
                value = column.getComment();
            }
        }
        // Only DELETED puts the value on the old side; ADDED and MODIFIED both put it on the new
        // side.
        if (status.equals(EChangeStatusConstant.DELETED.getValue())) {
            detail = new ChangeDetail(columnChange, value, " ", paremeterName, status);
        } else {
            detail = new ChangeDetail(columnChange, " ", value, paremeterName, status);

        }
        columnChange.addDetailsChild(detail);
        paremeterName = "default";
        value = " ";
        if (column.getDefault() != null) {
            if (!"".equals(column.getDefault())) {
                value = column.getDefault();
            }
        }
        if (status.equals(EChangeStatusConstant.DELETED.getValue())) {
            detail = new ChangeDetail(columnChange, value, " ", paremeterName, status);
        } else {
            detail = new ChangeDetail(columnChange, " ", value, paremeterName, status);

        }
        columnChange.addDetailsChild(detail);
        // This detail is named label, while compareColumns names the same field columnlabel; these
        // names are the labels shown in the tree.
        paremeterName = "label";
        value = " ";
        if (column.getLabel() != null) {
            if (!"".equals(column.getLabel())) {
                value = column.getLabel();
            }
        }
        if (status.equals(EChangeStatusConstant.DELETED.getValue())) {
            detail = new ChangeDetail(columnChange, value, " ", paremeterName, status);
        } else {
            detail = new ChangeDetail(columnChange, " ", value, paremeterName, status);

        }
        columnChange.addDetailsChild(detail);
        paremeterName = "length";
        // len is shared by length and precision and reset to 0 for each, so a null one shows 0.
        Integer len = 0;
        if (column.getLength() != null) {
            if (!"".equals(column.getLength())) {
                len = column.getLength();
            }
        }
        if (status.equals(EChangeStatusConstant.DELETED.getValue())) {
            detail = new ChangeDetail(columnChange, len, 0, paremeterName, status);
        } else {
            detail = new ChangeDetail(columnChange, 0, len, paremeterName, status);

        }
        columnChange.addDetailsChild(detail);
        paremeterName = "originalDBName";
        value = " ";
        if (column.getOriginalDbColumnName() != null) {
            if (!"".equals(column.getOriginalDbColumnName())) {
                value = column.getOriginalDbColumnName();
            }
        }
        if (status.equals(EChangeStatusConstant.DELETED.getValue())) {
            detail = new ChangeDetail(columnChange, value, " ", paremeterName, status);
        } else {
            detail = new ChangeDetail(columnChange, " ", value, paremeterName, status);

        }
        columnChange.addDetailsChild(detail);
        paremeterName = "pattern";
        value = " ";
        if (column.getPattern() != null) {
            if (!"".equals(column.getPattern())) {
                value = column.getPattern();
            }
        }
        if (status.equals(EChangeStatusConstant.DELETED.getValue())) {
            detail = new ChangeDetail(columnChange, value, " ", paremeterName, status);
        } else {
            detail = new ChangeDetail(columnChange, " ", value, paremeterName, status);

        }
        columnChange.addDetailsChild(detail);
        paremeterName = "precision";
        len = 0;
        if (column.getPrecision() != null) {
            if (!"".equals(column.getPrecision())) {
                len = column.getPrecision();
            }
        }
        if (status.equals(EChangeStatusConstant.DELETED.getValue())) {
            detail = new ChangeDetail(columnChange, len, 0, paremeterName, status);
        } else {
            detail = new ChangeDetail(columnChange, 0, len, paremeterName, status);

        }
        columnChange.addDetailsChild(detail);
        paremeterName = "talendtype";
        value = " ";
        if (column.getTalendType() != null) {
            if (!"".equals(column.getTalendType())) {
                value = column.getTalendType();
            }
        }
        if (status.equals(EChangeStatusConstant.DELETED.getValue())) {
            detail = new ChangeDetail(columnChange, value, " ", paremeterName, status);
        } else {
            detail = new ChangeDetail(columnChange, " ", value, paremeterName, status);

        }
        columnChange.addDetailsChild(detail);
        paremeterName = "type";
        value = " ";
        if (column.getType() != null) {
            if (!"".equals(column.getType())) {
                value = column.getType();
            }
        }
        if (status.equals(EChangeStatusConstant.DELETED.getValue())) {
            detail = new ChangeDetail(columnChange, value, " ", paremeterName, status);
        } else {
            detail = new ChangeDetail(columnChange, " ", value, paremeterName, status);

        }
        columnChange.addDetailsChild(detail);
    }

    /**
     * Connections are taken from each node's outgoing connections and paired by unique name. Each
     * old connection is compared with its new namesake or reported DELETED; then each new
     * connection whose name no old connection uses is reported ADDED. A connector node joins the
     * group only when something differs or when it is added or deleted.
     */
    protected void generateConnectorsChangesChildren(List<INode> newNodes, List<INode> oldNodes, IChanges connectorChanges) {
        children.add(connectorChanges);
        connectorChanges.setChildrenChanges(new ArrayList<IChanges>());
        connectorChanges.setChangeDetails(new ArrayList<IChangeDetail>());
        IChanges connector;
        IChanges parameter;
        // findconnector is reset for each old node and for each of its connections, so one
        // connection's result never carries over to the next.
        boolean findconnector = false;
        Connection oldconn;
        // After a match, the breaks leave newconn on the matched new connection, which the
        // comparison below reads.
        Connection newconn = null;
        String parametername = "";
        IChangeDetail detail = null;
        String value;
        String oldname;
        IElementParameter newparam;
        IChanges paramters;
        String status = "";
        // modified and deleted connectors
        for (INode oldnode : oldNodes) {
            findconnector = false;
            for (int i = 0; i < oldnode.getOutgoingConnections().size(); i++) {
                findconnector = false;
                // Outgoing connections are cast to the designer's Connection class, so each one
                // must be an instance of it.
                oldconn = (Connection) oldnode.getOutgoingConnections().get(i);
                String searchname = oldconn.getUniqueName();
                for (INode newnode : newNodes) {
                    for (int j = 0; j < newnode.getOutgoingConnections().size(); j++) {
                        newconn = (Connection) newnode.getOutgoingConnections().get(j);
                        if (newconn.getUniqueName().equals(searchname)) {
                            // When both connections are PARALLELIZE, a name match counts only if
                            // their source and target unique names are also equal; otherwise the
                            // search goes on through the other new connections. For any other pair
                            // of line styles, the name alone decides.
                            if (newconn.getLineStyle().equals(EConnectionType.PARALLELIZE)
                                    && oldconn.getLineStyle().equals(EConnectionType.PARALLELIZE)) {
                                if (newconn.getTarget().getUniqueName().equals(oldconn.getTarget().getUniqueName())
                                        && newconn.getSource().getUniqueName().equals(oldconn.getSource().getUniqueName())) {
                                    findconnector = true;
                                } else {
                                    findconnector = false;
                                }
                            } else {
                                findconnector = true;
                            }
                            if (findconnector) {
                                break;
                            }
                        }
                    }
                    if (findconnector) {
                        break;
                    }
                }
                if (findconnector) {
                    // A matched connector always gets Parameters and Source & Target children,
                    // empty or not, but it is attached to the group only when changed is set.
                    status = EChangeStatusConstant.MODIFIED.getValue();
                    // The connector node is named by the connection's unique name, which both
                    // sides share here.
                    connector = new ConnectorsChanges(oldconn.getUniqueName());
                    parameter = new ParametersChanges("Parameters");
                    IChanges sourcetarget = new SourceTargetChanges("Source & Target");
                    sourcetarget.setStatus(status);
                    sourcetarget.setChangeDetails(new ArrayList<IChangeDetail>());
                    parameter.setStatus(status);
                    connector.setStatus(status);
                    connector.setChangeDetails(new ArrayList<IChangeDetail>());
                    connector.setChildrenChanges(new ArrayList<IChanges>());
                    connector.addChangesChild(parameter);
                    connector.addChangesChild(sourcetarget);
                    parameter.setChangeDetails(new ArrayList<IChangeDetail>());
                    // get changes from new version one.
                    boolean changed = false;
                    // Source and target are compared by unique name, so a connection moved to
                    // another component shows the two component names as old and new values.
                    if (!oldconn.getSource().getUniqueName().equals(newconn.getSource().getUniqueName())) {
                        parametername = "Source";
                        detail = new ChangeDetail(sourcetarget, oldconn.getSource().getUniqueName(), newconn.getSource()
                                .getUniqueName(), parametername, status);
                        sourcetarget.addDetailsChild(detail);
                        changed = true;
                    }
                    if (!oldconn.getTarget().getUniqueName().equals(newconn.getTarget().getUniqueName())) {
                        parametername = "Target";
                        detail = new ChangeDetail(sourcetarget, oldconn.getTarget().getUniqueName(), newconn.getTarget()
                                .getUniqueName(), parametername, status);
                        sourcetarget.addDetailsChild(detail);
                        changed = true;
                    }
                    // Parameters changes
                    IElementParameter newParam;
                    // For each old parameter, the first new parameter with the same name that is
                    // shown, non-null and different from the old value produces a detail. Example:
                    // old X is hidden with value 1 and new X is shown with value 1; the old side
                    // compares as "", so X is reported, with display values taken from both
                    // parameters.
                    for (IElementParameter param : oldconn.getElementParameters()) {
                        boolean paramDiff = false;
                        oldname = param.getName();
                        // value starts as "" for each parameter, so a null-valued or hidden old
                        // parameter is compared as "".
                        value = "";
                        if (param.getValue() != null) {
                            if (param.isShow(oldconn.getElementParameters())) {
                                value = param.getValue().toString();
                            }
                        }
                        newParam = null;
                        for (int k = 0; k < newconn.getElementParameters().size(); k++) {
                            newparam = newconn.getElementParameters().get(k);
                            // A hidden or null new parameter never counts as a difference, so a
                            // parameter that becomes hidden is not reported.
                            if (newparam.getName().equals(oldname) && newparam.isShow(newconn.getElementParameters())
                                    && newparam.getValue() != null && !newparam.getValue().toString().equals(value)) {
                                paramDiff = true;
                                newParam = newparam;
                                break;
                            }
                        }
                        if (paramDiff) {
                            parametername = param.getDisplayName();

                            detail = new ChangeDetail(parameter, ParameterValueUtil.getValue4Doc(param),
                                    ParameterValueUtil.getValue4Doc(newParam), parametername, status);
                            parameter.addDetailsChild(detail);
                            changed = true;
                        }
                    }
                    if (changed) {
                        connectorChanges.addChangesChild(connector);
                    }
                } else {
                    // deleted connectors
                    status = EChangeStatusConstant.DELETED.getValue();

                    // The node is built before the name check; if a node of the same name already
                    // exists, this one is dropped without being attached.
                    connector = new ConnectorsChanges(oldconn.getUniqueName());
                    IChanges sourcetarget = new SourceTargetChanges("Source & Target");
                    sourcetarget.setStatus(status);
                    connector.setChildrenChanges(new ArrayList<IChanges>());
                    connector.setStatus(status);
                    connector.setChangeDetails(new ArrayList<IChangeDetail>());
                    IChanges ch;
                    boolean sameNameConnectorExsist = false;
                    // A deleted connector is skipped when the group already holds a node of the
                    // same name, such as one added earlier in this pass.
                    for (int index = 0; index < connectorChanges.getChildrenChanges().size(); index++) {
                        ch = connectorChanges.getChildrenChanges().get(index);
                        if (ch.getName().equals(oldconn.getUniqueName())) {
                            sameNameConnectorExsist = true;
                            break;
                        }
                    }
                    if (!sameNameConnectorExsist) {
                        connector.addChangesChild(sourcetarget);
                        sourcetarget.setChangeDetails(new ArrayList<IChangeDetail>());
                        connectorChanges.addChangesChild(connector);
                        parametername = "Source";
                        // A deleted connector lists its old source and target names with an empty
                        // new side, followed by every shown old parameter.
                        detail = new ChangeDetail(sourcetarget, oldconn.getSource().getUniqueName(), "", parametername, status);
                        sourcetarget.addDetailsChild(detail);
                        parametername = "Target";
                        detail = new ChangeDetail(sourcetarget, oldconn.getTarget().getUniqueName(), "", parametername, status);
                        sourcetarget.addDetailsChild(detail);
                        paramters = new ParametersChanges("Parameters");
                        paramters.setChangeDetails(new ArrayList<IChangeDetail>());
                        connector.addChangesChild(paramters);
                        for (IElementParameter p : oldconn.getElementParameters()) {
                            if (p != null) {
                                if (p.isShow(oldconn.getElementParameters())) {
                                    parametername = p.getDisplayName();
                                    detail = new ChangeDetail(paramters, ParameterValueUtil.getValue4Doc(p), "", parametername,
                                            status);
                                    paramters.addDetailsChild(detail);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Added connectors
        boolean findConnectorInOldVersion = false;
        for (INode newnode : newNodes) {
            // The raw list elements are cast one by one to Connection, as in the first pass.
            List newconns = newnode.getOutgoingConnections();
            for (int i = 0; i < newconns.size(); i++) {
                Connection conn = (Connection) newconns.get(i);
                String connName = conn.getUniqueName();
                for (INode old : oldNodes) {
                    findConnectorInOldVersion = false;
                    List oldconns = old.getOutgoingConnections();
                    for (int j = 0; j < oldconns.size(); j++) {
                        Connection oldConnection = (Connection) oldconns.get(j);
                        if (oldConnection.getUniqueName().equals(connName)) {
                            findConnectorInOldVersion = true;
                            break;
                        }

                    }
                    if (findConnectorInOldVersion) {
                        break;
                    }
                }
                // An added connector is named by the new connection's unique name and attached at
                // once. It lists the new source and target with an empty old side, then every
                // shown parameter's display value on the new side.
                if (!findConnectorInOldVersion) {
                    status = EChangeStatusConstant.ADDED.getValue();
                    connector = new ConnectorsChanges(connName);
                    IChanges sourcetarget = new SourceTargetChanges("Source & Target");
                    sourcetarget.setChangeDetails(new ArrayList<IChangeDetail>());
                    connector.setChangeDetails(new ArrayList<IChangeDetail>());
                    connector.setChildrenChanges(new ArrayList<IChanges>());
                    connector.setStatus(status);
                    connector.addChangesChild(sourcetarget);
                    connectorChanges.addChangesChild(connector);
                    parametername = "Source";
                    detail = new ChangeDetail(sourcetarget, "", conn.getSource().getUniqueName(), parametername, status);
                    sourcetarget.addDetailsChild(detail);
                    parametername = "Target";
                    detail = new ChangeDetail(sourcetarget, "", conn.getTarget().getUniqueName(), parametername, status);
                    sourcetarget.addDetailsChild(detail);
                    paramters = new ParametersChanges("Parameters");
                    paramters.setChangeDetails(new ArrayList<IChangeDetail>());
                    connector.addChangesChild(paramters);
                    for (IElementParameter p : conn.getElementParameters()) {
                        if (p != null) {
                            if (p.isShow(conn.getElementParameters())) {
                                parametername = p.getDisplayName();
                                detail = new ChangeDetail(paramters, "", ParameterValueUtil.getValue4Doc(p), parametername,
                                        status);
                                paramters.addDetailsChild(detail);
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the live children list, so changes made through it alter this root's tree.
     */
    @Override
    public List<IChanges> getChildrenChanges() {
        return children;
    }

    /**
     * Inserting by index is ignored on the root; groups enter children only through the generate
     * methods.
     */
    @Override
    public void addChangesChild(int index, IChanges change) {

    }

    /**
     * The root has no title, image or tool tip of its own: createTitle, getTitle, getImage and
     * getToolTipText return null, while setTitle, setImage and dispose do nothing.
     */
    @Override
    public String createTitle(boolean html) {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public void dispose() {

    }

    @Override
    public Image getImage() {
        return null;
    }

    @Override
    public String getToolTipText() {
        return null;
    }

    @Override
    public void setImage(Image img) {

    }

    /**
     * Returns a new empty list on each call, so the root never holds details and adding to the
     * result does not change it.
     */
    @Override
    public List<IChangeDetail> getChangeDetails() {
        return new ArrayList<IChangeDetail>();
    }

    /**
     * The old version's label, fixed at construction.
     */
    @Override
    public String getName() {
        return this.jobName;
    }

    public IRepositoryViewObject getNewVersion() {
        return this.newVersion;
    }

    public IRepositoryViewObject getOldVersion() {
        return this.oldVersion;
    }

    /**
     * Always the empty string.
     */
    public String getSVNVersion() {
        return "";
    }

    /**
     * Returns the same value as getName.
     */
    public String getSVNName() {
        return this.jobName;
    }

    @Override
    public boolean isEnableHover() {
        return this.enableHover;
    }

    @Override
    public void setEnableHover(boolean enableHover) {
        this.enableHover = enableHover;
    }

    /**
     * Compares var-table entries paired by name, as initOutTableChanges does; names only in the new
     * version come last. Each differing entry gets its own node and detail list. A missing entry
     * and null fields compare as "". Example: old [a, b], new [a] → b is reported as deleted, its
     * expression, name and type compared with ""; old [a], new [a, b] → b is reported as added.
     */
    private boolean initVarTableChanges(List<ExternalMapperTableEntry> oldEntrys,
            List<ExternalMapperTableEntry> newEntrys, List<IChangeDetail> changedetailsForVar, IChanges varChange, String status) {
        // The caller's list is cleared and then replaced for each entry name, so it stays empty
        // and each entry's details live only on that entry's own node.
        changedetailsForVar.clear();
        boolean equal = true;
        // LinkedHashMap keeps first-seen order; a repeated name keeps its first position but holds
        // the last entry with that name.
        Map<String, ExternalMapperTableEntry> oldEntriesMap = new LinkedHashMap<String, ExternalMapperTableEntry>();
        Map<String, ExternalMapperTableEntry> newEntriesMap = new LinkedHashMap<String, ExternalMapperTableEntry>();
        for (ExternalMapperTableEntry entry : oldEntrys) {
            oldEntriesMap.put(entry.getName(), entry);
        }
        for (ExternalMapperTableEntry entry : newEntrys) {
            newEntriesMap.put(entry.getName(), entry);
        }
        // Old names come first in old order, followed by the names found only in the new table, in
        // new order.
        Set<String> names = new LinkedHashSet<String>(oldEntriesMap.keySet());
        names.addAll(newEntriesMap.keySet());
        for (String entryName : names) {
            ExternalMapperTableEntry oldentry = oldEntriesMap.get(entryName);
            ExternalMapperTableEntry newentry = newEntriesMap.get(entryName);
            changedetailsForVar = new ArrayList<IChangeDetail>();
            // The entry node takes this per-entry status, while each detail carries the status
            // passed in by the caller.
            String entryStatus = oldentry == null ? EChangeStatusConstant.ADDED.getValue()
                    : newentry == null ? EChangeStatusConstant.DELETED.getValue() : EChangeStatusConstant.MODIFIED.getValue();
            String oldExp = "";
            String oldName = "";
            String oldType = "";
            if (oldentry != null) {
                oldExp = oldentry.getExpression();
                oldName = oldentry.getName();
                oldType = oldentry.getType();
            }

            String newExp = "";
            String newName = "";
            String newType = "";
            if (newentry != null) {
                newExp = newentry.getExpression();
                newName = newentry.getName();
                newType = newentry.getType();
            }
            if (oldExp == null) {
                oldExp = "";
            }
            if (oldName == null) {
                oldName = "";
            }
            if (oldType == null) {
                oldType = "";
            }
            if (newExp == null) {
                newExp = "";
            }
            if (newName == null) {
                newName = "";
            }
            if (newType == null) {
                newType = "";
            }
            if (!oldExp.equals(newExp)) {
                IChangeDetail detail = new ChangeDetail(varChange, oldExp, newExp, "Expression", status);
                changedetailsForVar.add(detail);
                // Names are the map keys, so oldName and newName differ only when one side is
                // absent. The node is named by the old name whenever the old entry exists.
                IChanges expChange = new VarTableChanges(oldentry != null ? oldName : newName);
                expChange.setStatus(entryStatus);
                expChange.setChangeDetails(changedetailsForVar);
                // The entry's node is added on its first difference; later ones go on its list.
                if (changedetailsForVar.size() > 1) {
                    for (IChanges ch : varChange.getChildrenChanges()) {
                        if (ch.getName().equals(expChange.getName())) {
                            ch.setChangeDetails(changedetailsForVar);
                        }
                    }
                } else {
                    varChange.addChangesChild(expChange);
                }
                equal = false;
            }
            if (!oldName.equals(newName)) {
                IChangeDetail detail = new ChangeDetail(varChange, oldName, newName, "Name", status);
                changedetailsForVar.add(detail);
                IChanges expChange = new VarTableChanges(oldentry != null ? oldName : newName);
                expChange.setStatus(entryStatus);
                expChange.setChangeDetails(changedetailsForVar);
                if (changedetailsForVar.size() > 1) {
                    for (IChanges ch : varChange.getChildrenChanges()) {
                        if (ch.getName().equals(expChange.getName())) {
                            ch.setChangeDetails(changedetailsForVar);
                        }
                    }
                } else {
                    varChange.addChangesChild(expChange);
                }
                equal = false;
            }
            if (!oldType.equals(newType)) {
                IChangeDetail detail = new ChangeDetail(varChange, oldType, newType, "Type", status);
                changedetailsForVar.add(detail);
                IChanges expChange = new VarTableChanges(oldentry != null ? oldName : newName);
                expChange.setStatus(entryStatus);
                expChange.setChangeDetails(changedetailsForVar);
                if (changedetailsForVar.size() > 1) {
                    for (IChanges ch : varChange.getChildrenChanges()) {
                        if (ch.getName().equals(expChange.getName())) {
                            ch.setChangeDetails(changedetailsForVar);
                        }
                    }
                } else {
                    varChange.addChangesChild(expChange);
                }
                equal = false;
            }

        }

        return equal;
    }

    /**
     * Pairs mapper table entries by name and compares only their expressions. Entries only in the
     * old table are collected under a DELETED group, entries only in the new table under an ADDED
     * group, and a changed expression becomes a detail named after the entry. Returns false if any
     * entry was added, deleted or changed. Example: old [a, b] and new [b, c], with b unchanged,
     * give DELETED child a, ADDED child c, and a return value of false.
     */
    private boolean initOutTableChanges(List<ExternalMapperTableEntry> oldEntrys,
            List<ExternalMapperTableEntry> newEntrys, List<IChangeDetail> changedetailsForVar, IChanges varChange, String status) {
        boolean equal = true;
        Map<String, ExternalMapperTableEntry> oldEntriesMap = new LinkedHashMap<String, ExternalMapperTableEntry>();
        Map<String, ExternalMapperTableEntry> newEntriesMap = new LinkedHashMap<String, ExternalMapperTableEntry>();
        for (int k = 0; k < oldEntrys.size(); k++) {
            ExternalMapperTableEntry entry = oldEntrys.get(k);
            oldEntriesMap.put(entry.getName(), entry);
        }
        for (int k = 0; k < newEntrys.size(); k++) {
            ExternalMapperTableEntry entry = newEntrys.get(k);
            newEntriesMap.put(entry.getName(), entry);
        }

        List<IChanges> onlyInOldChanges = new ArrayList<IChanges>();
        // Starts with every new name and removes each one also found in the old table, leaving the
        // names that exist only in the new table.
        List<String> onlyInNewEntries = new ArrayList<String>(newEntriesMap.keySet());
        ExternalMapperTableEntry oldentry, newentry;
        String newExp;
        for (String name : oldEntriesMap.keySet()) {
            oldentry = oldEntriesMap.get(name);
            newentry = newEntriesMap.get(name);
            // A null expression compares as "", so null and empty expressions count as equal.
            String oldExp = (oldentry.getExpression() == null) ? "" : oldentry.getExpression();
            IChangeDetail detail = null;

            if (newentry == null) {
                onlyInOldChanges.add(new VarTableChanges(name));
                equal = false;
            } else {
                onlyInNewEntries.remove(name);
                newExp = newentry.getExpression() == null ? "" : newentry.getExpression();
                if (!oldExp.equals(newExp)) {
                    // The detail is named after the entry and goes into the list passed in, which
                    // handlePropertiesDiff shares with its Properties node.
                    detail = new ChangeDetail(varChange, oldExp, newExp, name, status);
                }
            }
            if (detail != null) {
                changedetailsForVar.add(detail);
                IChanges expChange = new VarTableChanges("Expression");
                expChange.setStatus(EChangeStatusConstant.MODIFIED.getValue());
                expChange.setChangeDetails(changedetailsForVar);
                // When varChange already has children, each child's detail list is set to this
                // shared list and no Expression node is added; when it has none, the Expression
                // node is added carrying the list.
                if (varChange.getChildrenChanges().size() > 0) {
                    for (IChanges ch : varChange.getChildrenChanges()) {
                        ch.setChangeDetails(changedetailsForVar);
                    }
                } else if (varChange.getChildrenChanges().size() == 0) {
                    varChange.addChangesChild(expChange);
                }
                equal = false;
            }
        }
        IChanges oldChanges;
        if (!onlyInOldChanges.isEmpty()) {
            String label = null;
            // The group label is the old version's label and version joined by an underscore.
            // Without an old version, a CompareDiffChangesRoot uses the property of the item
            // getCurrentProcess returns.
            IRepositoryViewObject oldOne = this.getOldVersion();
            if (oldOne != null) {
                label = oldOne.getLabel() + "_" + oldOne.getVersion();
            } else {
                if (this instanceof CompareDiffChangesRoot) {
                    Item currentProcess = ((CompareDiffChangesRoot) this).getCurrentProcess();

                    if (currentProcess != null && currentProcess.getProperty() != null) {
                        Property property = currentProcess.getProperty();
                        label = property.getLabel() + "_" + property.getVersion();
                    }
                }
            }
            // The group's name is the DELETED status value followed by " in " and the label.
            oldChanges = new VarTableChanges(EChangeStatusConstant.DELETED.getValue() + " in " + label);
            oldChanges.setStatus(EChangeStatusConstant.DELETED.getValue());
            oldChanges.setChildrenChanges(onlyInOldChanges);
            varChange.addChangesChild(oldChanges);
        }

        // entries only present in the new version are listed here; modified ones were handled above

        IChanges newChanges;
        // The added group is labelled from the new version or, for a CompareDiffChangesRoot
        // without one, from the property of the item getSVNProcess returns.
        IRepositoryViewObject newOne = this.getNewVersion();
        String label = null;
        if (newOne != null) {
            label = newOne.getLabel() + "_" + newOne.getVersion();
        } else {
            if (this instanceof CompareDiffChangesRoot) {
                Item svnProcess = ((CompareDiffChangesRoot) this).getSVNProcess();
                if (svnProcess != null && svnProcess.getProperty() != null) {
                    Property property = svnProcess.getProperty();
                    label = property.getLabel() + "_" + property.getVersion();
                }
            }
        }
        // The added group is attached only when it has children. Each added or deleted entry marks
        // the table as unequal.
        newChanges = new VarTableChanges(EChangeStatusConstant.ADDED.getValue() + " in " + label);
        newChanges.setStatus(EChangeStatusConstant.ADDED.getValue());
        for (String name : onlyInNewEntries) {
            IChanges detail = new VarTableChanges(name);
            newChanges.addChangesChild(detail);
            equal = false;
        }
        if (!newChanges.getChildrenChanges().isEmpty()) {
            varChange.addChangesChild(newChanges);
        }

        return equal;
    }

    /**
     * Runs the mapper comparison only when both nodes are Node instances whose external data are
     * ExternalMapperData; other components are left untouched. Input, output and var tables are
     * compared in that order, and each comparison may attach its own group and list the component.
     */
    private void setTableChanges(INode findOldNode, INode findNewNode, List<IChanges> childForNode, IChanges change,
            String status) {
        // The passed status is replaced by MODIFIED, so every group built below starts as MODIFIED
        // whatever the caller passed.
        status = EChangeStatusConstant.MODIFIED.getValue();
        if (findOldNode instanceof Node && findNewNode instanceof Node) {
            IExternalData oldExtData = ((Node) findOldNode).getExternalData();
            IExternalData newExtData = ((Node) findNewNode).getExternalData();
            if (oldExtData instanceof ExternalMapperData && newExtData instanceof ExternalMapperData) {
                List<ExternalMapperTable> oldInputTables = ((ExternalMapperData) oldExtData).getInputTables();
                List<ExternalMapperTable> oldOutputTables = ((ExternalMapperData) oldExtData).getOutputTables();

                List<ExternalMapperTable> oldVarTables = ((ExternalMapperData) oldExtData).getVarsTables();

                List<ExternalMapperTable> newInputTables = ((ExternalMapperData) newExtData).getInputTables();
                List<ExternalMapperTable> newOutputTables = ((ExternalMapperData) newExtData).getOutputTables();

                List<ExternalMapperTable> newVarTables = ((ExternalMapperData) newExtData).getVarsTables();

                setInTableChanges(oldInputTables, newInputTables, findOldNode, childForNode, change, status);

                setOutTableChanges(oldOutputTables, newOutputTables, findOldNode, childForNode, change, status);

                setVarTableChanges(oldVarTables, newVarTables, findOldNode, childForNode, change, status);

            }
        }
    }

    /**
     * Input tables are matched by name. Matched tables go through handlePropertiesDiff; unmatched
     * ones are marked DELETED or ADDED under the InputTable group, which is attached to the entry
     * whose name equals the old node's unique name, or lists the component when it has none yet.
     */
    private void setInTableChanges(List<ExternalMapperTable> oldInputTables, List<ExternalMapperTable> newInputTables,
            INode findOldNode, List<IChanges> childForNode, IChanges change, String status) {
        // One InputTable group per call. It is attached to the component at most once, through the
        // contains checks, and only when some table is matched with differences, deleted or added.
        IChanges inChanges = new VarTableChanges("InputTable");
        inChanges.setStatus(status);
        inChanges.setChildrenChanges(new ArrayList<IChanges>());
        for (ExternalMapperTable oldTab : oldInputTables) {
            ExternalMapperTable newTab = null;
            boolean findin = false;
            for (ExternalMapperTable newT : newInputTables) {
                if (oldTab.getName().equals(newT.getName())) {
                    findin = true;
                    newTab = newT;
                    break;
                }
            }
            if (findin) {
                // Matched tables are compared in handlePropertiesDiff, which attaches inChanges
                // itself if it finds a difference.
                handlePropertiesDiff(findOldNode, childForNode, change, status, inChanges, oldTab, newTab);
            } else {
                // deleted content

                IChanges inChange = new VarTableChanges(oldTab.getName());
                inChange.setStatus(EChangeStatusConstant.DELETED.getValue());
                inChanges.addChangesChild(inChange);
                boolean findComponent = false;
                for (IChanges cur : childForNode) {
                    String name = cur.getName();
                    if (name.equals(findOldNode.getUniqueName())) {
                        findComponent = true;
                        // Every entry named after the old node's unique name is visited, and each
                        // gets the group only once.
                        if (cur.getChildrenChanges() != null && !cur.getChildrenChanges().contains(inChanges)) {
                            cur.addChangesChild(inChanges);
                        } else if (cur.getChildrenChanges() == null) {
                            List<IChanges> changes = new ArrayList<IChanges>();
                            cur.setChildrenChanges(changes);
                            cur.addChangesChild(inChanges);
                        }

                    }
                }
                // A component with no other change yet is listed for its deleted table.
                if (!findComponent) {
                    change.addChangesChild(inChanges);
                    if (!childForNode.contains(change)) {
                        childForNode.add(change);
                    }
                }
            }
        }

        // Added pass: a new table whose name no old table has becomes an ADDED node under the
        // group.
        for (ExternalMapperTable newTab : newInputTables) {
            boolean findTab = false;
            for (ExternalMapperTable oldT : oldInputTables) {
                if (newTab.getName().equals(oldT.getName())) {
                    findTab = true;
                    break;
                }
            }
            if (!findTab) {
                IChanges inChange = new VarTableChanges(newTab.getName());
                inChange.setChildrenChanges(new ArrayList<IChanges>());
                inChange.setStatus(EChangeStatusConstant.ADDED.getValue());
                inChanges.addChangesChild(inChange);
                boolean findComponent = false;
                for (IChanges cur : childForNode) {
                    if (cur.getName().equals(findOldNode.getUniqueName())) {
                        findComponent = true;
                        if (cur.getChildrenChanges() != null && !cur.getChildrenChanges().contains(inChanges)) {
                            cur.addChangesChild(inChanges);
                        } else if (cur.getChildrenChanges() == null) {
                            List<IChanges> changes = new ArrayList<IChanges>();
                            cur.setChildrenChanges(changes);
                            cur.addChangesChild(inChanges);
                        }
                        // Stops after the first entry with the old node's name, unlike the deleted
                        // pass above.
                        break;
                    }
                }
                // A component with no other change yet is listed for its added table.
                if (!findComponent) {
                    change.addChangesChild(inChanges);
                    if (!childForNode.contains(change)) {
                        childForNode.add(change);
                    }
                }
            }
        }

    }

    /**
     * Uses the same matching as setInTableChanges, applied to output tables: matched tables go
     * through handlePropertiesDiff, and unmatched ones become DELETED or ADDED nodes.
     */
    private void setOutTableChanges(List<ExternalMapperTable> oldOutputTables, List<ExternalMapperTable> newOutputTables,
            INode findOldNode, List<IChanges> childForNode, IChanges change, String status) {
        // One OutputTable group per call, attached at most once, and only when some output table
        // differs, is deleted or is added.
        IChanges outChanges = new VarTableChanges("OutputTable");
        outChanges.setStatus(status);
        outChanges.setChildrenChanges(new ArrayList<IChanges>());
        for (ExternalMapperTable oldTab : oldOutputTables) {
            ExternalMapperTable newTab = null;
            boolean findout = false;
            for (ExternalMapperTable newT : newOutputTables) {
                if (oldTab.getName().equals(newT.getName())) {
                    findout = true;
                    newTab = newT;
                    break;
                }
            }
            if (findout) {
                handlePropertiesDiff(findOldNode, childForNode, change, status, outChanges, oldTab, newTab);
            } else {
                // deleted content
                IChanges outChange = new VarTableChanges(oldTab.getName());
                outChange.setStatus(EChangeStatusConstant.DELETED.getValue());
                outChanges.addChangesChild(outChange);
                boolean findComponent = false;
                for (IChanges cur : childForNode) {
                    String name = cur.getName();
                    if (name.equals(findOldNode.getUniqueName())) {
                        findComponent = true;
                        if (cur.getChildrenChanges() != null && !cur.getChildrenChanges().contains(outChanges)) {
                            cur.addChangesChild(outChanges);
                        } else if (cur.getChildrenChanges() == null) {
                            List<IChanges> changes = new ArrayList<IChanges>();
                            cur.setChildrenChanges(changes);
                            cur.addChangesChild(outChanges);
                        }

                    }
                }
                // A component with no other change yet is listed for its deleted table.
                if (!findComponent) {
                    change.addChangesChild(outChanges);
                    if (!childForNode.contains(change)) {
                        childForNode.add(change);
                    }
                }
            }
        }

        for (ExternalMapperTable newTab : newOutputTables) {
            boolean findTab = false;
            for (ExternalMapperTable oldT : oldOutputTables) {
                if (newTab.getName().equals(oldT.getName())) {
                    findTab = true;
                    break;
                }
            }
            if (!findTab) {
                IChanges outChange = new VarTableChanges(newTab.getName());
                outChange.setChildrenChanges(new ArrayList<IChanges>());
                outChange.setStatus(EChangeStatusConstant.ADDED.getValue());
                outChanges.addChangesChild(outChange);
                boolean findComponent = false;
                for (IChanges cur : childForNode) {
                    if (cur.getName().equals(findOldNode.getUniqueName())) {
                        findComponent = true;
                        if (cur.getChildrenChanges() != null && !cur.getChildrenChanges().contains(outChanges)) {
                            cur.addChangesChild(outChanges);
                        } else if (cur.getChildrenChanges() == null) {
                            List<IChanges> changes = new ArrayList<IChanges>();
                            cur.setChildrenChanges(changes);
                            cur.addChangesChild(outChanges);
                        }
                        break;
                    }
                }
                // A component with no other change yet is listed for its added table.
                if (!findComponent) {
                    change.addChangesChild(outChanges);
                    if (!childForNode.contains(change)) {
                        childForNode.add(change);
                    }
                }
            }
        }

    }

    /**
     * Compare the properties of the same table.
     */
    protected void handlePropertiesDiff(INode findOldNode, List<IChanges> childForNode, IChanges change, String status,
            IChanges outChanges, ExternalMapperTable oldTab, ExternalMapperTable newTab) {
        IChanges outChange;
        List<IChangeDetail> changedetailsForOut;
        IChanges propChanges;
        IChangeDetail detail;
        // The table node is named by the old table name and built before any comparison; it is
        // attached only if a property or an entry differs.
        outChange = new VarTableChanges(oldTab.getName());
        outChange.setStatus(status);
        outChange.setChildrenChanges(new ArrayList<IChanges>());
        // filterDiff records whether any property differs; every comparison step below may set it,
        // and none clears it.
        boolean filterDiff = false;
        changedetailsForOut = new ArrayList<IChangeDetail>();
        // The Properties node holds one detail per differing property, all kept in
        // changedetailsForOut, which initOutTableChanges later extends.
        propChanges = new VarTableChanges("Properties");
        propChanges.setStatus(EChangeStatusConstant.MODIFIED.getValue());
        propChanges.setChangeDetails(changedetailsForOut);
        boolean activateOldExpressionFilter = oldTab.isActivateExpressionFilter();
        boolean activateNewExpressionFilter = newTab.isActivateExpressionFilter();
        if (activateOldExpressionFilter != activateNewExpressionFilter) {
            filterDiff = true;
            detail = new ChangeDetail(outChange, activateOldExpressionFilter, activateNewExpressionFilter,
                    "ActivateExpressionFilter", status);
            changedetailsForOut.add(detail);
        }
        String oldFilter = oldTab.getExpressionFilter();
        String newFilter = newTab.getExpressionFilter();
        // An inactive filter compares as "", so edits to the text of an inactive filter are not
        // reported. Example: an old active filter x>1 and a new inactive filter x>1 give
        // ActivateExpressionFilter from true to false and ExpressionFilter from x>1 to "".
        if (oldFilter == null || !activateOldExpressionFilter) {
            oldFilter = ""; //$NON-NLS-1$
        }
        if (newFilter == null || !activateNewExpressionFilter) {
            newFilter = ""; //$NON-NLS-1$
        }
        if (!oldFilter.equals(newFilter)) {
            filterDiff = true;
            detail = new ChangeDetail(outChange, oldFilter, newFilter, "ExpressionFilter", status);
            changedetailsForOut.add(detail);
        }

        boolean activateOldColumnNameFilter = oldTab.isActivateColumnNameFilter();
        boolean activateNewColumnNameFilter = newTab.isActivateColumnNameFilter();
        if (activateOldColumnNameFilter != activateNewColumnNameFilter) {
            filterDiff = true;
            detail = new ChangeDetail(outChange, activateOldColumnNameFilter, activateNewColumnNameFilter,
                    "ActivateColumnNameFilter", status);
            changedetailsForOut.add(detail);
        }
        String oldColumnNameFilter = oldTab.getColumnNameFilter();
        String newColumnNameFilter = newTab.getColumnNameFilter();

        // Same rule as for the expression filter: an inactive or null column name filter compares
        // as "".
        if (oldColumnNameFilter == null || !activateOldColumnNameFilter) {
            oldColumnNameFilter = ""; //$NON-NLS-1$
        }
        if (newColumnNameFilter == null || !activateNewColumnNameFilter) {
            newColumnNameFilter = ""; //$NON-NLS-1$
        }
        if (!oldColumnNameFilter.equals(newColumnNameFilter)) {
            filterDiff = true;
            detail = new ChangeDetail(outChange, oldColumnNameFilter, newColumnNameFilter, "ColumnNameFilter", status);
            changedetailsForOut.add(detail);
        }
        // compare the other properties.
        String isJoinTableOf = oldTab.getIsJoinTableOf() != null ? oldTab.getIsJoinTableOf() : ""; //$NON-NLS-1$
        String isJoinTableOfNew = newTab.getIsJoinTableOf() != null ? newTab.getIsJoinTableOf() : ""; //$NON-NLS-1$
        // The string properties are turned from null into "" before detectStringProperty, which
        // needs non-null values; boolean properties go straight to detectBooleanProperty.
        filterDiff = detectStringProperty(status, outChange, filterDiff, "IsJoinTableOf", changedetailsForOut,
                isJoinTableOf, isJoinTableOfNew);

        String lookupMode = oldTab.getLookupMode() != null ? oldTab.getLookupMode() : ""; //$NON-NLS-1$
        String lookupModeNew = newTab.getLookupMode() != null ? newTab.getLookupMode() : ""; //$NON-NLS-1$
        filterDiff = detectStringProperty(status, outChange, filterDiff, "LookupMode", changedetailsForOut, lookupMode,
                lookupModeNew);
        String matchingMode = oldTab.getMatchingMode() != null ? oldTab.getMatchingMode() : ""; //$NON-NLS-1$
        String matchingModeNew = newTab.getMatchingMode() != null ? newTab.getMatchingMode() : ""; //$NON-NLS-1$
        filterDiff = detectStringProperty(status, outChange, filterDiff, "MatchingMode", changedetailsForOut, matchingMode,
                matchingModeNew);
        String sizeState = oldTab.getSizeState() != null ? oldTab.getSizeState() : ""; //$NON-NLS-1$
        String sizeStateNew = newTab.getSizeState() != null ? newTab.getSizeState() : "";
        filterDiff = detectStringProperty(status, outChange, filterDiff, "SizeState", changedetailsForOut, sizeState,
                sizeStateNew);
        // The condensed tool, error reject, inner join, minimized, persistent, reject, reject
        // inner join and self filter flags are each compared as plain booleans.
        filterDiff = detectBooleanProperty(status, outChange, filterDiff, "ActivateCondensedTool", changedetailsForOut,
                oldTab.isActivateCondensedTool(), newTab.isActivateCondensedTool());
        filterDiff = detectBooleanProperty(status, outChange, filterDiff, "ErrorRejectTable", changedetailsForOut,
                oldTab.isErrorRejectTable(), newTab.isErrorRejectTable());
        filterDiff = detectBooleanProperty(status, outChange, filterDiff, "InnerJoin", changedetailsForOut, oldTab.isInnerJoin(),
                newTab.isInnerJoin());
        filterDiff = detectBooleanProperty(status, outChange, filterDiff, "Minimized", changedetailsForOut, oldTab.isMinimized(),
                newTab.isMinimized());
        filterDiff = detectBooleanProperty(status, outChange, filterDiff, "Persistent", changedetailsForOut,
                oldTab.isPersistent(), newTab.isPersistent());
        filterDiff = detectBooleanProperty(status, outChange, filterDiff, "Reject", changedetailsForOut, oldTab.isReject(),
                newTab.isReject());
        filterDiff = detectBooleanProperty(status, outChange, filterDiff, "RejectInnerJoin", changedetailsForOut,
                oldTab.isRejectInnerJoin(), newTab.isRejectInnerJoin());
        filterDiff = detectBooleanProperty(status, outChange, filterDiff, "SelfFilter", changedetailsForOut,
                oldTab.isSelfFilter(), newTab.isSelfFilter());

        // The Properties node is added when any property differs.
        if (filterDiff) {
            if (outChange.getChildrenChanges().size() > 0) {
                for (IChanges ch : outChange.getChildrenChanges()) {
                    ch.setChangeDetails(changedetailsForOut);

                }
            } else if (outChange.getChildrenChanges().size() == 0) {
                outChange.addChangesChild(propChanges);
            }

        }
        // Compare the columns in the table.
        List<ExternalMapperTableEntry> oldEntrys = new ArrayList<ExternalMapperTableEntry>();
        // Entries are copied into new lists, and a null entry list is read as empty.
        if (oldTab.getMetadataTableEntries() != null) {
            oldEntrys.addAll(oldTab.getMetadataTableEntries());
        }
        List<ExternalMapperTableEntry> newEntrys = new ArrayList<ExternalMapperTableEntry>();
        if (newTab.getMetadataTableEntries() != null) {
            newEntrys.addAll(newTab.getMetadataTableEntries());
        }

        // The entry comparison shares changedetailsForOut with the Properties node and adds its
        // DELETED and ADDED groups under outChange.
        boolean equal = initOutTableChanges(oldEntrys, newEntrys, changedetailsForOut, outChange, status);
        // The table is attached when either its entries or its properties differ. The group then
        // goes to the entry named after the old node's unique name; when there is no such entry,
        // change carries the group and is listed.
        if (!equal || filterDiff) {
            outChange.setStatus(status);
            outChanges.addChangesChild(outChange);
            if (childForNode != null && childForNode.size() > 0) {
                boolean findComponent = false;
                for (IChanges cur : childForNode) {
                    String name = cur.getName();
                    if (name.equals(findOldNode.getUniqueName())) {
                        findComponent = true;
                        if (cur.getChildrenChanges() != null && !cur.getChildrenChanges().contains(outChanges)) {
                            cur.getChildrenChanges().add(outChanges);
                            break;
                        } else if (cur.getChildrenChanges() == null) {
                            List<IChanges> changes = new ArrayList<IChanges>();
                            cur.setChildrenChanges(changes);
                            cur.getChildrenChanges().add(outChanges);
                        }

                    }
                }
                // add the OutChanges into the bottom.
                if (!findComponent) {
                    change.addChangesChild(outChanges);
                    if (!childForNode.contains(change)) {
                        childForNode.add(change);
                    }
                }
            } else if (childForNode.size() == 0) {

                change.addChangesChild(outChanges);

                if (!childForNode.contains(change)) {
                    childForNode.add(change);
                }
            }
        }
    }

    /**
     * Adds a detail named by propertyName when the two strings differ. Returns true if a difference
     * was already flagged or is found here. Both strings must be non-null.
     */
    private boolean detectStringProperty(String status, IChanges outChange, boolean filterDiff, String propertyName,
            List<IChangeDetail> changedetailsForOut, String oldValue, String newValue) {
        IChangeDetail detail;
        if (!oldValue.equals(newValue)) {
            filterDiff = true;
            detail = new ChangeDetail(outChange, oldValue, newValue, propertyName, status);
            changedetailsForOut.add(detail);
        }
        return filterDiff;
    }

    /**
     * Boolean counterpart of detectStringProperty: adds a detail named propertyName when the
     * values differ, and returns true if a difference was already flagged or is found here.
     */
    private boolean detectBooleanProperty(String status, IChanges outChange, boolean filterDiff, String propertyName,
            List<IChangeDetail> changedetailsForOut, boolean oldValue, boolean newValue) {
        IChangeDetail detail;
        if (oldValue != newValue) {
            filterDiff = true;
            detail = new ChangeDetail(outChange, oldValue, newValue, propertyName, status);
            changedetailsForOut.add(detail);
        }
        return filterDiff;
    }

    /**
     * Var tables are matched by name. A matched table goes through initVarTableChanges and is
     * attached under the VarsTable group only when an entry differs; unmatched old tables become
     * DELETED nodes and unmatched new tables become ADDED nodes.
     */
    private void setVarTableChanges(List<ExternalMapperTable> oldVarTables, List<ExternalMapperTable> newVarTables,
            INode findOldNode, List<IChanges> childForNode, IChanges change, String status) {
        // One VarsTable group per call, attached to the component at most once through the
        // contains checks.
        IChanges varChanges = new VarTableChanges("VarsTable");
        varChanges.setStatus(status);
        List<IChanges> chilrenVar = new ArrayList<IChanges>();
        varChanges.setChildrenChanges(chilrenVar);
        for (ExternalMapperTable oldTab : oldVarTables) {
            boolean findvar = false;
            ExternalMapperTable newTab = null;

            for (ExternalMapperTable newT : newVarTables) {
                if (oldTab.getName().equals(newT.getName())) {
                    findvar = true;
                    newTab = newT;
                    break;
                }
            }
            if (findvar) {
                // Entries are copied into new lists, and a null entry list is read as empty.
                List<ExternalMapperTableEntry> oldEntrys = new ArrayList<ExternalMapperTableEntry>();
                if (oldTab.getMetadataTableEntries() != null) {
                    oldEntrys.addAll(oldTab.getMetadataTableEntries());
                }
                List<ExternalMapperTableEntry> newEntrys = new ArrayList<ExternalMapperTableEntry>();
                if (newTab.getMetadataTableEntries() != null) {
                    newEntrys.addAll(newTab.getMetadataTableEntries());
                }
                List<IChangeDetail> changedetailsForVar = new ArrayList<IChangeDetail>();
                // Each matched var table gets its own node and detail list, and
                // initVarTableChanges adds one child under it for each differing entry.
                IChanges varChange = new VarTableChanges(oldTab.getName());
                varChange.setStatus(status);
                varChange.setChildrenChanges(new ArrayList<IChanges>());

                boolean equal = initVarTableChanges(oldEntrys, newEntrys, changedetailsForVar, varChange, status);

                if (!equal) {
                    varChange.setStatus(status);
                    varChanges.getChildrenChanges().add(varChange);
                    if (childForNode != null && childForNode.size() > 0) {
                        boolean findComponent = false;
                        for (IChanges cur : childForNode) {
                            String name = cur.getName();
                            if (name.equals(findOldNode.getUniqueName())) {
                                findComponent = true;
                                if (cur.getChildrenChanges() != null && !cur.getChildrenChanges().contains(varChanges)) {
                                    cur.getChildrenChanges().add(varChanges);
                                    break;
                                } else if (cur.getChildrenChanges() == null) {
                                    List<IChanges> changes = new ArrayList<IChanges>();
                                    cur.setChildrenChanges(changes);
                                    cur.getChildrenChanges().add(varChanges);
                                }

                            }
                        }
                        // add the var changes into the bottom.
                        if (!findComponent) {
                            change.addChangesChild(varChanges);
                            if (!childForNode.contains(change)) {
                                childForNode.add(change);
                            }
                        }
                    } else if (childForNode.size() == 0) {
                        change.addChangesChild(varChanges);

                        if (!childForNode.contains(change)) {
                            childForNode.add(change);
                        }
                    }
                }

            } else {

                // A var table with no namesake in the new version is listed as DELETED, without
                // children.
                IChanges varChange = new VarTableChanges(oldTab.getName());
                varChange.setStatus(EChangeStatusConstant.DELETED.getValue());
                varChanges.addChangesChild(varChange);
                boolean findComponent = false;
                for (IChanges cur : childForNode) {
                    String name = cur.getName();
                    if (name.equals(findOldNode.getUniqueName())) {
                        findComponent = true;
                        if (cur.getChildrenChanges() != null && !cur.getChildrenChanges().contains(varChanges)) {
                            cur.addChangesChild(varChanges);
                        } else if (cur.getChildrenChanges() == null) {
                            List<IChanges> changes = new ArrayList<IChanges>();
                            cur.setChildrenChanges(changes);
                            cur.addChangesChild(varChanges);
                        }
                    }
                }
                // A component with no other change yet is listed for its deleted table.
                if (!findComponent) {
                    change.addChangesChild(varChanges);
                    if (!childForNode.contains(change)) {
                        childForNode.add(change);
                    }
                }

            }
        }

        // Added pass: each new var table whose name is absent from the old tables becomes an ADDED
        // node, and the loop over entries stops at the first one named after the old node.
        for (ExternalMapperTable newTab : newVarTables) {
            boolean findTab = false;
            for (ExternalMapperTable oldT : oldVarTables) {
                if (newTab.getName().equals(oldT.getName())) {
                    findTab = true;
                    break;
                }
            }
            if (!findTab) {
                IChanges varChange = new VarTableChanges(newTab.getName());
                varChange.setChildrenChanges(new ArrayList<IChanges>());
                varChange.setStatus(EChangeStatusConstant.ADDED.getValue());
                varChanges.addChangesChild(varChange);
                boolean findComponent = false;
                for (IChanges cur : childForNode) {
                    if (cur.getName().equals(findOldNode.getUniqueName())) {
                        findComponent = true;
                        if (cur.getChildrenChanges() != null && !cur.getChildrenChanges().contains(varChanges)) {
                            cur.addChangesChild(varChanges);
                        } else if (cur.getChildrenChanges() == null) {
                            List<IChanges> changes = new ArrayList<IChanges>();
                            cur.setChildrenChanges(changes);
                            cur.addChangesChild(varChanges);
                        }
                        break;
                    }
                }
                // A component with no other change yet is listed for its added table.
                if (!findComponent) {
                    change.addChangesChild(varChanges);
                    if (!childForNode.contains(change)) {
                        childForNode.add(change);
                    }
                }
            }
        }
    }

}
