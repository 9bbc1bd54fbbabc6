/*
 * Builds small HTML fragments (italic, bold, colored font) as strings and converts SWT colors to
 * hex digits. Each wrapper returns an empty string for null or empty input, so results can be
 * joined without checks; calcHtmlFont takes its color attribute from calcHtmlColor.
 */
package org.talend.core.tis.showchanges.tool;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class HtmlManager {

    public static String calcHtmlItalic(String str) {
        if (str != null && !"".equals(str)) { //$NON-NLS-1$
            StringBuffer sb = new StringBuffer();
            sb.append("<i>"); //$NON-NLS-1$
            sb.append(str);
            sb.append("</i>"); //$NON-NLS-1$
            return sb.toString();
        }
        return ""; //$NON-NLS-1$
    }

    public static String calcHtmlBold(String str) {
        if (str != null && !"".equals(str)) { //$NON-NLS-1$
            StringBuffer sb = new StringBuffer();
            sb.append("<b>"); //$NON-NLS-1$
            sb.append(str);
            sb.append("</b>"); //$NON-NLS-1$
            return sb.toString();
        }
        return ""; //$NON-NLS-1$
    }

    public static String calcHtmlColor(Color color) {
        if (color != null) {
            return calcHtmlColor(color.getRGB());
        }
        return null;
    }

    /**
     * Returns the color as a six digit hex string without leading '#', or null if rgb is null.
     */
    public static String calcHtmlColor(RGB rgb) {
        // Each channel becomes lowercase hex with a leading zero for values up to 15, e.g.
        // RGB(255, 8, 0) gives "ff0800".
        if (rgb == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        String redHexStr = Integer.toHexString(rgb.red);
        String greenHexStr = Integer.toHexString(rgb.green);
        String blueHexStr = Integer.toHexString(rgb.blue);

        sb.append(rgb.red > 15 ? redHexStr : "0" + redHexStr); //$NON-NLS-1$
        sb.append(rgb.green > 15 ? greenHexStr : "0" + greenHexStr); //$NON-NLS-1$
        sb.append(rgb.blue > 15 ? blueHexStr : "0" + blueHexStr); //$NON-NLS-1$
        return sb.toString();
    }

    public static String calcHtmlFont(String str, RGB rgb) {
        return calcHtmlFont(str, rgb, null);
    }

    /**
     * With a null rgb the tag gets no color attribute and the output is "<font >text</font>".
     */
    public static String calcHtmlFont(String str, RGB rgb, Integer size) {
        if (str != null && !"".equals(str)) { //$NON-NLS-1$
            StringBuffer sb = new StringBuffer();
            sb.append("<font "); //$NON-NLS-1$
            String colorStr = calcHtmlColor(rgb);
            if (colorStr != null) {
                sb.append("color='#");
                sb.append(colorStr);
                sb.append("'");
            }
            sb.append(">"); //$NON-NLS-1$
            sb.append(str);
            sb.append("</font>"); //$NON-NLS-1$
            return sb.toString();
        }
        return ""; //$NON-NLS-1$
    }

}
