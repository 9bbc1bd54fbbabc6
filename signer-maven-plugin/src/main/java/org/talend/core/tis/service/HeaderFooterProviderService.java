/*
 * Opens the header/footer wizard for a repository node and shows the feature only when the
 * application was started with the "--headerFooter" argument.
 */
package org.talend.core.tis.service;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.ui.IWorkbench;
import org.talend.core.tis.headerfooter.HeaderFooterWizard;
import org.talend.core.ui.IHeaderFooterProviderService;
import org.talend.repository.model.RepositoryNode;

public class HeaderFooterProviderService implements IHeaderFooterProviderService{

	public IWizard newWizard(IWorkbench workbench, boolean creation, RepositoryNode node, String[] existingNames) {
		return new HeaderFooterWizard(workbench, creation, node, existingNames);
	}

	/**
	 * Checks for an exact match among the raw command-line application arguments; a similar flag
	 * such as "--headerFooter=true" would not count.
	 */
	@Override
	public boolean isVisible() {
		return ArrayUtils.contains(Platform.getApplicationArgs(), "--headerFooter");
	}

}
