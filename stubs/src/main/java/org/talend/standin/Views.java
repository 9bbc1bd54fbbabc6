// Stand-in for the studio's part in the compare view and the repository selection dialog: the compare and select
// sub-commands, on the project folder of the setting standin.project.
package org.talend.standin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.talend.core.model.general.Project;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.runtime.repository.selection.AbstractRepositorySelectionDialog;
import org.talend.repository.ProjectManager;

final class Views {

    private static final String COMPARE_VIEW = "org.talend.core.tis.showchanges.ui.view.CompareResultView"; //$NON-NLS-1$

    private Views() {
    }

    /** Logs on to the project folder of the setting standin.project. */
    private static Project project() throws Exception {
        String folder = System.getProperty("standin.project"); //$NON-NLS-1$
        if (folder == null) {
            throw new IllegalArgumentException("set standin.project to a project folder"); //$NON-NLS-1$
        }
        Project project = ProxyRepositoryFactory.getInstance().readProject(new File(folder));
        ProjectManager.getInstance().setCurrentProject(project);
        return project;
    }

    /**
     * Shows a job's changes between two of its versions, as the studio does when a user asks for them: opens the
     * compare view and hands it the two versions selected; returns once its window is closed.
     */
    static void compare(String job, String version, String otherVersion) throws Exception {
        Project project = project();
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        List<IRepositoryViewObject> selected = new ArrayList<>();
        for (IRepositoryViewObject object : factory.getAll(project, ERepositoryObjectType.PROCESS, false)) {
            if (object.getLabel().equals(job)) {
                for (IRepositoryViewObject one : factory.getAllVersion(project, object.getId(), false)) {
                    if (one.getVersion().equals(version) || one.getVersion().equals(otherVersion)) {
                        selected.add(one);
                    }
                }
            }
        }
        if (selected.size() != 2) {
            throw new IllegalArgumentException("no versions " + version + " and " + otherVersion + " of a job " + job); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(COMPARE_VIEW);
        view.getClass().getMethod("setSelection", IStructuredSelection.class).invoke(view, new StructuredSelection(selected)); //$NON-NLS-1$
        Display display = Display.getDefault();
        for (Shell shell : display.getShells()) {
            while (!shell.isDisposed() && shell.getData() == view) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
        }
    }

    /** A view registered at org.eclipse.ui.views, built in a window of its own, which is opened. */
    static IViewPart showView(String id) throws CoreException {
        for (IConfigurationElement element : Studio.elements("org.eclipse.ui.views")) { //$NON-NLS-1$
            if (id.equals(element.getAttribute("id"))) { //$NON-NLS-1$
                IViewPart view = (IViewPart) element.createExecutableExtension("class"); //$NON-NLS-1$
                Shell shell = new Shell(Display.getDefault());
                shell.setText(element.getAttribute("name")); //$NON-NLS-1$
                shell.setLayout(new FillLayout());
                shell.setData(view);
                view.createPartControl(shell);
                shell.setSize(1000, 700);
                shell.open();
                return view;
            }
        }
        throw new IllegalArgumentException("no view " + id); //$NON-NLS-1$
    }

    /** Opens the repository selection dialog on the items of a type; the item chosen, or null. */
    static String select(String typeName) throws Exception {
        project();
        for (ERepositoryObjectType type : ERepositoryObjectType.values()) {
            if (type.name().equals(typeName)) {
                AbstractRepositorySelectionDialog dialog = (AbstractRepositorySelectionDialog) Class
                        .forName("org.talend.core.tis.showchanges.ui.dialog.LocalRepositorySelectionDialog") //$NON-NLS-1$
                        .getConstructor(Shell.class, ERepositoryObjectType.class)
                        .newInstance(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), type);
                if (dialog.open() != Window.OK) {
                    return "nothing selected"; //$NON-NLS-1$
                }
                return "selected " + dialog.getResult().getLabel() + ' ' + dialog.getResult().getVersion(); //$NON-NLS-1$
            }
        }
        throw new IllegalArgumentException("no repository type " + typeName); //$NON-NLS-1$
    }
}
