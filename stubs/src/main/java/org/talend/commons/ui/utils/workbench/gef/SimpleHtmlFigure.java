// Stand-in for the host's draw2d figure of simple HTML: text in a row of labels, with <b>, <i> and
// <font color='#rrggbb'> applied to the runs they enclose.
package org.talend.commons.ui.utils.workbench.gef;

import java.util.Deque;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class SimpleHtmlFigure extends Figure {

    private static final Pattern TAG = Pattern.compile("<(/?)(b|i|font)(?:\\s+color='#(\\p{XDigit}{6})')?\\s*>"); //$NON-NLS-1$

    public SimpleHtmlFigure() {
        setLayoutManager(new ToolbarLayout(true));
    }

    public void setText(String html) {
        removeAll();
        Deque<Color> colors = new LinkedList<>();
        boolean bold = false;
        boolean italic = false;
        Matcher tag = TAG.matcher(html);
        int start = 0;
        while (true) {
            boolean found = tag.find();
            String text = html.substring(start, found ? tag.start() : html.length());
            if (!text.isEmpty()) {
                Label run = new Label(text);
                run.setForegroundColor(colors.peek());
                run.setFont(bold ? JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT)
                        : italic ? JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT) : null);
                add(run);
            }
            if (!found) {
                return;
            }
            boolean open = tag.group(1).isEmpty();
            if ("b".equals(tag.group(2))) { //$NON-NLS-1$
                bold = open;
            } else if ("i".equals(tag.group(2))) { //$NON-NLS-1$
                italic = open;
            } else if (open) {
                int rgb = tag.group(3) == null ? -1 : Integer.parseInt(tag.group(3), 16);
                colors.push(rgb < 0 ? colors.peek() : new Color(Display.getDefault(), rgb >> 16, (rgb >> 8) & 0xff, rgb & 0xff));
            } else if (!colors.isEmpty()) {
                colors.pop();
            }
            start = tag.end();
        }
    }
}
