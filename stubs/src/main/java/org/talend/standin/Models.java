// Stand-in helper that builds the host's EMF packages at run time (classes, attributes, references), as the host's
// generated packages declare them; objects of a class with a Java interface are created by its implementation.
package org.talend.standin;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

public final class Models {

    private static final Map<EClass, Function<EClass, EObject>> IMPLEMENTATIONS = new HashMap<>();

    private Models() {
    }

    /**
     * The factory of a package: creates the implementation of a class that has one, else a dynamic object (a map entry
     * for a class of map entries).
     */
    public static EFactoryImpl factory() {
        return new EFactoryImpl() {

            @Override
            public EObject create(EClass eClass) {
                Function<EClass, EObject> implementation = IMPLEMENTATIONS.get(eClass);
                return implementation == null ? basicCreate(eClass) : implementation.apply(eClass);
            }
        };
    }

    /** Names a package, whose namespace is the URI its constructor registered it under. */
    public static void name(EPackage pack, String name, String nsPrefix) {
        pack.setName(name);
        pack.setNsPrefix(nsPrefix);
        EPackage.Registry.INSTANCE.forEach((uri, registered) -> {
            if (registered == pack) {
                pack.setNsURI(uri);
            }
        });
    }

    public static EClass newClass(EPackage pack, String name, EClass... superTypes) {
        EClass eClass = EcoreFactory.eINSTANCE.createEClass();
        eClass.setName(name);
        for (EClass superType : superTypes) {
            eClass.getESuperTypes().add(superType);
        }
        pack.getEClassifiers().add(eClass);
        return eClass;
    }

    public static EClass newClass(EPackage pack, String name, Class<?> type, Function<EClass, EObject> implementation) {
        EClass eClass = newClass(pack, name);
        eClass.setInstanceClass(type);
        IMPLEMENTATIONS.put(eClass, implementation);
        return eClass;
    }

    public static EAttribute attribute(EClass owner, String name, EClassifier type) {
        EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
        attribute.setName(name);
        attribute.setEType(type);
        owner.getEStructuralFeatures().add(attribute);
        return attribute;
    }

    public static EAttribute attribute(EClass owner, String name) {
        return attribute(owner, name, EcorePackage.Literals.ESTRING);
    }

    public static EReference reference(EClass owner, String name, EClass type, boolean many, boolean containment) {
        EReference reference = EcoreFactory.eINSTANCE.createEReference();
        reference.setName(name);
        reference.setEType(type);
        reference.setUpperBound(many ? -1 : 1);
        reference.setContainment(containment);
        owner.getEStructuralFeatures().add(reference);
        return reference;
    }
}
