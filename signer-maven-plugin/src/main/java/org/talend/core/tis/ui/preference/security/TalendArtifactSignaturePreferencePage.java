/*
 * Provides a preference page for the artifact-signing key settings: the keystore file path, the
 * keystore password, the key password and the key alias, all held in the core service's preference
 * store. init binds that store, then createContents builds the form and shows the stored values,
 * decrypting the two passwords with the SYSTEM encryption key. performOk writes the fields back,
 * encrypting non-empty passwords, and performDefaults loads the store defaults into the fields.
 * Each of the three entry points first asks the remote service for a cloud connection; without
 * one, no controls are built and every action falls back to the base page.
 */
package org.talend.core.tis.ui.preference.security;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.core.service.IRemoteService;
import org.talend.core.tis.i18n.I18nMessages;
import org.talend.utils.security.StudioEncryption;

public class TalendArtifactSignaturePreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    private static final Log LOGGER = LogFactory.getLog(TalendArtifactSignaturePreferencePage.class);

    private Text keyPathText;

    private Text keystorePasswordText;

    private Text keyPasswordText;

    private Text keyAliasText;

    @Override
    public void init(IWorkbench workbench) {
        // The platform calls init before createContents, so the store is set before any value is
        // read; every read and write on this page goes to the core service store rather than a
        // store of this plugin.
        setPreferenceStore(CoreRuntimePlugin.getInstance().getCoreService().getPreferenceStore());
    }

    @Override
    protected Control createContents(Composite parent) {

        // the signature settings are only available with a cloud connection
        if (!isCloud()) {
            // No text fields are created on this path and the four Text fields stay null, which is
            // why performDefaults and performOk check isCloud again before touching them.
            noDefaultAndApplyButton();
            return parent;
        }

        IPreferenceStore store = getPreferenceStore();

        Composite composite = new Composite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().applyTo(composite);
        composite.setLayout(new GridLayout(1, false));

        // The group uses three columns: the key-path row is label, text and browse button, while
        // every other row is a label plus a text spanning two columns, so each row fills the grid
        // exactly.
        Group group = createGroup(I18nMessages.getString("TalendArtifactSignaturePreferencePage.signature.group.name"), composite,
                3);

        createLabel(group, I18nMessages.getString("TalendArtifactSignaturePreferencePage.keyPath"));
        // A span of 1 makes createText grab extra width, so the path field stretches and the
        // browse button keeps the third cell.
        keyPathText = createText(group, store.getString("signer.path"), 1);
        createFilePicker(group, keyPathText, parent.getShell());

        createLabel(group, I18nMessages.getString("TalendArtifactSignaturePreferencePage.keystorePassword"));
        String keystorePassword = store.getString("signer.keystore.password");
        // The store keeps passwords encrypted, so the value is decrypted before it goes into a
        // masked field; performOk encrypts it again with the same key.
        keystorePassword = decryptPasswd(keystorePassword);
        keystorePasswordText = createText(group, keystorePassword, 2, true);

        createLabel(group, I18nMessages.getString("TalendArtifactSignaturePreferencePage.keyPassword"));
        String keyPassword = store.getString("signer.key.password");
        keyPassword = decryptPasswd(keyPassword);
        keyPasswordText = createText(group, keyPassword, 2, true);

        createLabel(group, I18nMessages.getString("TalendArtifactSignaturePreferencePage.keyAlias"));
        keyAliasText = createText(group, store.getString("signer.key.alias"), 2, false);

        return composite;
    }

    @Override
    protected void performDefaults() {

        if (!isCloud()) {
            super.performDefaults();
            return;
        }

        IPreferenceStore store = getPreferenceStore();
        // Only the widgets change here; the store is written when the user presses OK and
        // performOk runs.
        keyPathText.setText(store.getDefaultString("signer.path"));
        keystorePasswordText.setText(store.getDefaultString("signer.keystore.password"));
        keyPasswordText.setText(store.getDefaultString("signer.key.password"));
        keyAliasText.setText(store.getDefaultString("signer.key.alias"));

        super.performDefaults();
    }

    @Override
    public boolean performOk() {

        if (!isCloud()) {
            return super.performOk();
        }

        IPreferenceStore store = getPreferenceStore();
        String keyPath = keyPathText.getText();
        String keystorePassword = keystorePasswordText.getText();
        String keyPassword = keyPasswordText.getText();
        String keyAlias = keyAliasText.getText();
        try {
            store.setValue("signer.path", keyPath);
            // An empty password is stored as an empty string without encryption, so a cleared
            // field stays empty in the store; a non-empty one is encrypted with the SYSTEM key
            // that decryptPasswd uses.
            if (!StringUtils.isEmpty(keystorePassword)) {
                keystorePassword = encryptPasswd(keystorePassword);
            }
            store.setValue("signer.keystore.password", keystorePassword);
            if (!StringUtils.isEmpty(keyPassword)) {
                keyPassword = encryptPasswd(keyPassword);
            }
            store.setValue("signer.key.password", keyPassword);
            store.setValue("signer.key.alias", keyAlias);

            if (keyPath != null) {
                setErrorMessage(null);
            } else {
                setErrorMessage("Failed to load the artifact signature configuration!");
            }
            return super.performOk();

        } catch (Exception e) {
            setErrorMessage(e.getMessage());
            LOGGER.error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * The connection state is queried again on every call rather than cached, so each action
     * follows the current state of the remote service.
     */
    public boolean isCloud() {
        return IRemoteService.get().isCloudConnection();
    }

    /**
     * Encryption and decryption both use the SYSTEM key name, so a value written by performOk can
     * be read back by createContents.
     */
    private String encryptPasswd(String passwd) {
        return StudioEncryption.getStudioEncryption(StudioEncryption.EncryptionKeyName.SYSTEM).encrypt(passwd);
    }

    private String decryptPasswd(String passwd) {
        return StudioEncryption.getStudioEncryption(StudioEncryption.EncryptionKeyName.SYSTEM).decrypt(passwd);
    }

    private Group createGroup(String title, Composite parent, int column) {
        Group group = new Group(parent, SWT.NONE);
        group.setText(title);

        GridDataFactory.fillDefaults().grab(true, false).applyTo(group);
        group.setLayout(new GridLayout(column, false));

        return group;
    }

    private CLabel createLabel(Composite parent, String text) {
        CLabel label = new CLabel(parent, SWT.LEFT);
        label.setText(text);
        GridDataFactory.fillDefaults().applyTo(label);
        return label;
    }

    private Text createText(Composite parent, String content, int hsize) {
        return createText(parent, content, hsize, false);
    }

    private Text createText(Composite parent, String content, int hsize, boolean pw) {
        Text text = null;
        // With pw set, SWT.PASSWORD masks the typed characters; a null content leaves the field
        // empty instead of passing null to setText.
        if (pw) {
            text = new Text(parent, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD);
        } else {
            text = new Text(parent, SWT.BORDER | SWT.SINGLE);
        }
        if (content != null) {
            text.setText(content);
        }

        // Only single-column fields grab horizontal space; wider spans fill their cells without
        // taking the extra width.
        if (hsize == 1) {
            GridDataFactory.fillDefaults().grab(true, false).span(hsize, 1).applyTo(text);
        } else {
            GridDataFactory.fillDefaults().span(hsize, 1).applyTo(text);
        }

        return text;
    }

    private void createFilePicker(Composite parent, Text text, Shell shell) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(I18nMessages.getString("TalendArtifactSignaturePreferencePage.fileBrowse"));

        button.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                FileDialog dialog = new FileDialog(shell);
                dialog.setText(I18nMessages.getString("TalendArtifactSignaturePreferencePage.fileTile"));
                // open returns null when the dialog is cancelled, and in that case the current
                // path in the field is kept.
                String selectedPath = dialog.open();
                if (selectedPath != null) {
                    text.setText(selectedPath);
                }
            }
        });
    }

}
