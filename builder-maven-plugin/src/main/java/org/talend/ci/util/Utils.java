package org.talend.ci.util;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

public class Utils {

    /**
     * A URL (a scheme of two letters or more, such as http: or file:) is checked and kept; anything else is a
     * local path, given as its file: URI.
     */
    public static String formatUriStr(String path) throws URISyntaxException {
        if (path.matches("[a-zA-Z][a-zA-Z0-9+.-]+:.*")) {
            return new URI(path).toString();
        }
        return new File(path).toURI().toString();
    }
}
