// Stand-in for the studio (the host program): builds the extension registry from every plugin.xml on the class
// path and runs what a user would start, one sub-command a job. Its workspace folder is the system property
// standin.workspace (default: the folder standin-studio in the user's temp dir).
package org.talend.standin;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public final class Studio {

    private static final Map<String, PreferenceStore> STORES = new HashMap<>();

    private static PreferenceManager preferenceManager = new PreferenceManager('/');

    private static String[] commandLine = new String[0];

    private Studio() {
    }

    public static void main(String[] args) throws Exception {
        try {
            run(args);
        } finally {
            Display.getDefault().dispose();
        }
    }

    /**
     * Runs one sub-command: preferences | command ID | action CLASS | call INTERFACE METHOD [ARG...] | login FOLDER |
     * pom POM | token | save FILE | import SOURCE TARGET | import-project FOLDER [NEW_NAME] | repository FOLDER
     * [--headerFooter] | wizard headerfooter FOLDER [NAME] [--headerFooter] | track MANAGER FOLDER |
     * compare JOB VERSION VERSION | select TYPE.
     */
    public static void run(String... args) throws Exception {
        Registry.get();
        commandLine = args.clone();
        if (System.getProperty("eclipse.application") == null) { //$NON-NLS-1$
            System.setProperty("eclipse.application", "org.talend.standin.studio"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        switch (args.length == 0 ? "" : args[0]) { //$NON-NLS-1$
        case "preferences": //$NON-NLS-1$
            preferences().open();
            break;
        case "command": //$NON-NLS-1$
            command(args[1]);
            break;
        case "action": //$NON-NLS-1$
            // as its menu item runs it
            ((IAction) Class.forName(args[1]).getDeclaredConstructor().newInstance()).runWithEvent(new Event());
            break;
        case "call": //$NON-NLS-1$
            System.out.println(Calls.call(args[1], args[2], Arrays.copyOfRange(args, 3, args.length)));
            break;
        case "login": //$NON-NLS-1$
            System.out.println("project valid: " + Calls.login(new File(args[1]))); //$NON-NLS-1$
            break;
        case "pom": //$NON-NLS-1$
            Calls.pom(new File(args[1]));
            break;
        case "token": //$NON-NLS-1$
            System.out.println(Calls.token().toString(2));
            break;
        case "save": //$NON-NLS-1$
            System.out.println(Items.save(new File(args[1])));
            break;
        case "import": //$NON-NLS-1$
            Items.importItems(new File(args[1]), new File(args[2]));
            break;
        case "import-project": //$NON-NLS-1$
            Items.importProject(new File(args[1]), args.length > 2 ? args[2] : null);
            break;
        case "repository": //$NON-NLS-1$
            System.out.print(Repository.tree(new File(args[1])));
            break;
        case "wizard": //$NON-NLS-1$
            // the one wizard: headerfooter FOLDER [NAME]
            new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Repository.headerFooterWizard(
                    new File(args[2]), Arrays.stream(args, 3, args.length).filter(a -> !a.startsWith("--")).findFirst() //$NON-NLS-1$
                            .orElse(null))).open();
            System.out.print(Repository.tree(new File(args[2])));
            break;
        case "track": //$NON-NLS-1$
            Calls.track(args[1], new File(args[2]));
            break;
        case "compare": //$NON-NLS-1$
            Views.compare(args[1], args[2], args[3]);
            break;
        case "select": //$NON-NLS-1$
            System.out.println(Views.select(args[1]));
            break;
        default:
            throw new IllegalArgumentException(
                    "usage: preferences | command ID | action CLASS | call INTERFACE METHOD [ARG...] | login FOLDER" //$NON-NLS-1$
                            + " | pom POM | token | save FILE | import SOURCE TARGET | import-project FOLDER [NEW_NAME]" //$NON-NLS-1$
                            + " | repository FOLDER [--headerFooter] | wizard headerfooter FOLDER [NAME] [--headerFooter]" //$NON-NLS-1$
                            + " | track MANAGER FOLDER | compare JOB VERSION VERSION | select TYPE"); //$NON-NLS-1$
        }
    }

    /** The workspace folder, where the studio keeps its settings and, in configuration/, its licence. */
    public static File workspace() {
        File folder = new File(System.getProperty("standin.workspace", //$NON-NLS-1$
                new File(System.getProperty("java.io.tmpdir"), "standin-studio").getPath())); //$NON-NLS-1$ //$NON-NLS-2$
        folder.mkdirs();
        return folder;
    }

    /** The studio's configuration folder (configuration/ of the workspace). */
    public static File configuration() {
        File folder = new File(workspace(), "configuration"); //$NON-NLS-1$
        folder.mkdirs();
        return folder;
    }

    /** The command line the studio was started with. */
    public static String[] args() {
        return commandLine.clone();
    }

    /** A plug-in's preference store, kept in the workspace's .settings/NODE.prefs. */
    public static synchronized IPreferenceStore preferenceStore(String node) {
        return STORES.computeIfAbsent(node, name -> {
            File file = new File(workspace(), ".settings/" + name + ".prefs"); //$NON-NLS-1$ //$NON-NLS-2$
            file.getParentFile().mkdirs();
            PreferenceStore store = new PreferenceStore(file.getPath());
            try {
                if (file.exists()) {
                    store.load();
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return store;
        });
    }

    public static PreferenceManager preferenceManager() {
        return preferenceManager;
    }

    /**
     * The Preferences dialog (not opened yet) with every registered page nested under its category, after the
     * registered early-startup classes have run.
     */
    public static PreferenceDialog preferences() throws CoreException {
        preferenceManager = new PreferenceManager('/');
        List<IConfigurationElement> pending = new ArrayList<>(Arrays.asList(elements("org.eclipse.ui.preferencePages"))); //$NON-NLS-1$
        int left = -1;
        while (pending.size() != left) {
            left = pending.size();
            pending.removeIf(Studio::addPage);
        }
        pending.forEach(page -> preferenceManager.addToRoot(new PageNode(page)));
        for (IConfigurationElement startup : elements("org.eclipse.ui.startup")) { //$NON-NLS-1$
            ((IStartup) startup.createExecutableExtension("class")).earlyStartup(); //$NON-NLS-1$
        }
        return new PreferenceDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), preferenceManager);
    }

    private static boolean addPage(IConfigurationElement page) {
        String category = page.getAttribute("category"); //$NON-NLS-1$
        if (category == null) {
            preferenceManager.addToRoot(new PageNode(page));
            return true;
        }
        return preferenceManager.addTo(category, new PageNode(page));
    }

    /** Runs the handler registered for a command. */
    private static void command(String id) throws Exception {
        for (IConfigurationElement handler : elements("org.eclipse.ui.handlers")) { //$NON-NLS-1$
            if (id.equals(handler.getAttribute("commandId"))) { //$NON-NLS-1$
                ((IHandler) handler.createExecutableExtension("class")) //$NON-NLS-1$
                        .execute(new ExecutionEvent(null, Collections.emptyMap(), null, null));
                return;
            }
        }
        throw new IllegalArgumentException("no handler for the command " + id); //$NON-NLS-1$
    }

    static IConfigurationElement[] elements(String point) {
        return Registry.get().getConfigurationElementsFor(point);
    }

    /** A registered preference page, created when the dialog first shows it. */
    private static final class PageNode extends PreferenceNode {

        private final IConfigurationElement element;

        PageNode(IConfigurationElement element) {
            super(element.getAttribute("id"), element.getAttribute("name"), null, null); //$NON-NLS-1$ //$NON-NLS-2$
            this.element = element;
        }

        @Override
        public void createPage() {
            try {
                IWorkbenchPreferencePage page = (IWorkbenchPreferencePage) element.createExecutableExtension("class"); //$NON-NLS-1$
                page.init(PlatformUI.getWorkbench());
                page.setTitle(getLabelText());
                setPage(page);
            } catch (CoreException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
