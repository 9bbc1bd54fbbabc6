/*
 * Lays a change's details out as a three-column draw2d grid: the title label spans all columns,
 * then comes a header row and then one row per detail, each cell a left-aligned label with small
 * margins. Callers set the two version names before calling setTableFigureData, because the header
 * row reads them at that moment.
 */
package org.talend.core.tis.showchanges.model.figure;

import java.util.List;

import org.eclipse.draw2d.GridData;
import org.eclipse.draw2d.GridLayout;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MarginBorder;
import org.talend.core.tis.i18n.I18nMessages;
import org.talend.core.tis.showchanges.model.detail.ChangeDetail;
import org.talend.core.tis.showchanges.model.detail.IChangeDetail;

/**
 * The details of a change as a table under its title: one row a property, with its value in the other version and in
 * the current one.
 */
public class ChangeDetailFigure extends CompareDataElementFigure {

    private final ChangeDetail detail;

    private String svnName;

    private String currentName;

    public ChangeDetailFigure(ChangeDetail detail) {
        this.detail = detail;
        setLayoutManager(new GridLayout(3, false));
    }

    public void setSvnName(String svnName) {
        this.svnName = svnName;
    }

    public void setCurrentName(String currentName) {
        this.currentName = currentName;
    }

    public void setTableFigureData(List<IChangeDetail> details) {
        // Clearing first lets the table be rebuilt on each call instead of growing.
        removeAll();
        Label title = new Label(detail.getTitlename());
        add(title, new GridData(GridData.FILL, GridData.CENTER, true, false, 3, 1));
        row(I18nMessages.getString("ChangeDetailFigure_property"), svnName, currentName); //$NON-NLS-1$
        for (IChangeDetail one : details) {
            // Each detail must be a ChangeDetail or the cast throws; String.valueOf turns a null
            // value into "null".
            ChangeDetail change = (ChangeDetail) one;
            row(change.getName(), String.valueOf(change.getOldValue()), String.valueOf(change.getNewValue()));
        }
    }

    private void row(String... cells) {
        for (String cell : cells) {
            Label label = new Label(cell);
            label.setLabelAlignment(Label.LEFT);
            label.setBorder(new MarginBorder(2, 6, 2, 6));
            add(label);
        }
    }
}
