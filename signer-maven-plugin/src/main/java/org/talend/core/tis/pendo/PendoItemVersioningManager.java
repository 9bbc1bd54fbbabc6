/*
 * Counts repository items and their older versions per repository object type for the
 * REPOSITORY_ITEMS event. collectProperties visits the priority types first, then every remaining
 * ERepositoryObjectType, skipping non-resource and Tacokit-style types, and asks
 * ProxyRepositoryFactory for each item's versions. Process items are also scanned for active
 * tRunJob, cTalendJob and joblet nodes pinned to a version other than "Latest". Per-type entries
 * with a count of zero are dropped, and the totals and maps are packed into a
 * PendoItemVersioningProperties.
 */
package org.talend.core.tis.pendo;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Level;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.pendo.AbstractPendoTrackManager;
import org.talend.core.pendo.TrackEvent;
import org.talend.core.pendo.properties.IPendoDataProperties;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.core.model.components.EParameterName;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;

public class PendoItemVersioningManager extends AbstractPendoTrackManager {

    /**
     * Types listed here are visited first, so they lead the LinkedHashMaps and therefore the key
     * order of the reported maps; the field is public and mutable, so changing it changes that
     * order.
     */
    public ERepositoryObjectType[] priorityTypes = { ERepositoryObjectType.PROCESS, ERepositoryObjectType.PROCESS_MR,
            ERepositoryObjectType.PROCESS_STORM, ERepositoryObjectType.JOBLET, ERepositoryObjectType.SPARK_JOBLET,
            ERepositoryObjectType.SPARK_STREAMING_JOBLET, ERepositoryObjectType.CONTEXT,
            ERepositoryObjectType.METADATA_CONNECTIONS };

    @Override
    public TrackEvent getTrackEvent() {
        return TrackEvent.REPOSITORY_ITEMS;
    }

    @Override
    public IPendoDataProperties collectProperties() {
        int totalLatestCount = 0;
        int totalOldCount = 0;
        int trunjobCount = 0;
        int ctalendjobCount = 0;
        int jobletCount = 0;
        // LinkedHashMap keeps insertion order, so keys follow the type order built below.
        Map<String, Integer> typeLatestItemMap = new LinkedHashMap<>();
        Map<String, Integer> typeOldItemMap = new LinkedHashMap<>();
        ProxyRepositoryFactory proxyRepositoryFactory = ProxyRepositoryFactory.getInstance();
        ERepositoryObjectType[] enumTypes = ERepositoryObjectType.values();
        // The LinkedHashSet merges the priority types with the full enum without duplicates while
        // keeping priority types first; PROCESS appears once, at the head, even though values()
        // also returns it.
        Set<ERepositoryObjectType> allTypes = new LinkedHashSet<>();
        for (ERepositoryObjectType type : priorityTypes) {
            if (!allTypes.contains(type)) {
                allTypes.add(type);
            }
        }
        for (ERepositoryObjectType type : enumTypes) {
            if (!allTypes.contains(type)) {
                allTypes.add(type);
            }
        }
        for (ERepositoryObjectType type : allTypes) {
            // Skips null types, types that are not resource items, the Tacokit JDBC metadata type,
            // any type whose name ends with "datastore" or "dataset", and a type named TACOKIT in
            // any case.
            if (type == null || !type.isResourceItem() || type.equals(ERepositoryObjectType.METADATA_TACOKIT_JDBC)
                    || isTacokitDatastore(type) || isTacokitDataset(type)
                    || ("TACOKIT").equalsIgnoreCase(type.name())) {
                continue;
            }
            int latestCount = 0;
            int oldCount = 0;
            // A failure while reading one type is logged as a warning, and the counts gathered
            // before the failure are still recorded below, so one failing type does not stop the
            // others.
            try {
                List<IRepositoryViewObject> allObjectList = proxyRepositoryFactory.getAll(type);
                for (IRepositoryViewObject object : allObjectList) {
                    // Every version beyond the first counts as old: an item with 3 versions adds
                    // 2, and one with a single version adds nothing. This happens before the
                    // built-in check, so built-in items still add old versions.
                    List<IRepositoryViewObject> allVersion = proxyRepositoryFactory
                            .getAllVersion(object.getProperty().getId());
                    if (allVersion.size() > 1) {
                        oldCount += (allVersion.size() - 1);
                    }
                    // Built-in items are left out of the latest count and of the node scan.
                    if (isBuiltInItem(object)) {
                        continue;
                    }
                    ERepositoryObjectType itemObjectType = object.getRepositoryObjectType();
                    // Items whose own type name ends with "dataset" are left out of the latest
                    // count but are still scanned below if they hold a process.
                    if (!isTacokitDataset(itemObjectType)) {
                        latestCount++;
                    }
                    // Only items whose property holds a ProcessItem have nodes to inspect; every
                    // other item stops here.
                    if (!(object.getProperty() != null && object.getProperty().getItem() instanceof ProcessItem)) {
                        continue;
                    }
                    ProcessItem processItem = (ProcessItem) object.getProperty().getItem();
                    ProcessType process = processItem.getProcess();
                    for (Object obj : process.getNode()) {
                        if (obj instanceof NodeType) {
                            NodeType node = (NodeType) obj;
                            // Deactivated nodes are ignored, so a disabled tRunJob pinned to an
                            // old version is not counted.
                            if (!isActivate(node)) {
                                continue;
                            }
                            // Each component keeps its pinned version under a different parameter
                            // name. A version counts as old only when the parameter exists, is not
                            // blank and is not exactly "Latest", so "0.1" counts while an empty
                            // value does not.
                            if ("tRunJob".equals(node.getComponentName())) {
                                ElementParameterType parameter = this.getElementParameterByName(node,
                                        "PROCESS:PROCESS_TYPE_VERSION");
                                if (parameter != null && (StringUtils.isNotBlank(parameter.getValue()))
                                        && !("Latest").equals(parameter.getValue())) {
                                    trunjobCount++;
                                }
                            } else if ("cTalendJob".equals(node.getComponentName())) {
                                ElementParameterType parameter = this.getElementParameterByName(node,
                                        "SELECTED_JOB_NAME:PROCESS_TYPE_VERSION");
                                if (parameter != null && (StringUtils.isNotBlank(parameter.getValue()))
                                        && !("Latest").equals(parameter.getValue())) {
                                    ctalendjobCount++;
                                }
                            } else if (isJoblet(node)) {
                                ElementParameterType parameter = this.getElementParameterByName(node,
                                        "PROCESS_TYPE_VERSION");
                                if (parameter != null && (StringUtils.isNotBlank(parameter.getValue()))
                                        && !("Latest").equals(parameter.getValue())) {
                                    jobletCount++;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                ExceptionHandler.process(e, Level.WARN);
            }
            // Every processed type is recorded, even with zero counts; those entries are removed
            // after the loop.
            typeLatestItemMap.put(type.name(), latestCount);
            typeOldItemMap.put(type.name(), oldCount);
            totalLatestCount = totalLatestCount + latestCount;
            totalOldCount = totalOldCount + oldCount;
        }
        // Removing zero entries limits the reported maps to types that actually have items; the
        // totals are unaffected.
        typeLatestItemMap.entrySet().removeIf(entry -> entry.getValue() == 0);
        typeOldItemMap.entrySet().removeIf(entry -> entry.getValue() == 0);
        PendoItemVersioningProperties properties = new PendoItemVersioningProperties();
        properties.setTotalLatestItems(totalLatestCount);
        properties.setTotalOldItems(totalOldCount);
        properties.setLatestItems(typeLatestItemMap);
        properties.setOldItems(typeOldItemMap);
        properties.settRunJobWithOldVersion(trunjobCount);
        properties.setJobletWithOldVersion(jobletCount);
        properties.setcTalendJobWithOldVersion(ctalendjobCount);
        return properties;
    }

    /**
     * A node is a joblet when its FAMILY parameter equals "Joblets" exactly; a node without that
     * parameter is not one.
     */
    private boolean isJoblet(NodeType node) {
        ElementParameterType parameterType = getElementParameterByName(node, EParameterName.FAMILY.getName());
        if (parameterType != null && parameterType.getValue().equals("Joblets")) {
            return true;
        }
        return false;
    }

    /**
     * A node counts as active unless an ACTIVATE parameter exists and parses to false.
     * Boolean.valueOf gives false for anything but "true" in any case, so a value such as "no"
     * also deactivates the node, while a missing parameter leaves it active.
     */
    private boolean isActivate(NodeType node) {
        ElementParameterType parameterType = getElementParameterByName(node, EParameterName.ACTIVATE.getName());
        if (parameterType != null && Boolean.FALSE.equals(Boolean.valueOf(parameterType.getValue()))) {
            return false;
        }
        return true;
    }

    /**
     * Linear search that returns the first parameter whose name matches exactly, or null when none
     * does.
     */
    private ElementParameterType getElementParameterByName(NodeType node, String name) {
        for (Object o : node.getElementParameter()) {
            if (o instanceof ElementParameterType) {
                ElementParameterType element = (ElementParameterType) o;
                if (element.getName().equals(name)) {
                    return element;
                }
            }
        }
        return null;
    }

    /**
     * Matches on the suffix of the enum constant name, case-sensitively; isTacokitDataset below
     * works the same way.
     */
    private boolean isTacokitDatastore(ERepositoryObjectType type) {
        if (type != null && type.name() != null && type.name().endsWith("datastore")) {
            return true;
        }
        return false;
    }

    private boolean isTacokitDataset(ERepositoryObjectType type) {
        if (type != null && type.name() != null && type.name().endsWith("dataset")) {
            return true;
        }
        return false;
    }

}
