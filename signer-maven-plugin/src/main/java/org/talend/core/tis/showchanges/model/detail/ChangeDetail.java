/*
 * Immutable holder for the parent change, the property name and both values, with status and title
 * left settable; the four-argument constructor leaves status null, so the tree label provider
 * shows neither an icon nor a bracketed status for such a detail.
 */
package org.talend.core.tis.showchanges.model.detail;

import org.talend.core.tis.showchanges.model.changes.IChanges;

/**
 * One changed property with its value in the other version and in the current one; the title names the table of
 * details that shows it.
 */
public class ChangeDetail implements IChangeDetail {

    private final IChanges parent;

    private final Object oldValue;

    private final Object newValue;

    private final String name;

    private String status;

    /**
     * Null until setTitlename is called; ChangeDetailFigure uses it as the text of its table's
     * title label.
     */
    private String titlename;

    public ChangeDetail(IChanges parent, Object oldValue, Object newValue, String name) {
        this(parent, oldValue, newValue, name, null);
    }

    public ChangeDetail(IChanges parent, Object oldValue, Object newValue, String name, String status) {
        this.parent = parent;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.name = name;
        this.status = status;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public IChanges getParent() {
        return parent;
    }

    /**
     * Either value may be null; ChangeDetailFigure prints a null value as the text "null".
     */
    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }

    public String getTitlename() {
        return titlename;
    }

    public void setTitlename(String titlename) {
        this.titlename = titlename;
    }
}
