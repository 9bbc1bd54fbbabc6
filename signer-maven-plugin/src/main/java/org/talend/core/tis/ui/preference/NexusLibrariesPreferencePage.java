/*
 * Preference page that edits two Nexus settings in the designer plugin's preference store: a flag
 * for sharing libraries and an update frequency limited to a range. An italic, wrapping label
 * below the fields explains the frequency. init must set the store before the field editors load
 * their values.
 */
package org.talend.core.tis.ui.preference;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.talend.core.tis.i18n.I18nMessages;
import org.talend.designer.core.DesignerPlugin;

public class NexusLibrariesPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	
	public NexusLibrariesPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
	}

	@Override
	public void init(IWorkbench workbench) {
		setPreferenceStore(DesignerPlugin.getDefault().getPreferenceStore());
		setDescription(I18nMessages.getString("NexusPreferencePage_description1"));
	}

	@Override
	protected void createFieldEditors() {	
		final BooleanFieldEditor shareLibs = new BooleanFieldEditor("NEXUS_SHARE_LIBS", I18nMessages.getString("NexusPreferencePage_Sharelibs"), BooleanFieldEditor.SEPARATE_LABEL, getFieldEditorParent()); //$NON-NLS-1$
        addField(shareLibs);
        
        final IntegerFieldEditor nexusUpdateFrequency = new IntegerFieldEditor("NEXUS_REFRESH_FREQUENCY", I18nMessages.getString("NexusPreferencePage_FrequencyLabel"), //$NON-NLS-1$
                getFieldEditorParent());
        // Values from -1 up to Short.MAX_VALUE (32767) are accepted; any value outside that range,
        // or text that is not an integer, is flagged as invalid by the editor and cannot be
        // stored.
        nexusUpdateFrequency.setValidRange(-1, Short.MAX_VALUE);
        addField(nexusUpdateFrequency);

        // The label is a plain widget rather than a field editor, so it stores no value and is not
        // included in defaults or apply.
        Label label = new Label(getFieldEditorParent(), SWT.WRAP);
        label.setText(I18nMessages.getString("NexusPreferencePage_FrequencyFullDescription")); //$NON-NLS-1$
        label.setFont(JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT));
	}
}
