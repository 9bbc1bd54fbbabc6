package org.talend.core.tis.showchanges.tool;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.components.ComponentCategory;
import org.talend.core.model.components.IComponent;
import org.talend.core.model.general.Project;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.repository.RepositoryManager;
import org.talend.core.service.IMRProcessService;
import org.talend.core.ui.component.ComponentsFactoryProvider;
import org.talend.designer.core.model.process.DataNode;
import org.talend.repository.ProjectManager;

/**
 * Static helpers that decide whether big data jobs exist in a project, and list the connection
 * types used by map reduce configuration.
 */
public class BigDataJobUtil {

    /**
     * Checks if there are Big Data jobs in current project.
     * 
     * @return true if there are big data jobs in current project, otherwise false.
     */
    public static boolean hasBigDataJobsInCurrentProject() {
        return hasBigDataJobs(null);
    }

    /**
     * Checks if there are Big Data jobs in specified project.
     * 
     * @param project the project which will be checked. If project is null, will consider it as current project.
     * @return true if there are big data jobs in specified project, otherwise false.
     */
    public static boolean hasBigDataJobs(Project project) {
        boolean hasBigDataJobs = false;
        Project proj = project;
        if (proj == null) {
            proj = ProjectManager.getInstance().getCurrentProject();
        }
        // When the merge preference is set, the referenced projects count too; the loop stops at
        // the first project that has a match.
        if (isHasMergedProject()) {
            // check current project and all its referenced projects
            if (hasBigDataJobsInProject(proj)) {
                hasBigDataJobs = true;
            } else {
                List<Project> refProjects = ProjectManager.getInstance().getReferencedProjects(proj);
                // A null or empty reference list leaves the result false, since the main project
                // already had no match.
                if (refProjects != null && !refProjects.isEmpty()) {
                    for (Project refProject : refProjects) {
                        if (hasBigDataJobsInProject(refProject)) {
                            hasBigDataJobs = true;
                            break;
                        }
                    }
                }
            }
        } else {
            // check just current project
            if (hasBigDataJobsInProject(proj)) {
                hasBigDataJobs = true;
            }
        }
        return hasBigDataJobs;
    }

    /**
     * Big data here means map reduce only, so both checks always give the same answer.
     */
    protected static boolean hasBigDataJobsInProject(Project project) {
        return hasMRJobsInProject(project);
    }

    /**
     * Checks if there are MR-type jobs in specified project.
     * 
     * @return if there are MR-type jobs in specified project, return true, otherwise false.
     */
    public static boolean hasMRJobsInProject(Project project) {
        // A null project, or a service that is not registered, gives false instead of throwing.
        if (project != null && GlobalServiceRegister.getDefault().isServiceRegistered(IMRProcessService.class)) {
            IMRProcessService mrService = (IMRProcessService) GlobalServiceRegister.getDefault().getService(
                    IMRProcessService.class);
            if (mrService != null) {
                List<IRepositoryViewObject> mapReduceProcesses = mrService.getMapReduceProcesses(project);
                if (mapReduceProcesses != null && mapReduceProcesses.size() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks if "Merge_Reference_Project" has been set in preference.
     */
    public static boolean isHasMergedProject() {
        IPreferenceStore preferenceStore = RepositoryManager.getRepositoryPreferenceStore();
        // A key that has never been set in the store reads as false, so only the current project
        // gets checked.
        return preferenceStore.getBoolean("Merge_Reference_Project");
    }

    /**
     * Reads the MR_PROPERTY parameter of tMRConfiguration and splits its repository value on '|'.
     * HBASE and HIVE get a "DATABASE:" prefix, so "HDFS|HBASE" becomes ["HDFS", "DATABASE:HBASE"].
     */
    public static List<String> supportConnections() {
        List<String> types = new ArrayList<String>();
        IComponent mrCfgComp = ComponentsFactoryProvider.getInstance().get("tMRConfiguration",
                ComponentCategory.CATEGORY_4_MAPREDUCE.getName());
        // The temporary node exists only so that the component can build its parameter list.
        DataNode tmpNode = new DataNode();
        List<? extends IElementParameter> mrParams = mrCfgComp.createElementParameters(tmpNode);
        for (IElementParameter param : mrParams) {
            if ("MR_PROPERTY".equals(param.getName())) {
                String repositoryValue = param.calcRepositoryValue();
                // The pipe is escaped because split takes a regular expression.
                String[] typeArray = repositoryValue.split("\\|");
                for (String type : typeArray) {
                    if ("HBASE".equals(type) || "HIVE".equals(type)) {
                        type = "DATABASE:" + type;
                    }
                    types.add(type);
                }
            }
        }
        return types;
    }
}
