// Stand-in for the host's base of the repository node testers: a property tester whose answer for a property it does
// not handle (null) is false, and whether a node holds items of a type.
package org.talend.repository.tester;

import org.eclipse.core.expressions.PropertyTester;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.model.RepositoryNode;

public abstract class AbstractNodeTester extends PropertyTester {

    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        Boolean result = testProperty(receiver, property, args, expectedValue);
        return result != null && result.equals(expectedValue == null ? Boolean.TRUE : expectedValue);
    }

    protected abstract Boolean testProperty(Object receiver, String property, Object[] args, Object expectedValue);

    public boolean isTypeNode(RepositoryNode repositoryNode, ERepositoryObjectType type) {
        return repositoryNode != null && type.equals(repositoryNode.getContentType());
    }
}
