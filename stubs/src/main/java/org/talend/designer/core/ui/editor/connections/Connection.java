// Stand-in for the designer's connection: its unique name, kind, source and target nodes and its parameters.
package org.talend.designer.core.ui.editor.connections;

import java.util.List;

import org.talend.core.model.process.EConnectionType;
import org.talend.core.model.process.IElement;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.INode;

public class Connection implements IElement {

    private final String uniqueName;

    private final EConnectionType lineStyle;

    private final INode source;

    private final INode target;

    private final List<IElementParameter> parameters;

    public Connection(String uniqueName, EConnectionType lineStyle, INode source, INode target,
            List<IElementParameter> parameters) {
        this.uniqueName = uniqueName;
        this.lineStyle = lineStyle;
        this.source = source;
        this.target = target;
        this.parameters = parameters;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public EConnectionType getLineStyle() {
        return lineStyle;
    }

    public INode getSource() {
        return source;
    }

    public INode getTarget() {
        return target;
    }

    public List<IElementParameter> getElementParameters() {
        return parameters;
    }
}
