/*
 * Checks how JdtTypeResolver turns a routine parameter's source signature into a fully qualified
 * type name with its type arguments, and that it refuses null and capture signatures. A routine is
 * written under a temporary folder and parsed with the JDT DOM parser. Each parameter of its first
 * method becomes an ILocalVariable whose parent's ancestor is an IType proxy. That proxy resolves
 * simple names from the routine's imports, its package and java.lang, and looks for types declared
 * beside the routine, in the folder's source files and among classes Class.forName can load. Every
 * proxy here throws on any method it has no answer for.
 */
package org.talend.designer.rowgenerator.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IImportDeclaration;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.ILocalVariable;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Resolves the parameters of a routine in a small Java project written to a folder. The JDT Java model needs a
 * running workspace, so the routine's type, compilation unit and parameters are given to the resolver as the
 * model would give them: source signatures, and names resolved against the routine's imports and package.
 */
class JdtTypeResolverTest {

    @TempDir
    Path project;

    @Test
    void routineParametersResolveToQualifiedGenericNames() throws Exception {
        // Customer gets a file of its own, so exists() finds it by path under the folder rather
        // than among the routine's declared types.
        write("com/acme/model/Customer.java", "package com.acme.model; public class Customer {}");
        // Both java.util and java.awt are imported on demand and each has a List, so the
        // single-type import of java.util.List settles it. Order is declared beside Orders, T is
        // the class's type variable, and Comparator comes through java.util.*.
        write("com/acme/routines/Orders.java", "package com.acme.routines;\n" //
                + "import java.util.*;\nimport java.awt.*;\nimport java.util.List;\nimport com.acme.model.Customer;\n" //
                + "public class Orders<T> {\n" //
                + "  public static String total(Map<String, List<? extends Customer>>[] byCountry, Map.Entry<String, ?> e,\n" //
                + "      T value, int[][] grid, Comparator<? super Order> order) { return null; }\n" //
                + "}\nclass Order {}\n");
        List<ILocalVariable> parameters = parameters("com/acme/routines/Orders.java");
        assertEquals("java.util.Map<java.lang.String, java.util.List<? extends com.acme.model.Customer>>[]",
                JdtTypeResolver.getFullyQualifiedNameWithGenerics(parameters.get(0)));
        // Map.Entry is looked up by its first segment, Map: only java.util.Map exists among the
        // candidates, so resolveType answers the single pair {java.util, Map.Entry}.
        assertEquals("java.util.Map.Entry<java.lang.String, ?>", JdtTypeResolver.getFullyQualifiedNameWithGenerics(parameters.get(1)));
        // T matches no candidate package, so resolveType answers null and the name is expected
        // unchanged.
        assertEquals("T", JdtTypeResolver.getFullyQualifiedNameWithGenerics(parameters.get(2)));
        assertEquals("int[][]", JdtTypeResolver.getFullyQualifiedNameWithGenerics(parameters.get(3)));
        // Order resolves to com.acme.routines.Order because exists() checks the types declared in
        // the routine's own unit.
        assertEquals("java.util.Comparator<? super com.acme.routines.Order>",
                JdtTypeResolver.getFullyQualifiedNameWithGenerics(parameters.get(4)));
    }

    @Test
    void nullAndCaptureSignaturesAreRefused() {
        assertThrows(IllegalArgumentException.class, () -> JdtTypeResolver.getFullyQualifiedNameWithGenerics(null));
        // '!' begins a capture signature in JDT; with no declaring type the method's getAncestor
        // answers null.
        ILocalVariable capture = variable("c", "!*", null);
        assertThrows(IllegalArgumentException.class, () -> JdtTypeResolver.getFullyQualifiedNameWithGenerics(capture));
    }

    private void write(String path, String source) throws Exception {
        Files.createDirectories(project.resolve(path).getParent());
        Files.writeString(project.resolve(path), source);
    }

    private List<ILocalVariable> parameters(String path) throws Exception {
        // Parsed without a project or bindings: only the syntax tree is needed, and names are
        // resolved by the IType proxy instead.
        ASTParser parser = ASTParser.newParser(AST.JLS21);
        parser.setSource(Files.readString(project.resolve(path)).toCharArray());
        CompilationUnit unit = (CompilationUnit) parser.createAST(null);
        TypeDeclaration type = (TypeDeclaration) unit.types().get(0);
        IType declaringType = type(unit, type);
        List<ILocalVariable> variables = new ArrayList<>();
        // Only the first method of the first declared type is read, here Orders.total.
        for (Object p : type.getMethods()[0].parameters()) {
            SingleVariableDeclaration parameter = (SingleVariableDeclaration) p;
            // With false, createTypeSignature yields an unresolved, Q-prefixed signature as the
            // source model gives it, so the resolver has to resolve the names itself.
            String signature = Signature.createTypeSignature(parameter.getType().toString(), false);
            variables.add(variable(parameter.getName().getIdentifier(), signature, declaringType));
        }
        return variables;
    }

    private static ILocalVariable variable(String name, String signature, IType declaringType) {
        // Map.of rejects null values, so Void.class marks an answer that proxy() turns into null;
        // getAncestor gives the same answer whatever kind of ancestor is asked for.
        IJavaElement method = proxy(IJavaElement.class, Map.of("getAncestor", declaringType == null ? Void.class : declaringType));
        return proxy(ILocalVariable.class, Map.of("getElementName", name, "getTypeSignature", signature, "getParent", method));
    }

    /** The routine's type: names are resolved as the Java model does, from imports, the package and java.lang. */
    private IType type(CompilationUnit unit, TypeDeclaration type) {
        String pkg = unit.getPackage().getName().getFullyQualifiedName();
        List<IImportDeclaration> imports = new ArrayList<>();
        for (Object i : unit.imports()) {
            ImportDeclaration declaration = (ImportDeclaration) i;
            imports.add(proxy(IImportDeclaration.class, Map.of("getElementName", declaration.getName().getFullyQualifiedName(),
                    "isOnDemand", declaration.isOnDemand())));
        }
        ICompilationUnit cu = proxy(ICompilationUnit.class, Map.of("getImports", imports.toArray(new IImportDeclaration[0])));
        // resolveType has IType.resolveType's shape: null when nothing matches, else one {package,
        // name} pair per candidate, tried in the order imports, the routine's package, java.lang.
        return (IType) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IType.class }, (p, m, args) -> {
            switch (m.getName()) {
            case "getCompilationUnit":
                return cu;
            case "getFullyQualifiedName":
                return pkg + "." + type.getName();
            case "resolveType":
                String name = (String) args[0];
                // Only the first segment is looked up, yet each pair keeps the whole name, so
                // Map.Entry comes back as {java.util, Map.Entry}.
                String first = name.split("\\.")[0];
                Set<String> packages = new LinkedHashSet<>();
                for (IImportDeclaration i : imports) {
                    String imported = i.getElementName();
                    // An on-demand import adds its package; a single-type import adds its package
                    // only when it names the looked-up type, e.g. java.util.List for List. The
                    // LinkedHashSet keeps that order and drops repeats, so java.util is tried
                    // once.
                    if (i.isOnDemand() || imported.endsWith("." + first)) {
                        packages.add(i.isOnDemand() ? imported : imported.substring(0, imported.lastIndexOf('.')));
                    }
                }
                packages.add(pkg);
                packages.add("java.lang");
                List<String[]> found = new ArrayList<>();
                for (String candidate : packages) {
                    if (exists(candidate + "." + first, unit, pkg)) {
                        found.add(new String[] { candidate, name });
                    }
                }
                return found.isEmpty() ? null : found.toArray(new String[0][]);
            default:
                throw new UnsupportedOperationException(m.getName());
            }
        });
    }

    /** A type of the project (a file of its own, or declared beside the routine) or of the JDK. */
    private boolean exists(String qualifiedName, CompilationUnit unit, String pkg) {
        for (Object declared : unit.types()) {
            if (qualifiedName.equals(pkg + "." + ((TypeDeclaration) declared).getName())) {
                return true;
            }
        }
        try {
            // Project types are found by path, such as com/acme/model/Customer.java; any other
            // name must load with Class.forName, where ClassNotFoundException means no such type.
            return Files.exists(project.resolve(qualifiedName.replace('.', '/') + ".java")) || Class.forName(qualifiedName) != null;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Map<String, Object> answers) {
        // Calls are answered by method name alone, whatever the arguments; a name without an
        // answer throws, so an unexpected call by the resolver fails the test.
        return (T) Proxy.newProxyInstance(JdtTypeResolverTest.class.getClassLoader(), new Class<?>[] { type }, (p, m, args) -> {
            Object answer = answers.get(m.getName());
            if (answer == null) {
                throw new UnsupportedOperationException(m.getName());
            }
            return answer == Void.class ? null : answer;
        });
    }
}
