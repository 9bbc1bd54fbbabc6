package org.talend.core.tis.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The plug-in's texts, read from messages.properties beside this class.
 */
public class I18nMessages {

    private static final String BUNDLE_NAME = "org.talend.core.tis.i18n.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private I18nMessages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }

    /** The text with its {0}, {1}... replaced by the arguments. */
    public static String getString(String key, Object... args) {
        return MessageFormat.format(getString(key), args);
    }
}
