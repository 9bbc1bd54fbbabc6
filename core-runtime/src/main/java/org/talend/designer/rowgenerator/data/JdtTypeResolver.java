package org.talend.designer.rowgenerator.data;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IImportDeclaration;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.ILocalVariable;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;

/**
 * Converts the JDT type {@link Signature signature} attached to an {@link ILocalVariable}
 * into a fully qualified, generic-aware type name (for example
 * {@code java.util.List<java.lang.String>}).
 *
 * <p>It handles:
 * <ul>
 *   <li>primitives, type variables and unqualified source signatures</li>
 *   <li>arrays via combining {@link Signature#getArrayCount} with qualification</li>
 *   <li>parameterized types such as {@code java.util.List<java.lang.String>}</li>
 *   <li>wildcards rendered as {@code ?}, {@code ? extends X}, {@code ? super X}</li>
 * </ul>
 *
 * <p><strong>Scope:</strong> the resolver only supports unresolved ("source-level") signature
 * forms. Capture signatures are <em>not</em> handled; such signatures throw
 * {@link IllegalArgumentException}.
 *
 * <p>Unqualified simple names are resolved with {@link IType#resolveType(String)} against the
 * declaring type. If that call returns several candidates, the single-type imports of the
 * declaring compilation unit are consulted; if none matches, the first candidate is used and
 * a warning is logged.
 *
 * <p>Nested types are rendered with dots as separators, for example
 * {@code com.foo.Outer.Inner}, <strong>not</strong> {@code com.foo.Outer$Inner}. Callers that
 * feed the result into reflective class loading must convert nested-type separators themselves
 * before calling {@code Class.forName(...)}.
 *
 * This class is {@code final} with a private constructor: it exposes only static utilities.
 */
public final class JdtTypeResolver {

    private static final Logger LOG = Logger.getLogger(JdtTypeResolver.class.getName());

    /**
     * Safety cap against stack overflow on pathological / malformed signatures; it keeps the
     * recursion bounded.
     */
    private static final int MAX_RECURSION_DEPTH = 64;

    private JdtTypeResolver() {
        // Utility class: prevent instantiation.
    }

    /**
     * Resolves the fully qualified, generic-aware type name of the given local variable.
     *
     * <p>This method performs plain signature resolution with no substitution of type variables.
     *
     * @param localVar the local variable
     * @return the fully qualified type name including all of its type arguments, never {@code null}
     * @throws IllegalArgumentException if {@code localVar} is {@code null} or its signature cannot be resolved
     * @throws JavaModelException      if parent navigation or type resolution fails
     */
    public static String getFullyQualifiedNameWithGenerics(ILocalVariable localVar) throws JavaModelException {
        if (localVar == null) {
            throw new IllegalArgumentException("localVar must not be null");
        }

        final String typeSignature = localVar.getTypeSignature();

        IJavaElement parent = localVar.getParent();
        IType declaringType = parent != null ? (IType) parent.getAncestor(IJavaElement.TYPE) : null;
        if (declaringType == null) {
            LOG.log(Level.WARNING,
                    "No declaring IType found for local variable ''{0}''; "
                            + "unqualified type names in its signature will not be resolved to fully qualified names.",
                    safeElementName(localVar));
        }

        Map<String, String> resolutionCache = new HashMap<>();
        try {
            return resolveSignature(typeSignature, declaringType, resolutionCache, 0);
        } catch (IllegalArgumentException e) {
            // Enrich message with element context before re-throwing.
            throw new IllegalArgumentException(
                    "Failed to resolve type signature '" + typeSignature + "' for local variable '"
                            + safeElementName(localVar) + "': " + e.getMessage(), e);
        }
    }

    /**
     * Depth-limited renderer for an arbitrary {@link Signature} (type or nested type argument).
     *
     * <p>Wildcards ({@code '*'}, {@code '+X'}, {@code '-X'}) are intercepted before delegating
     * to the standard {@link Signature} accessors.
     */
    private static String resolveSignature(
            String typeSig,
            IType declaringType,
            Map<String, String> resolutionCache,
            int depth) throws JavaModelException {

        if (depth > MAX_RECURSION_DEPTH) {
            throw new IllegalArgumentException(
                    "Type signature nesting exceeds max depth (" + MAX_RECURSION_DEPTH
                            + "); signature may be malformed: " + typeSig);
        }

        // Wildcards are lightweight symbolic forms, handled separately.
        if ("*".equals(typeSig)) {
            return "?";
        }
        if (typeSig.startsWith("+")) {
            return "? extends " + resolveSignature(typeSig.substring(1), declaringType, resolutionCache, depth + 1);
        }
        if (typeSig.startsWith("-")) {
            return "? super " + resolveSignature(typeSig.substring(1), declaringType, resolutionCache, depth + 1);
        }

        int arrayCount = Signature.getArrayCount(typeSig);
        String elementSig = Signature.getElementType(typeSig);

        String erasureSig = Signature.getTypeErasure(elementSig);
        String mainTypeName = resolveSingleType(erasureSig, declaringType, resolutionCache);

        // Handle generic type arguments: iterate over each argument and process recursively.
        String[] typeArguments = Signature.getTypeArguments(elementSig);
        StringBuilder result = new StringBuilder(mainTypeName);
        if (typeArguments.length > 0) {
            result.append("<");
            for (int i = 0; i < typeArguments.length; i++) {
                if (i > 0) {
                    result.append(", ");
                }
                result.append(resolveSignature(typeArguments[i], declaringType, resolutionCache, depth + 1));
            }
            result.append(">");
        }

        for (int i = 0; i < arrayCount; i++) {
            result.append("[]");
        }

        return result.toString();
    }

    /**
     * Resolves a single non-array, non-wildcard signature into a fully qualified name.
     */
    private static String resolveSingleType(
            String sig,
            IType declaringType,
            Map<String, String> resolutionCache) throws JavaModelException {

        int kind = Signature.getTypeSignatureKind(sig);

        if (kind == Signature.BASE_TYPE_SIGNATURE) {
            // JLS keyword for the primitive (for example "int", "boolean").
            return Signature.toString(sig);
        }

        if (kind == Signature.TYPE_VARIABLE_SIGNATURE) {
            // Type variables (for example T) are rendered by their simple name.
            return Signature.getSignatureSimpleName(sig);
        }

        if (kind == Signature.CAPTURE_TYPE_SIGNATURE) {
            // Capture signatures are not supported; fail loudly.
            throw new IllegalArgumentException(
                    "Unsupported capture type signature '" + sig
                            + "'; this resolver only supports unresolved source-level signatures "
                            + "(see class Javadoc)");
        }

        // Reference types: check if already fully qualified (contains package/nested separator).
        String qualifier = Signature.getSignatureQualifier(sig);
        String simpleName = Signature.getSignatureSimpleName(sig);

        if (qualifier != null && !qualifier.isEmpty()) {
            if (sig.charAt(0) != Signature.C_UNRESOLVED) {
                // Already fully qualified: "java.util.List" -> simpleName "List", qualifier "java.util".
                return Signature.toQualifiedName(new String[] { qualifier, simpleName });
            }
            // An unresolved qualified name such as "Map.Entry" is resolved whole.
            simpleName = Signature.toQualifiedName(new String[] { qualifier, simpleName });
        }

        // Unresolved (unqualified) simple name: use the cached declaring-type resolver.
        if (declaringType == null) {
            return simpleName;
        }

        String cached = resolutionCache.get(simpleName);
        if (cached != null) {
            return cached;
        }

        String resolved = resolveAgainstDeclaringType(simpleName, declaringType);
        resolutionCache.put(simpleName, resolved);
        return resolved;
    }

    /**
     * Resolves an unqualified (possibly nested) simple name against the declaring type's context.
     *
     * <p>When {@link IType#resolveType(String)} returns multiple candidates we first try an
     * import lookup against the declaring type's {@link ICompilationUnit}. Only if no
     * explicit import matches do we fall back to the first candidate and log a warning.
     */
    private static String resolveAgainstDeclaringType(String simpleName, IType declaringType) throws JavaModelException {
        String[][] resolvedNames = declaringType.resolveType(simpleName);
        if (resolvedNames == null || resolvedNames.length == 0) {
            return simpleName;
        }

        if (resolvedNames.length > 1) {
            String explicit = resolveViaExplicitImport(simpleName, declaringType);
            if (explicit != null) {
                return explicit;
            }
            LOG.log(Level.WARNING,
                    "Ambiguous simple type name ''{0}'' in {1} resolves to {2} candidates and "
                            + "no explicit import matched; falling back to the first candidate: {3}",
                    new Object[] { simpleName, declaringType.getFullyQualifiedName(),
                            resolvedNames.length, describe(resolvedNames) });
        }

        String pkg = resolvedNames[0][0];
        String cls = resolvedNames[0][1];
        return pkg.isEmpty() ? cls : Signature.toQualifiedName(new String[] { pkg, cls });
    }

    /**
     * Resolves a simple name by scanning the declaring type's single-type imports; on-demand
     * imports are skipped.
     */
    private static String resolveViaExplicitImport(String simpleName, IType declaringType) throws JavaModelException {
        ICompilationUnit cu = declaringType.getCompilationUnit();
        if (cu == null) {
            return null;
        }
        for (IImportDeclaration imp : cu.getImports()) {
            if (imp.isOnDemand()) {
                continue;
            }
            String name = imp.getElementName();
            String importedSimpleName = name.substring(name.lastIndexOf('.') + 1);
            if (importedSimpleName.equals(simpleName)) {
                return name;
            }
        }
        return null;
    }

    private static String describe(String[][] candidates) {
        StringBuilder sb = new StringBuilder();
        for (String[] c : candidates) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(c[0].isEmpty() ? c[1] : (c[0] + "." + c[1]));
        }
        return sb.toString();
    }

    private static String safeElementName(ILocalVariable localVar) {
        try {
            return localVar.getElementName();
        } catch (RuntimeException e) {
            return "<unknown>";
        }
    }
}
