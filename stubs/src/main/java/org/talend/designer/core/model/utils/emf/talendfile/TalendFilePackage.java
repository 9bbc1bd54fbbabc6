// Stand-in for the host's job model EMF package (talendfile): jobs with their nodes, connections, parameters and
// schemas, as a process item's .item file holds them.
package org.talend.designer.core.model.utils.emf.talendfile;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.standin.Models;

public interface TalendFilePackage extends EPackage {

    TalendFilePackage eINSTANCE = new Impl();

    EClass getProcessType();

    final class Impl extends EPackageImpl implements TalendFilePackage {

        private final EClass processType;

        Impl() {
            super("http://www.talend.org/designer/talendfile", Models.factory()); //$NON-NLS-1$
            Models.name(this, "talendfile", "talendfile"); //$NON-NLS-1$ //$NON-NLS-2$
            EClass parameter = Models.newClass(this, "ElementParameterType", ElementParameterType.class, //$NON-NLS-1$
                    ElementParameterImpl::new);
            // Only name, value and field are kept here, whereas the studio's ElementParameterType
            // also has a list of element values for table parameters.
            for (String name : new String[] { "name", "value", "field" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                Models.attribute(parameter, name);
            }
            EClass column = Models.newClass(this, "ColumnType", ColumnType.class, ColumnImpl::new); //$NON-NLS-1$
            Models.attribute(column, "name"); //$NON-NLS-1$
            Models.attribute(column, "type"); //$NON-NLS-1$
            Models.attribute(column, "length", EcorePackage.Literals.EINT); //$NON-NLS-1$
            Models.attribute(column, "nullable", EcorePackage.Literals.EBOOLEAN); //$NON-NLS-1$
            Models.attribute(column, "key", EcorePackage.Literals.EBOOLEAN); //$NON-NLS-1$
            // the other fields of a column (area J: the compare view shows their changes)
            Models.attribute(column, "precision", EcorePackage.Literals.EINT); //$NON-NLS-1$
            // These fields and precision are all the optional column fields here, whereas the
            // studio's ColumnType also carries others, such as usefulColumn.
            for (String name : new String[] { "sourceType", "comment", "defaultValue", "pattern", "originalDbColumnName" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                Models.attribute(column, name);
            }
            EClass metadata = Models.newClass(this, "MetadataType", MetadataType.class, MetadataImpl::new); //$NON-NLS-1$
            Models.attribute(metadata, "name"); //$NON-NLS-1$
            Models.attribute(metadata, "connector"); //$NON-NLS-1$
            Models.reference(metadata, "column", column, true, true); //$NON-NLS-1$
            // NodeType keeps no layout or version here, whereas the studio's NodeType also stores
            // the component's posX, posY and componentVersion.
            EClass node = Models.newClass(this, "NodeType", NodeType.class, NodeImpl::new); //$NON-NLS-1$
            Models.attribute(node, "componentName"); //$NON-NLS-1$
            Models.reference(node, "elementParameter", parameter, true, true); //$NON-NLS-1$
            Models.reference(node, "metadata", metadata, true, true); //$NON-NLS-1$
            // the data of a component with its own editor: a tMap's tables (area J)
            Models.reference(node, "nodeData", mapperData(), false, true); //$NON-NLS-1$
            EClass connection = Models.newClass(this, "ConnectionType", ConnectionType.class, ConnectionImpl::new); //$NON-NLS-1$
            for (String name : new String[] { "source", "target", "connectorName", "label" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                Models.attribute(connection, name);
            }
            Models.reference(connection, "elementParameter", parameter, true, true); //$NON-NLS-1$
            EClass parameters = Models.newClass(this, "ParametersType", ParametersType.class, ParametersImpl::new); //$NON-NLS-1$
            Models.reference(parameters, "elementParameter", parameter, true, true); //$NON-NLS-1$
            // ProcessType holds only its nodes, connections and parameters here, whereas the
            // studio's job model also keeps contexts, notes and subjobs among its features.
            processType = Models.newClass(this, "ProcessType", ProcessType.class, ProcessImpl::new); //$NON-NLS-1$
            Models.reference(processType, "node", node, true, true); //$NON-NLS-1$
            Models.reference(processType, "connection", connection, true, true); //$NON-NLS-1$
            Models.reference(processType, "parameters", parameters, false, true); //$NON-NLS-1$
        }

        @Override
        public EClass getProcessType() {
            return processType;
        }

        /** A tMap's data: input, output and variable tables, each with its entries and settings. */
        private EClass mapperData() {
            // The tMap model is built inside this package here, whereas the studio defines
            // MapperData, MapperTable and MapperTableEntry in a package of its own mapper plug-in.
            EClass entry = Models.newClass(this, "MapperTableEntry"); //$NON-NLS-1$
            for (String name : new String[] { "name", "expression", "type" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                Models.attribute(entry, name);
            }
            EClass table = Models.newClass(this, "MapperTable"); //$NON-NLS-1$
            for (String name : new String[] { "name", "expressionFilter", "columnNameFilter", "isJoinTableOf", "lookupMode", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                    "matchingMode", "sizeState" }) { //$NON-NLS-1$ //$NON-NLS-2$
                Models.attribute(table, name);
            }
            for (String name : new String[] { "activateExpressionFilter", "activateColumnNameFilter", "activateCondensedTool", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    "errorRejectTable", "innerJoin", "minimized", "persistent", "reject", "rejectInnerJoin", "selfFilter" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
                Models.attribute(table, name, EcorePackage.Literals.EBOOLEAN);
            }
            Models.reference(table, "mapperTableEntries", entry, true, true); //$NON-NLS-1$
            EClass data = Models.newClass(this, "MapperData"); //$NON-NLS-1$
            for (String name : new String[] { "inputTables", "outputTables", "varTables" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                Models.reference(data, name, table, true, true);
            }
            return data;
        }
    }

    final class ProcessImpl extends PropertiesPackage.Base implements ProcessType {

        ProcessImpl(EClass eClass) {
            super(eClass);
        }

        @SuppressWarnings("rawtypes")
        @Override
        public EList getNode() {
            return (EList) get("node"); //$NON-NLS-1$
        }

        @SuppressWarnings("rawtypes")
        @Override
        public EList getConnection() {
            return (EList) get("connection"); //$NON-NLS-1$
        }

        @Override
        public ParametersType getParameters() {
            return (ParametersType) get("parameters"); //$NON-NLS-1$
        }
    }

    final class ParametersImpl extends PropertiesPackage.Base implements ParametersType {

        ParametersImpl(EClass eClass) {
            super(eClass);
        }

        @SuppressWarnings("rawtypes")
        @Override
        public EList getElementParameter() {
            return (EList) get("elementParameter"); //$NON-NLS-1$
        }
    }

    final class NodeImpl extends PropertiesPackage.Base implements NodeType {

        NodeImpl(EClass eClass) {
            super(eClass);
        }

        @Override
        public String getComponentName() {
            return (String) get("componentName"); //$NON-NLS-1$
        }

        @SuppressWarnings("rawtypes")
        @Override
        public EList getElementParameter() {
            return (EList) get("elementParameter"); //$NON-NLS-1$
        }

        @SuppressWarnings("rawtypes")
        @Override
        public EList getMetadata() {
            return (EList) get("metadata"); //$NON-NLS-1$
        }

        @Override
        public EObject getNodeData() {
            return (EObject) get("nodeData"); //$NON-NLS-1$
        }
    }

    final class ElementParameterImpl extends PropertiesPackage.Base implements ElementParameterType {

        ElementParameterImpl(EClass eClass) {
            super(eClass);
        }

        @Override
        public String getName() {
            return (String) get("name"); //$NON-NLS-1$
        }

        @Override
        public String getValue() {
            return (String) get("value"); //$NON-NLS-1$
        }

        @Override
        public String getField() {
            return (String) get("field"); //$NON-NLS-1$
        }
    }

    final class ConnectionImpl extends PropertiesPackage.Base implements ConnectionType {

        ConnectionImpl(EClass eClass) {
            super(eClass);
        }

        @Override
        public String getSource() {
            return (String) get("source"); //$NON-NLS-1$
        }

        @Override
        public String getTarget() {
            return (String) get("target"); //$NON-NLS-1$
        }

        @Override
        public String getConnectorName() {
            return (String) get("connectorName"); //$NON-NLS-1$
        }

        @Override
        public String getLabel() {
            return (String) get("label"); //$NON-NLS-1$
        }

        @SuppressWarnings("rawtypes")
        @Override
        public EList getElementParameter() {
            return (EList) get("elementParameter"); //$NON-NLS-1$
        }
    }

    final class MetadataImpl extends PropertiesPackage.Base implements MetadataType {

        MetadataImpl(EClass eClass) {
            super(eClass);
        }

        @Override
        public String getName() {
            return (String) get("name"); //$NON-NLS-1$
        }

        @Override
        public String getConnector() {
            return (String) get("connector"); //$NON-NLS-1$
        }

        @SuppressWarnings("rawtypes")
        @Override
        public EList getColumn() {
            return (EList) get("column"); //$NON-NLS-1$
        }
    }

    final class ColumnImpl extends PropertiesPackage.Base implements ColumnType {

        ColumnImpl(EClass eClass) {
            super(eClass);
        }

        @Override
        public String getName() {
            return (String) get("name"); //$NON-NLS-1$
        }

        @Override
        public String getType() {
            return (String) get("type"); //$NON-NLS-1$
        }

        @Override
        public int getLength() {
            return (Integer) get("length"); //$NON-NLS-1$
        }

        @Override
        public boolean isNullable() {
            return (Boolean) get("nullable"); //$NON-NLS-1$
        }

        @Override
        public boolean isKey() {
            return (Boolean) get("key"); //$NON-NLS-1$
        }

        @Override
        public int getPrecision() {
            return (Integer) get("precision"); //$NON-NLS-1$
        }

        @Override
        public String getSourceType() {
            return (String) get("sourceType"); //$NON-NLS-1$
        }

        @Override
        public String getComment() {
            return (String) get("comment"); //$NON-NLS-1$
        }

        @Override
        public String getDefaultValue() {
            return (String) get("defaultValue"); //$NON-NLS-1$
        }

        @Override
        public String getPattern() {
            return (String) get("pattern"); //$NON-NLS-1$
        }

        @Override
        public String getOriginalDbColumnName() {
            return (String) get("originalDbColumnName"); //$NON-NLS-1$
        }
    }
}
