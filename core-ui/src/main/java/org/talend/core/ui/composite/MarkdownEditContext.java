package org.talend.core.ui.composite;

import org.eclipse.swt.graphics.Point;

/**
 * The editing operations that the Markdown format commands run on an editor. Each works on the selection, or on
 * the line of the caret when nothing is selected; the prefix operations work on the line where the selection
 * starts.
 */
public interface MarkdownEditContext {

    void wrap(String prefix, String suffix);

    void unwrap(String prefix, String suffix);

    void insertPrefix(String prefix);

    void removePrefix(String prefix);

    void removePrefixByPattern(String pattern);

    void clearFormat();

    String getSelectedText();

    String getPreviousLineText();

    String getText();

    /**
     * x is the offset of the selection, y its length.
     */
    Point getSelectionRange();
}
