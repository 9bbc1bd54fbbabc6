/*
 * For a member that is a type, passes each of its methods to processJavaDocTypeDetails under the
 * given class and full names, marking it system when getSystemRoutines() contains the class name;
 * other members are skipped.
 */
package org.talend.designer.rowgenerator.data;

import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.talend.commons.exception.ExceptionHandler;

public class RoutineFunctionDetailsParser extends RoutineFunctionParser {

	@Override
	protected void processSourceType(final IMember member, String className, String fullName, String funcName,
			final boolean isSystem) {
		try {
			if (IType.class.isInstance(member)) {
				// process sub method
				for (IMethod subMethod : IType.class.cast(member).getMethods()) {
					processJavaDocTypeDetails(subMethod, className, fullName, subMethod.getElementName(),
							getSystemRoutines().contains(className));
				}
			}
		} catch (Exception e) {
			// The loop sits inside this try, so one failing method stops the rest from being
			// processed.
			ExceptionHandler.process(e);
		}
	}

}
