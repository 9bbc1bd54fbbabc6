// Stand-in for the host's import record: an item version of the import source (its .properties file and property),
// the project it comes from and the errors that keep it from being imported.
package org.talend.repository.items.importexport.handlers.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.talend.core.model.properties.Project;
import org.talend.core.model.properties.Property;

public class ImportItem {

    private final IPath path;

    private final Property property;

    private final Project itemProject;

    private final List<String> errors = new ArrayList<>();

    public ImportItem(IPath path, Property property, Project itemProject) {
        this.path = path;
        this.property = property;
        this.itemProject = itemProject;
    }

    public IPath getPath() {
        return path;
    }

    public Property getProperty() {
        return property;
    }

    public Project getItemProject() {
        return itemProject;
    }

    public String getItemName() {
        return property.getLabel() + ' ' + property.getVersion();
    }

    public void addError(String error) {
        errors.add(error);
    }

    public List<String> getErrors() {
        return errors;
    }
}
