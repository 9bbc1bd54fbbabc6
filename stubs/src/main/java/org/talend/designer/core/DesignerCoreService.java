// Stand-in for the host's designer service: builds a job (its nodes with their parameters, schemas and tMap tables,
// its connections and its own parameters) from a process item's job model. Every parameter is shown under its name;
// a job's parameters named ON_... are on its Stats & Logs tab, the others on its Extra tab. The stand-in studio has no
// job designer, so there is no component view to refresh.
package org.talend.designer.core;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.model.components.IComponent;
import org.talend.core.model.metadata.IMetadataColumn;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.process.EComponentCategory;
import org.talend.core.model.process.EConnectionType;
import org.talend.core.model.process.IElement;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.designer.core.model.utils.emf.talendfile.ColumnType;
import org.talend.designer.core.model.utils.emf.talendfile.ConnectionType;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.MetadataType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;
import org.talend.designer.core.ui.editor.connections.Connection;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.designer.mapper.external.data.ExternalMapperData;
import org.talend.designer.mapper.external.data.ExternalMapperTable;
import org.talend.designer.mapper.external.data.ExternalMapperTableEntry;
import org.talend.repository.ui.ERepositoryImages;

public class DesignerCoreService implements IDesignerCoreService {

    @Override
    public void refreshComponentView(Item item) {
    }

    @Override
    public IProcess getProcessFromItem(Item item) {
        ProcessType type = ((ProcessItem) item).getProcess();
        Process process = new Process();
        Map<String, Node> byName = new HashMap<>();
        for (Object object : type.getNode()) {
            NodeType nodeType = (NodeType) object;
            Node node = new Node(component(nodeType.getComponentName()), process);
            // Each node parameter goes into the Basic category here, whereas the studio takes a
            // parameter's category from its component's definition, so it also fills Advanced
            // settings and other tabs.
            parameters(nodeType.getElementParameter(), node, EComponentCategory.BASIC, node.getElementParametersWithChildrens());
            for (Object metadata : nodeType.getMetadata()) {
                node.getMetadataList().add(new Table((MetadataType) metadata));
            }
            if (nodeType.getNodeData() != null) {
                node.setExternalData(mapperData(nodeType.getNodeData()));
            }
            process.nodes.add(node);
            byName.put(node.getUniqueName(), node);
        }
        for (Object object : type.getConnection()) {
            ConnectionType connectionType = (ConnectionType) object;
            Node source = byName.get(connectionType.getSource());
            List<IElementParameter> parameters = new ArrayList<>();
            Connection connection = new Connection(connectionType.getLabel(),
                    EConnectionType.getTypeFromName(connectionType.getConnectorName()), source,
                    byName.get(connectionType.getTarget()), parameters);
            parameters(connectionType.getElementParameter(), connection, EComponentCategory.BASIC, parameters);
            source.getOutgoingConnections().add(connection);
        }
        if (type.getParameters() != null) {
            for (Object object : type.getParameters().getElementParameter()) {
                ElementParameterType parameter = (ElementParameterType) object;
                process.parameters.add(new Parameter(parameter, process, parameter.getName().startsWith("ON_") //$NON-NLS-1$
                        ? EComponentCategory.STATSANDLOGS : EComponentCategory.EXTRA));
            }
        }
        return process;
    }

    private static void parameters(List<?> types, IElement element, EComponentCategory category,
            List<IElementParameter> parameters) {
        for (Object object : types) {
            parameters.add(new Parameter((ElementParameterType) object, element, category));
        }
    }

    private static IComponent component(String name) {
        // This component has only the name read from the item and the default component icon, with
        // no definition behind it, whereas the studio looks the component up in its components
        // factory and shows that component's own icon.
        return new IComponent() {

            @Override
            public String getName() {
                return name;
            }

            @Override
            public ImageDescriptor getIcon32() {
                return ImageProvider.getImageDesc(ERepositoryImages.DEFAULT_COMPONENT_ICON);
            }
        };
    }

    /** A tMap's tables, their entries and settings copied from its data in the job model. */
    private static ExternalMapperData mapperData(EObject data) {
        ExternalMapperData mapperData = new ExternalMapperData();
        tables(data, "inputTables", mapperData.getInputTables()); //$NON-NLS-1$
        tables(data, "outputTables", mapperData.getOutputTables()); //$NON-NLS-1$
        tables(data, "varTables", mapperData.getVarsTables()); //$NON-NLS-1$
        return mapperData;
    }

    private static void tables(EObject data, String feature, List<ExternalMapperTable> tables) {
        for (Object table : (List<?>) data.eGet(data.eClass().getEStructuralFeature(feature))) {
            ExternalMapperTable mapperTable = copy((EObject) table, new ExternalMapperTable());
            EObject tableObject = (EObject) table;
            for (Object entry : (List<?>) tableObject.eGet(tableObject.eClass().getEStructuralFeature("mapperTableEntries"))) { //$NON-NLS-1$
                mapperTable.getMetadataTableEntries().add(copy((EObject) entry, new ExternalMapperTableEntry()));
            }
            tables.add(mapperTable);
        }
    }

    /** Sets each attribute of the model object through the bean's setter of the same name. */
    private static <T> T copy(EObject from, T to) {
        for (EAttribute attribute : from.eClass().getEAllAttributes()) {
            String setter = "set" + Character.toUpperCase(attribute.getName().charAt(0)) + attribute.getName().substring(1); //$NON-NLS-1$
            try {
                Method method = to.getClass().getMethod(setter, attribute.getEType().getInstanceClass());
                method.invoke(to, from.eGet(attribute));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return to;
    }

    private static final class Process implements IProcess, IElement {

        private final List<INode> nodes = new ArrayList<>();

        private final List<IElementParameter> parameters = new ArrayList<>();

        @Override
        public String getComponentsType() {
            // Every job here reports the DI component type whatever its item holds, whereas the
            // studio's big data jobs report their own type.
            return "DI"; //$NON-NLS-1$
        }

        @Override
        public List<INode> getGraphicalNodes() {
            return nodes;
        }

        @Override
        public List<IElementParameter> getElementParameters() {
            return parameters;
        }
    }

    private static final class Parameter implements IElementParameter {

        private final ElementParameterType type;

        private final IElement element;

        private final EComponentCategory category;

        Parameter(ElementParameterType type, IElement element, EComponentCategory category) {
            this.type = type;
            this.element = element;
            this.category = category;
        }

        @Override
        public String getName() {
            return type.getName();
        }

        @Override
        public String getDisplayName() {
            return type.getName();
        }

        @Override
        public Object getValue() {
            return type.getValue();
        }

        @Override
        public EComponentCategory getCategory() {
            return category;
        }

        @Override
        public IElement getElement() {
            return element;
        }

        @Override
        public boolean isShow(List<? extends IElementParameter> listParam) {
            return true;
        }
    }

    private static final class Table implements IMetadataTable {

        private final String name;

        private final List<IMetadataColumn> columns = new ArrayList<>();

        Table(MetadataType type) {
            name = type.getName();
            for (Object column : type.getColumn()) {
                columns.add(new Column((ColumnType) column));
            }
        }

        @Override
        public String getTableName() {
            return name;
        }

        @Override
        public List<IMetadataColumn> getListColumns() {
            return columns;
        }
    }

    /** A schema column: its name is its label, its type the Talend type and its source type the database type. */
    private static final class Column implements IMetadataColumn {

        private final ColumnType type;

        Column(ColumnType type) {
            this.type = type;
        }

        private Integer number(String feature, int value) {
            return type.eIsSet(type.eClass().getEStructuralFeature(feature)) ? value : null;
        }

        @Override
        public String getLabel() {
            return type.getName();
        }

        @Override
        public String getTalendType() {
            return type.getType();
        }

        @Override
        public String getType() {
            return type.getSourceType();
        }

        @Override
        public Integer getLength() {
            return number("length", type.getLength()); //$NON-NLS-1$
        }

        @Override
        public Integer getPrecision() {
            return number("precision", type.getPrecision()); //$NON-NLS-1$
        }

        @Override
        public String getComment() {
            return type.getComment();
        }

        @Override
        public String getDefault() {
            return type.getDefaultValue();
        }

        @Override
        public String getPattern() {
            return type.getPattern();
        }

        @Override
        public String getOriginalDbColumnName() {
            return type.getOriginalDbColumnName();
        }
    }
}
