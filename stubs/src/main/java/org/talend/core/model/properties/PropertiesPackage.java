// Stand-in for the host's repository EMF package (nsURI http://www.talend.org/properties): projects, users, item
// properties with their additional properties, and items of their kinds (a process item's job is in its .item file).
package org.talend.core.model.properties;

import java.util.function.Function;

import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.talend.core.model.metadata.builder.connection.Connection;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFilePackage;
import org.talend.standin.Models;

/**
 * Builds the repository model at run time as dynamic EMF classes: project, user, property with its
 * additional-properties map entries, and an abstract item whose kinds all extend it through
 * kind(). The typed implementations then read and set their features by name through Base. In this
 * stub each class has only a few features and the interface exposes only four class getters,
 * whereas Talend's generated properties package declares many more of both.
 */
public interface PropertiesPackage extends EPackage {

    PropertiesPackage eINSTANCE = new Impl();

    EClass getProject();

    EClass getUser();

    EClass getProperty();

    EClass getItem();

    final class Impl extends EPackageImpl implements PropertiesPackage {

        private final EClass project;

        private final EClass user;

        private final EClass property;

        private final EClass item;

        Impl() {
            super("http://www.talend.org/properties", Models.factory()); //$NON-NLS-1$
            Models.name(this, "properties", "TalendProperties"); //$NON-NLS-1$ //$NON-NLS-2$
            project = Models.newClass(this, "Project", Project.class, ProjectImpl::new); //$NON-NLS-1$
            for (String name : new String[] { "label", "technicalLabel", "type", "description" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                Models.attribute(project, name);
            }
            Models.attribute(project, "bigData", EcorePackage.Literals.EBOOLEAN); //$NON-NLS-1$
            Models.attribute(project, "local", EcorePackage.Literals.EBOOLEAN); //$NON-NLS-1$
            user = Models.newClass(this, "User", User.class, UserImpl::new); //$NON-NLS-1$
            Models.attribute(user, "login"); //$NON-NLS-1$
            EClass entry = Models.newClass(this, "AdditionalInfoMap"); //$NON-NLS-1$
            entry.setInstanceClassName("java.util.Map$Entry"); //$NON-NLS-1$
            Models.attribute(entry, "key"); //$NON-NLS-1$
            Models.attribute(entry, "value"); //$NON-NLS-1$
            item = Models.newClass(this, "Item", Item.class, ItemImpl::new); //$NON-NLS-1$
            item.setAbstract(true);
            property = Models.newClass(this, "Property", Property.class, PropertyImpl::new); //$NON-NLS-1$
            for (String name : new String[] { "id", "label", "version" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                Models.attribute(property, name);
            }
            Models.reference(property, "additionalProperties", entry, true, true); //$NON-NLS-1$
            EReference propertyItem = Models.reference(property, "item", item, false, false); //$NON-NLS-1$
            EReference itemProperty = Models.reference(item, "property", property, false, false); //$NON-NLS-1$
            // the two ends of one link: an item given its property is the property's item
            propertyItem.setEOpposite(itemProperty);
            itemProperty.setEOpposite(propertyItem);
            Models.attribute(property, "statusCode"); //$NON-NLS-1$
            Models.reference(property, "author", user, false, true); //$NON-NLS-1$
            kind("DatabaseConnectionItem", Item.class, ItemImpl::new); //$NON-NLS-1$
            kind("FolderItem", FolderItem.class, FolderItemImpl::new); //$NON-NLS-1$
            kind("FileItem", FileItem.class, FileItemImpl::new); //$NON-NLS-1$
            kind("RoutinesJarItem", RoutinesJarItem.class, RoutinesJarItemImpl::new); //$NON-NLS-1$
            kind("LinkDocumentationItem", LinkDocumentationItem.class, LinkDocumentationItemImpl::new); //$NON-NLS-1$
            kind("LinkRulesItem", LinkRulesItem.class, LinkRulesItemImpl::new); //$NON-NLS-1$
            kind("SnippetItem", SnippetItem.class, SnippetItemImpl::new); //$NON-NLS-1$
            kind("TDQItem", TDQItem.class, TDQItemImpl::new); //$NON-NLS-1$
            // the job of a process item is the content of its .item file
            Models.reference(kind("ProcessItem", ProcessItem.class, ProcessItemImpl::new), "process", //$NON-NLS-1$ //$NON-NLS-2$
                    TalendFilePackage.eINSTANCE.getProcessType(), false, false);
            // a header/footer item's connection is the content of its .item file
            Models.reference(kind("HeaderFooterConnectionItem", ConnectionItem.class, ConnectionItemImpl::new), //$NON-NLS-1$
                    "connection", EcorePackage.Literals.EOBJECT, false, false); //$NON-NLS-1$
            // a joblet, whose part of a job is the content of its .item file
            Models.reference(kind("JobletProcessItem", Item.class, ItemImpl::new), "jobletProcess", //$NON-NLS-1$ //$NON-NLS-2$
                    TalendFilePackage.eINSTANCE.getProcessType(), false, false);
        }

        private EClass kind(String name, Class<?> type, Function<EClass, EObject> impl) {
            EClass kind = Models.newClass(this, name, type, impl);
            kind.getESuperTypes().add(item);
            return kind;
        }

        @Override
        public EClass getProject() {
            return project;
        }

        @Override
        public EClass getUser() {
            return user;
        }

        @Override
        public EClass getProperty() {
            return property;
        }

        @Override
        public EClass getItem() {
            return item;
        }
    }

    /** A dynamic object whose typed accessors read and set its features by name. */
    class Base extends DynamicEObjectImpl {

        protected Base(EClass eClass) {
            super(eClass);
        }

        protected Object get(String feature) {
            return eGet(eClass().getEStructuralFeature(feature));
        }

        protected void set(String feature, Object value) {
            eSet(eClass().getEStructuralFeature(feature), value);
        }
    }

    final class ProjectImpl extends Base implements Project {

        ProjectImpl(EClass eClass) {
            super(eClass);
        }

        @Override
        public String getLabel() {
            return (String) get("label"); //$NON-NLS-1$
        }

        @Override
        public String getTechnicalLabel() {
            return (String) get("technicalLabel"); //$NON-NLS-1$
        }

        @Override
        public String getType() {
            return (String) get("type"); //$NON-NLS-1$
        }

        @Override
        public void setType(String type) {
            set("type", type); //$NON-NLS-1$
        }

        @Override
        public boolean isBigData() {
            return (Boolean) get("bigData"); //$NON-NLS-1$
        }

        @Override
        public void setBigData(boolean bigData) {
            set("bigData", bigData); //$NON-NLS-1$
        }

        @Override
        public boolean isLocal() {
            return (Boolean) get("local"); //$NON-NLS-1$
        }
    }

    final class UserImpl extends Base implements User {

        UserImpl(EClass eClass) {
            super(eClass);
        }

        @Override
        public String getLogin() {
            return (String) get("login"); //$NON-NLS-1$
        }

        @Override
        public void setLogin(String login) {
            set("login", login); //$NON-NLS-1$
        }
    }

    final class PropertyImpl extends Base implements Property {

        PropertyImpl(EClass eClass) {
            super(eClass);
        }

        @Override
        public String getId() {
            return (String) get("id"); //$NON-NLS-1$
        }

        @Override
        public String getLabel() {
            return (String) get("label"); //$NON-NLS-1$
        }

        @Override
        public String getVersion() {
            return (String) get("version"); //$NON-NLS-1$
        }

        @SuppressWarnings("rawtypes")
        @Override
        public EMap getAdditionalProperties() {
            return (EMap) get("additionalProperties"); //$NON-NLS-1$
        }

        @Override
        public Item getItem() {
            return (Item) get("item"); //$NON-NLS-1$
        }

        @Override
        public void setId(String id) {
            set("id", id); //$NON-NLS-1$
        }

        @Override
        public void setLabel(String label) {
            set("label", label); //$NON-NLS-1$
        }

        @Override
        public void setVersion(String version) {
            set("version", version); //$NON-NLS-1$
        }

        @Override
        public void setStatusCode(String statusCode) {
            set("statusCode", statusCode); //$NON-NLS-1$
        }

        @Override
        public void setAuthor(User author) {
            set("author", author); //$NON-NLS-1$
        }
    }

    class ItemImpl extends Base implements Item {

        ItemImpl(EClass eClass) {
            super(eClass);
        }

        @Override
        public Property getProperty() {
            return (Property) get("property"); //$NON-NLS-1$
        }

        @Override
        public void setProperty(Property property) {
            set("property", property); //$NON-NLS-1$
        }
    }

    final class ProcessItemImpl extends ItemImpl implements ProcessItem {

        ProcessItemImpl(EClass eClass) {
            super(eClass);
        }

        @Override
        public ProcessType getProcess() {
            return (ProcessType) get("process"); //$NON-NLS-1$
        }
    }

    final class FolderItemImpl extends ItemImpl implements FolderItem {

        FolderItemImpl(EClass eClass) {
            super(eClass);
        }
    }

    final class FileItemImpl extends ItemImpl implements FileItem {

        FileItemImpl(EClass eClass) {
            super(eClass);
        }
    }

    final class RoutinesJarItemImpl extends ItemImpl implements RoutinesJarItem {

        RoutinesJarItemImpl(EClass eClass) {
            super(eClass);
        }
    }

    final class LinkDocumentationItemImpl extends ItemImpl implements LinkDocumentationItem {

        LinkDocumentationItemImpl(EClass eClass) {
            super(eClass);
        }
    }

    final class LinkRulesItemImpl extends ItemImpl implements LinkRulesItem {

        LinkRulesItemImpl(EClass eClass) {
            super(eClass);
        }
    }

    final class SnippetItemImpl extends ItemImpl implements SnippetItem {

        SnippetItemImpl(EClass eClass) {
            super(eClass);
        }
    }

    final class TDQItemImpl extends ItemImpl implements TDQItem {

        TDQItemImpl(EClass eClass) {
            super(eClass);
        }
    }

    final class ConnectionItemImpl extends ItemImpl implements ConnectionItem {

        ConnectionItemImpl(EClass eClass) {
            super(eClass);
        }

        @Override
        public Connection getConnection() {
            return (Connection) get("connection"); //$NON-NLS-1$
        }

        @Override
        public void setConnection(Connection connection) {
            set("connection", connection); //$NON-NLS-1$
        }
    }
}
