package org.talend.expressionbuilder;

import java.util.List;
import java.util.Map;

import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.QualifiedName;

public class ExpressionValidateUtils {

	/**
	 * Parse Java expression and collect its syntax errors.
	 * 
	 * @return false if the expression is empty, true otherwise
	 */
	public static boolean validateSyntax(String expression, List<String> errors) {
		if (expression == null || expression.trim().length() == 0) {
			return false;
		}

		CompilationUnit cu = parseAsCompilationUnit(expression);
		collectSyntaxErrors(cu, errors);
		return true;
	}

	/**
	 * use AST to check if the method calls in the expression are allowed routine functions.
	 * 
	 * @param expression :
	 *            expression to be validated
	 * @param routineFunctions :
	 *            allowed routine functions: list of strings like "stringHandling.CAPITALIZE(arg1) : String"
	 * @param variableList : list of dataset variables like "row1", "row2", "row3"
	 * @param allowedStaticClassNames :
	 *            class names allowed as qualifiers
	 * @param detectedFunctionCalls :
	 *            receives the names of all called methods
	 * @param disallowedFunctionCalls :
	 *            receives the disallowed calls and field accesses
	 * @param errors :
	 *            receives syntax errors and the disallowed call summary
	 * @return true if the expression was validated, false if the expression is empty.
	 */
	public static boolean validateByJDT(String expression, List<String> routineFunctions, List<String> variableList,
			List<String> allowedStaticClassNames, List<String> detectedFunctionCalls, List<String> disallowedFunctionCalls,
			List<String> errors) {

		if (expression == null || expression.trim().length() == 0) {
			return false;
		}
		CompilationUnit cu = parseAsCompilationUnit(expression);
		collectSyntaxErrors(cu, errors);

		cu.accept(new ASTVisitor() {

			@Override
			public boolean visit(MethodInvocation node) {
				String methodName = node.getName().getIdentifier();
				// Track detected function call
				if (!detectedFunctionCalls.contains(methodName)) {
					detectedFunctionCalls.add(methodName);
				}

				boolean hasQualifier = node.getExpression() != null;
				// check called function, should be like stringHandling.CAPITALIZE(xxx), or a method of a dataset
				// variable or of its column like row1.name.length(); a method of another call's result is not allowed
				if (hasQualifier) {
					String qualifierExpression = node.getExpression().toString();
					String objectName = getObjectName(qualifierExpression);
					if (allowedStaticClassNames != null && allowedStaticClassNames.contains(qualifierExpression)
							? isAllowedRoutineFunction(methodName, node.arguments().size(), routineFunctions)
							: node.getExpression() instanceof Name
									&& isAllowedQualifiedTargetOrExpression(qualifierExpression, variableList, allowedStaticClassNames)) {
						return true;
					}
					String disallowedCall = methodName + " on unknown object " + objectName;
					if (!disallowedFunctionCalls.contains(disallowedCall)) {
						disallowedFunctionCalls.add(disallowedCall);
					}
					return true;
				}

				if (!isAllowedRoutineFunction(methodName, node.arguments().size(), routineFunctions)) {
					if (!disallowedFunctionCalls.contains(methodName)) {
						disallowedFunctionCalls.add(methodName);
					}
				}
				return true;
			}

			@Override
			public boolean visit(FieldAccess node) {
				String qualifierExpression = node.getExpression().toString();
				String objectName = getObjectName(qualifierExpression);
				String fieldName = node.getName().getIdentifier();
				String qualifiedFieldExpression = node.toString();

				//check field access, should be like row1.accountId
				if (isAllowedQualifiedTargetOrExpression(qualifiedFieldExpression, variableList, allowedStaticClassNames)
						|| isAllowedQualifiedTargetOrExpression(qualifierExpression, variableList, allowedStaticClassNames)) {
					return true;
				} else {
					String disallowedField = fieldName + " on unknown object " + objectName;
					if (!disallowedFunctionCalls.contains(disallowedField)) {
						disallowedFunctionCalls.add(fieldName + " on unknown object " + objectName);
					}
					return true;
				}
			}

			@Override
			public boolean visit(QualifiedName node) {
				String qualifierExpression = node.getQualifier().toString();
				String objectName = getObjectName(qualifierExpression);
				String fieldName = node.getName().getIdentifier();
				String qualifiedFieldExpression = node.toString();

				//check field access, should be like row1.accountId
				if (isAllowedQualifiedTargetOrExpression(qualifiedFieldExpression, variableList, allowedStaticClassNames)
						|| isAllowedQualifiedTargetOrExpression(qualifierExpression, variableList, allowedStaticClassNames)) {
					return true;
				} else {
					String disallowedField = fieldName + " on unknown object " + objectName;
					if (!disallowedFunctionCalls.contains(disallowedField)) {
						disallowedFunctionCalls.add(disallowedField);
					}
					return true;
				}
			}
		});

		if (!disallowedFunctionCalls.isEmpty()) {
			errors.add("Disallowed function calls: " + String.join(", ", disallowedFunctionCalls));
		}
		return true;
	}

	private static CompilationUnit parseAsCompilationUnit(String expression) {
		ASTParser parser = ASTParser.newParser(AST.JLS21);
		String javaCode = "public class ExpressionValidator { void validate() { Object exprResult = " + expression + "; } }";
		parser.setSource(javaCode.toCharArray());
		parser.setKind(ASTParser.K_COMPILATION_UNIT);
		// the source level of JLS21, not the workspace default, which is 1.3 outside a configured workspace
		Map<String, String> options = JavaCore.getOptions();
		JavaCore.setComplianceOptions(JavaCore.VERSION_21, options);
		parser.setCompilerOptions(options);
		return (CompilationUnit) parser.createAST(null);
	}

	private static void collectSyntaxErrors(CompilationUnit cu, List<String> errors) {
		if (cu.getProblems().length == 0) {
			return;
		}
		for (IProblem problem : cu.getProblems()) {
			if (problem.isError() && isSyntaxError(problem)) {
				errors.add(problem.getMessage());
			}
		}
	}

	/**
	 * Check if the problem is a syntax error
	 */
	private static boolean isSyntaxError(IProblem problem) {
		if ((problem.getID() & IProblem.Syntax) != 0) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the part of a qualifier expression before its first dot, e.g. row1.accountId -> row1.
	 */
	private static String getObjectName(String expression) {
		if (expression == null || expression.isEmpty()) {
			return "";
		}

		// Extract the base object name before the first dot
		int dotIndex = expression.indexOf('.');
		if (dotIndex > 0) {
			return expression.substring(0, dotIndex).trim();
		}

		return expression.trim();
	}

	/**
	 * Allow object names that are dataset variables like "row1" or allowed static class names.
	 */
	private static boolean isAllowedQualifiedTarget(String objectName, List<String> variableList, List<String> allowedStaticClassNames) {
		return (variableList != null && variableList.contains(objectName))
				|| (allowedStaticClassNames != null && allowedStaticClassNames.contains(objectName));
	}

	private static boolean isAllowedQualifiedTargetOrExpression(String expressionOrObjectName, List<String> variableList,
			List<String> allowedStaticClassNames) {
		if (expressionOrObjectName == null) {
			return false;
		}
		String normalized = expressionOrObjectName.trim();
		if (normalized.isEmpty()) {
			return false;
		}

		if (variableList != null && variableList.contains(normalized)) {
			return true;
		}

		return isAllowedQualifiedTarget(getObjectName(normalized), variableList, allowedStaticClassNames);
	}

	/**
	 * Check if a method call signature matches the routine function list.
	 */
	private static boolean isAllowedRoutineFunction(String methodName, int paramCount, List<String> allowedSignatures) {
		if (allowedSignatures == null || allowedSignatures.isEmpty()) {
			return false;
		}
		for (String signature : allowedSignatures) {
			int parenIndex = signature.indexOf('(');
			if (parenIndex < 0) continue;

			String signatureMethodName = signature.substring(0, parenIndex);
			// remove prefix
			if (signatureMethodName.contains(".")) {
				signatureMethodName = signatureMethodName.substring(signatureMethodName.lastIndexOf('.') + 1);
			}

			int closeParenIndex = signature.indexOf(')');
			String paramPart = signature.substring(parenIndex + 1, closeParenIndex).trim();
			int signatureParamCount = paramPart.isEmpty() ? 0 : paramPart.split(",").length;

			if (methodName.equals(signatureMethodName) && paramCount == signatureParamCount) {
				return true;
			}
		}
		return false;
	}

}
