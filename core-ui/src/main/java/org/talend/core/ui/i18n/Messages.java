/*
 * Looks up the plug-in's texts by key in one resource bundle loaded when the class is initialised.
 */
package org.talend.core.ui.i18n;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The plug-in's texts, read from messages.properties beside this class.
 */
public class Messages {

    private static final String BUNDLE_NAME = "org.talend.core.ui.i18n.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key gives the key between exclamation marks, e.g. !a.b!, rather than an
            // exception.
            return '!' + key + '!';
        }
    }
}
