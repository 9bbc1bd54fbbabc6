// Stand-in for the studio's repository view: a project's repository tree as the registered navigator contents give it
// (leaving out a content that another overrides; a folder that no content gives shows the tree's own children), each
// node with the properties of the registered node testers that hold for it; and the view's header/footer actions, which
// open the registered service's wizard on the Header Footer folder (a new item) or on one of its items.
package org.talend.standin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.expressions.IPropertyTester;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.ui.PlatformUI;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.core.ui.IHeaderFooterProviderService;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.RepositoryNode;

public final class Repository {

    private Repository() {
    }

    /** The repository tree of a project folder, which becomes the current project with its connection (Calls.open). */
    public static ProjectRepositoryNode open(File folder) throws PersistenceException {
        return new ProjectRepositoryNode(Calls.open(folder));
    }

    /** The registered contents of the view, but those that another overrides. */
    public static List<ITreeContentProvider> contents() throws CoreException {
        IConfigurationElement[] all = Studio.elements("org.eclipse.ui.navigator.navigatorContent"); //$NON-NLS-1$
        Set<String> suppressed = Arrays.stream(all).flatMap(content -> Arrays.stream(content.getChildren("override"))) //$NON-NLS-1$
                .map(override -> override.getAttribute("suppressedExtensionId")).collect(Collectors.toSet()); //$NON-NLS-1$
        List<ITreeContentProvider> contents = new ArrayList<>();
        for (IConfigurationElement content : all) {
            if (!suppressed.contains(content.getAttribute("id"))) { //$NON-NLS-1$
                contents.add((ITreeContentProvider) content.createExecutableExtension("contentProvider")); //$NON-NLS-1$
            }
        }
        return contents;
    }

    /** The registered tester properties that hold for a node. */
    public static List<String> test(Object node) throws CoreException {
        List<String> holding = new ArrayList<>();
        for (IConfigurationElement tester : Studio.elements("org.eclipse.core.expressions.propertyTesters")) { //$NON-NLS-1$
            try {
                if (!Class.forName(tester.getAttribute("type")).isInstance(node)) { //$NON-NLS-1$
                    continue;
                }
            } catch (ClassNotFoundException e) {
                continue;
            }
            IPropertyTester created = (IPropertyTester) tester.createExecutableExtension("class"); //$NON-NLS-1$
            for (String property : tester.getAttribute("properties").split(",")) { //$NON-NLS-1$ //$NON-NLS-2$
                if (created.test(node, property, new Object[0], null)) {
                    holding.add(property);
                }
            }
        }
        return holding;
    }

    /** The tree of a project folder as the view shows it, a node a line. */
    public static String tree(File folder) throws CoreException, PersistenceException {
        ProjectRepositoryNode root = open(folder);
        List<ITreeContentProvider> contents = contents();
        StringBuilder tree = new StringBuilder();
        for (IRepositoryNode top : root.getChildren()) {
            ITreeContentProvider content = contents.stream()
                    .filter(provider -> Arrays.asList(provider.getElements(root)).contains(top)).findFirst().orElse(null);
            append(tree, (RepositoryNode) top, content, 0);
        }
        return tree.toString();
    }

    private static void append(StringBuilder tree, RepositoryNode node, ITreeContentProvider content, int depth)
            throws CoreException {
        List<String> properties = test(node);
        tree.append("  ".repeat(depth)).append(node).append(properties.isEmpty() ? "" : " " + properties).append('\n'); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        Object[] children = content == null ? null : content.getChildren(node);
        if (children == null) {
            ((ProjectRepositoryNode) node.getRoot()).initNode(node);
            children = node.getChildren().toArray();
        }
        for (Object child : children) {
            append(tree, (RepositoryNode) child, content, depth + 1);
        }
    }

    /**
     * The header/footer wizard of the registered service, as the view's actions open it where the node testers allow:
     * on the Header Footer folder for a new item, or on the item of this name; with the names of the other items.
     */
    public static IWizard headerFooterWizard(File folder, String name) throws CoreException, PersistenceException {
        ProjectRepositoryNode root = open(folder);
        RepositoryNode node = root.getRootRepositoryNode(ERepositoryObjectType.METADATA_HEADER_FOOTER);
        if (node == null || !test(node).containsAll(List.of("isHeaderFooter", "isHeaderFooterActived"))) { //$NON-NLS-1$ //$NON-NLS-2$
            throw new IllegalStateException("no header/footer items: start the studio with --headerFooter"); //$NON-NLS-1$
        }
        root.initNode(node);
        RepositoryNode item = null;
        List<String> names = new ArrayList<>();
        for (IRepositoryNode child : node.getChildren()) {
            if (((RepositoryNode) child).getLabel().equals(name)) {
                item = (RepositoryNode) child;
            } else {
                names.add(((RepositoryNode) child).getLabel());
            }
        }
        if (name != null && item == null) {
            throw new IllegalArgumentException("no header/footer item " + name); //$NON-NLS-1$
        }
        return GlobalServiceRegister.getDefault().getService(IHeaderFooterProviderService.class).newWizard(
                PlatformUI.getWorkbench(), item == null, item == null ? node : item, names.toArray(new String[0]));
    }
}
