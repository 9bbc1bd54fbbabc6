// Stand-in for the designer's node: a component of a job with its parameters (UNIQUE_NAME and LABEL among them),
// schemas, outgoing connections and, for a component with its own editor such as the tMap, that editor's data.
package org.talend.designer.core.ui.editor.nodes;

import java.util.ArrayList;
import java.util.List;

import org.talend.core.model.components.IComponent;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.process.IElement;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.IExternalData;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess;
import org.talend.designer.core.model.components.EParameterName;
import org.talend.designer.core.ui.editor.connections.Connection;

public class Node implements INode, IElement {

    private final IComponent component;

    private final IProcess process;

    private final List<IElementParameter> parameters = new ArrayList<>();

    private final List<IMetadataTable> metadataList = new ArrayList<>();

    private final List<Connection> outgoingConnections = new ArrayList<>();

    private IExternalData externalData;

    public Node(IComponent component, IProcess process) {
        this.component = component;
        this.process = process;
    }

    private Object value(EParameterName name) {
        for (IElementParameter parameter : parameters) {
            if (parameter.getName().equals(name.getName())) {
                return parameter.getValue();
            }
        }
        return null;
    }

    @Override
    public String getUniqueName() {
        Object name = value(EParameterName.UNIQUE_NAME);
        return name == null ? null : name.toString();
    }

    /** The label the user gave the node, else its unique name. */
    @Override
    public String getLabel() {
        Object label = value(EParameterName.LABEL);
        return label == null || label.toString().isEmpty() ? getUniqueName() : label.toString();
    }

    @Override
    public IComponent getComponent() {
        return component;
    }

    @Override
    public Object getComponentProperties() {
        // Always null in this stub, unlike the studio's node, which gives here the component
        // properties of a generic (component framework) component.
        return null;
    }

    @Override
    public IProcess getProcess() {
        return process;
    }

    @Override
    public List<IElementParameter> getElementParametersWithChildrens() {
        return parameters;
    }

    @Override
    public List<IMetadataTable> getMetadataList() {
        return metadataList;
    }

    @Override
    public List<Connection> getOutgoingConnections() {
        return outgoingConnections;
    }

    public IExternalData getExternalData() {
        return externalData;
    }

    public void setExternalData(IExternalData externalData) {
        this.externalData = externalData;
    }
}
