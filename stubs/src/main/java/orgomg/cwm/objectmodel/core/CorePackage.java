// Stand-in for the CWM object model's core EMF package: named model elements, namespaces owning elements,
// classifiers owning features, and expressions.
package orgomg.cwm.objectmodel.core;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.talend.standin.Models;

/**
 * Only these five classes, with few features, are built here; the generated CWM core package holds
 * many more and declares the eNS_URI and feature-ID constants this stub lacks.
 */
public interface CorePackage extends EPackage {

    CorePackage eINSTANCE = new Impl();

    EClass getModelElement();

    EClass getNamespace();

    EClass getClassifier();

    EClass getFeature();

    EClass getExpression();

    final class Impl extends EPackageImpl implements CorePackage {

        private final EClass modelElement;

        private final EClass namespace;

        private final EClass classifier;

        private final EClass feature;

        private final EClass expression;

        Impl() {
            super("http:///orgomg/cwm/objectmodel/core.ecore", Models.factory()); //$NON-NLS-1$
            Models.name(this, "core", "orgomg.cwm.objectmodel.core"); //$NON-NLS-1$ //$NON-NLS-2$
            modelElement = Models.newClass(this, "ModelElement"); //$NON-NLS-1$
            Models.attribute(modelElement, "name"); //$NON-NLS-1$
            namespace = Models.newClass(this, "Namespace", modelElement); //$NON-NLS-1$
            Models.reference(namespace, "ownedElement", modelElement, true, true); //$NON-NLS-1$
            feature = Models.newClass(this, "Feature", modelElement); //$NON-NLS-1$
            classifier = Models.newClass(this, "Classifier", namespace); //$NON-NLS-1$
            Models.reference(classifier, "feature", feature, true, true); //$NON-NLS-1$
            expression = Models.newClass(this, "Expression"); //$NON-NLS-1$
            Models.attribute(expression, "body"); //$NON-NLS-1$
            Models.attribute(expression, "language"); //$NON-NLS-1$
        }

        @Override
        public EClass getModelElement() {
            return modelElement;
        }

        @Override
        public EClass getNamespace() {
            return namespace;
        }

        @Override
        public EClass getClassifier() {
            return classifier;
        }

        @Override
        public EClass getFeature() {
            return feature;
        }

        @Override
        public EClass getExpression() {
            return expression;
        }
    }
}
