/*
 * A property tester for repository nodes. It answers two properties: whether a node has the
 * header/footer metadata type, and whether the registered header/footer provider service reports
 * itself visible.
 */
package org.talend.core.tis.viewer.tester;

import org.talend.core.GlobalServiceRegister;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.ui.IHeaderFooterProviderService;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.tester.AbstractNodeTester;

public class HeaderFooterNodeTester extends AbstractNodeTester {

    // matches every HeaderFooter node, whether or not the HeaderFooter service is visible
    private static final String IS_HEADER_FOOTER = "isHeaderFooter"; //$NON-NLS-1$

    /**
     * True or false comes from the service's visibility flag and does not depend on the receiver
     * node.
     */
    private static final String IS_HEADER_FOOTER_ACTIVED = "isHeaderFooterActived"; //$NON-NLS-1$

    @Override
    protected Boolean testProperty(Object receiver, String property, Object[] args, Object expectedValue) {
        if (receiver instanceof RepositoryNode) {
            RepositoryNode repositoryNode = (RepositoryNode) receiver;
            if (IS_HEADER_FOOTER.equals(property)) {
                return isHeaderFooter(repositoryNode);
            } else if (IS_HEADER_FOOTER_ACTIVED.equals(property)) {
                // The registration check comes before getService, so a missing service gives null
                // rather than a failed lookup.
                if (GlobalServiceRegister.getDefault().isServiceRegistered(IHeaderFooterProviderService.class)) {
                    IHeaderFooterProviderService headerFooterService = GlobalServiceRegister
                            .getDefault().getService(IHeaderFooterProviderService.class);
                    return headerFooterService.isVisible();
                }
            }
        }
        // Null is returned for non-RepositoryNode receivers, for unknown property names, and for
        // the "actived" property when no service is registered.
        return null;
    }

    /**
     * Public so callers can use the type check directly, without going through the property
     * mechanism.
     */
    public boolean isHeaderFooter(RepositoryNode repositoryNode) {
        return isTypeNode(repositoryNode, ERepositoryObjectType.METADATA_HEADER_FOOTER);
    }
}
