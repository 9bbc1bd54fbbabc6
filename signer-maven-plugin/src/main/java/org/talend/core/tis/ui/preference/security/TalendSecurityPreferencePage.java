/*
 * Defines a preference page with no field editors and no default or apply buttons; it only sets
 * the core UI plugin's store and a "Security" description, so it works as a heading page.
 */
package org.talend.core.tis.ui.preference.security;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.talend.core.ui.CoreUIPlugin;

public class TalendSecurityPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    public TalendSecurityPreferencePage() {
        super();
        setPreferenceStore(CoreUIPlugin.getDefault().getPreferenceStore());
        setDescription("Security");
        noDefaultAndApplyButton();
    }

    @Override
    public void init(IWorkbench workbench) {

    }

    @Override
    protected void createFieldEditors() {
    }

}
