/*
 * Turns a tree of change records from a comparison into a tree of draw2d figures, and turns text
 * wrapped in parentheses into a row of figures. createTreeRootFigures stores the two version
 * labels and builds the root figure with createFigure. createTreeBranchFigures then walks the
 * changes depth first, adding one branch per child change and one branch for the detail table. The
 * labels live in fields of the single shared instance and createFigure reads them when it builds
 * detail figures, so details only get matching labels after createTreeRootFigures has run for the
 * same root. The createHtmlFigure pair and the split helpers call each other to peel matching
 * outer parentheses.
 */
package org.talend.core.tis.showchanges.tool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.GridLayout;
import org.talend.commons.ui.swt.geftree.figure.TreeBranch;
import org.talend.commons.ui.swt.geftree.figure.TreeRoot;
import org.talend.commons.ui.utils.workbench.gef.SimpleHtmlFigure;
import org.talend.core.tis.i18n.I18nMessages;
import org.talend.core.tis.showchanges.model.CompareDiffChangesRoot;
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
import org.talend.core.tis.showchanges.model.figure.CategoryElementFigure;
import org.talend.core.tis.showchanges.model.figure.ChangeDetailFigure;
import org.talend.core.tis.showchanges.model.figure.CompareDataElementFigure;
import org.talend.core.tis.showchanges.model.figure.ComponentsElementFigure;
import org.talend.core.tis.showchanges.model.figure.ConnectorsElementFigure;
import org.talend.core.tis.showchanges.model.figure.JobSettingElementFigure;
import org.talend.core.tis.showchanges.model.figure.ParametersElementFigure;
import org.talend.core.tis.showchanges.model.figure.SchemaElementFigure;
import org.talend.core.tis.showchanges.model.figure.SourceTargetElementFigure;
import org.talend.core.tis.showchanges.model.figure.VarElementFigure;

public final class DataCompareFigureFactory {

    /**
     * Single instance handed out by getFactory; it is created on the first call.
     */
    private static DataCompareFigureFactory dataCompareFactory;

    /**
     * Label for the compared side, e.g. name "job" and version "0.2" give "job_0.2"; set by
     * createTreeRootFigures and copied into every detail figure.
     */
    private String svnName;

    /**
     * Same form of label for the current side; like the field above, it keeps its previous value
     * when a null root is passed.
     */
    private String currentName;

    private DataCompareFigureFactory() {
    }

    public static DataCompareFigureFactory getFactory() {
        if (dataCompareFactory == null) {
            dataCompareFactory = new DataCompareFigureFactory();
        }
        return dataCompareFactory;
    }

    /**
     * Alignment 1, style 1 and line style 3 go to the root and to every branch below it, so all
     * levels look alike. A null root, or one that createFigure has no figure for, yields a root
     * over an empty Figure with no branches.
     */
    public TreeRoot createTreeRootFigures(CompareDiffChangesRoot rootElement) {
        if (rootElement != null) {
            svnName = rootElement.getSVNName() + "_" + rootElement.getSVNVersion();
            currentName = rootElement.getCurrentName() + "_" + rootElement.getCurrentVersion();
        }

        CompareDataElementFigure node = createFigure(rootElement);
        TreeRoot root = null;
        if (node != null) {
            root = new TreeRoot(node);
            createTreeBranchFigures(root, rootElement, 1, 1, 3);
        } else {
            root = new TreeRoot(new Figure());
        }
        root.setHorizontal(true);
        setProperties(root, 1, 1, 3);
        return root;
    }

    /**
     * Picks the figure class by the runtime type of the change, and the first matching check wins.
     * Any other object, including null and IChanges types not listed, gives null, which callers
     * treat as skipping that node.
     */
    public CompareDataElementFigure createFigure(Object obj) {
        CompareDataElementFigure figure = null;
        if (obj instanceof IChanges) {
            IChanges dataElement = (IChanges) obj;

            if (dataElement instanceof CategoryChanges) {
                figure = new CategoryElementFigure(dataElement);
            } else if (dataElement instanceof ComponentsChanges) {
                figure = new ComponentsElementFigure(dataElement);
            } else if (dataElement instanceof ConnectorsChanges) {
                figure = new ConnectorsElementFigure(dataElement);
            } else if (dataElement instanceof JobSettingChanges) {
                figure = new JobSettingElementFigure(dataElement);
            } else if (dataElement instanceof ParametersChanges) {
                figure = new ParametersElementFigure(dataElement);
            } else if (dataElement instanceof SchemaChanges) {
                figure = new SchemaElementFigure(dataElement);
            } else if (dataElement instanceof SourceTargetChanges) {
                figure = new SourceTargetElementFigure(dataElement);
            } else if (dataElement instanceof CompareDiffChangesRoot) {
                figure = new CompareDataElementFigure(dataElement);
            } else if (dataElement instanceof VarTableChanges) {
                figure = new VarElementFigure(dataElement);
            }
        } else if (obj instanceof ChangeDetail) {
            // Detail figures receive the labels last stored by createTreeRootFigures.
            figure = new ChangeDetailFigure((ChangeDetail) obj);
            ((ChangeDetailFigure) figure).setSvnName(svnName);
            ((ChangeDetailFigure) figure).setCurrentName(currentName);
        }
        return figure;
    }

    /**
     * Adds a branch for each child change, then a single branch holding all change details of the element.
     */
    private void createTreeBranchFigures(TreeBranch parent, IChanges elem, int alignment, int style, int lineBranchStyle) {
        if (parent == null || elem == null) {
            return; // no root, no data.
        }
        CompareDataElementFigure childFigure = null;
        // A child without a figure is dropped together with its whole subtree, since the recursion
        // happens only inside the null check.
        for (IChanges child : elem.getChildrenChanges()) {
            childFigure = createFigure(child);
            if (childFigure != null) {
                // The second argument is true only when the child has changes of its own below it.
                TreeBranch childBranch = new TreeBranch(childFigure, !child.getChildrenChanges().isEmpty());
                setProperties(childBranch, alignment, style, lineBranchStyle);
                parent.getContentsPane().add(childBranch);
                createTreeBranchFigures(childBranch, child, alignment, style, lineBranchStyle);
            }
        }
        // Each detail is cast to ChangeDetail before createFigure, so createFigure returns a
        // figure for it and the loop ends on the first detail: only that detail gets a title, and
        // its single branch shows the whole list as a table.
        for (IChangeDetail detail : elem.getChangeDetails()) {
            int size = elem.getChangeDetails().size();
            // With 3 details the plural message is used with 3; with exactly 1 the singular
            // message is used.
            if (size > 1) {
                ((ChangeDetail) detail).setTitlename(I18nMessages.getString("DataCompareFigureFactory_differences", size)); //$NON-NLS-1$
            } else {
                ((ChangeDetail) detail).setTitlename(I18nMessages.getString("DataCompareFigureFactory_difference", size)); //$NON-NLS-1$
            }
            childFigure = createFigure(detail);
            if (childFigure != null) {
                TreeBranch childBranch = new TreeBranch(childFigure, false);
                setProperties(childBranch, alignment, style, lineBranchStyle);
                parent.getContentsPane().add(childBranch);
                ((ChangeDetailFigure) childFigure).setTableFigureData(elem.getChangeDetails());
                break;
            }
        }

    }

    /**
     * A null branch is ignored.
     */
    private void setProperties(TreeBranch branch, int alignment, int style, int lineBranchStyle) {
        if (branch != null) {
            branch.setAlignment(alignment);
            branch.setStyle(style);
            branch.setLineStyle(lineBranchStyle);
        }
    }

    /**
     * Null text gives null rather than an empty figure.
     */
    public Figure createHtmlFigure(String html) {
        if (html != null) {
            return createHtmlFigure(split(html));
        }
        return null;
    }

    public Figure createHtmlFigure(String[] strs) {
        if (strs != null && strs.length > 0) {
            // Several pieces are laid out as one row: the grid has as many columns as pieces and
            // no spacing or margins, so a bracket sits directly against the text. Each piece goes
            // back through createHtmlFigure(String) and is split again; the colored bracket pieces
            // start with a font tag, not a parenthesis, so they stay whole.
            if (strs.length > 1) {
                Figure root = new Figure();
                GridLayout manager = new GridLayout(strs.length, false);
                manager.horizontalSpacing = 0;
                manager.verticalSpacing = 0;
                manager.marginHeight = 0;
                manager.marginWidth = 0;
                root.setLayoutManager(manager);
                for (String unit : strs) {
                    Figure fig = createHtmlFigure(unit);
                    if (fig != null) {
                        root.add(fig);
                    }
                }
                return root;
            } else {
                // A single piece, including an empty string, becomes one HTML figure.
                SimpleHtmlFigure shf = new SimpleHtmlFigure();
                shf.setText(strs[0]);
                return shf;
            }
        }
        return null;
    }

    /**
     * Text not wrapped in parentheses comes back as a one-element array.
     */
    private String[] split(String html) {
        if (html == null) {
            return new String[] {};
        }
        String[] splitRoundBrackets = splitRoundBrackets(html);
        if (splitRoundBrackets != null) {
            return splitRoundBrackets;
        }

        return new String[] { html };
    }

    /**
     * Only a string that both starts with '(' and ends with ')' is split, and the inner part is
     * split again, so "((a))" gives five pieces: two left brackets, "a", two right brackets. "()"
     * gives a bracket pair around an empty piece. Returns null when the text is not wrapped.
     */
    private String[] splitRoundBrackets(String html) {
        if (html.startsWith("(") && html.endsWith(")")) { //$NON-NLS-1$ //$NON-NLS-2$
            // Both brackets are wrapped in a font tag colored from ColorHelper, which also keeps
            // them from being peeled a second time.
            String leftRB = HtmlManager.calcHtmlFont("(", ColorHelper.getRoundBracketColor());
            String rightRB = HtmlManager.calcHtmlFont(")", ColorHelper.getRoundBracketColor());
            List<String> list = new ArrayList<String>();
            list.add(leftRB);
            String left = html.substring(1, html.length() - 1);
            list.addAll(Arrays.asList(split(left)));
            list.add(rightRB);
            return list.toArray(new String[] {});
        }
        return null;
    }
}
