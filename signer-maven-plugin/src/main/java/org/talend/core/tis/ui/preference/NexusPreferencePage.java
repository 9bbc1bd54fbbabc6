/*
 * Preference page in grid layout whose init and createFieldEditors are empty, so it shows no
 * editors and stores nothing.
 */
package org.talend.core.tis.ui.preference;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class NexusPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	
	public NexusPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
	}

	@Override
	public void init(IWorkbench workbench) {			
	}

	@Override
	protected void createFieldEditors() {		
	}
}
