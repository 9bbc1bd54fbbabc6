package org.talend.core.ui.composite;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Markdown formats of the editor's toolbar. An inline format wraps the text in markers (bold **, italic *,
 * underline &lt;u&gt;, inline code `, link [text](url)); a line format is a prefix of the line (heading #, quote &gt;,
 * bullet -, number 1.). Each pattern finds the format in a line of text.
 */
public enum MarkdownFormatCommand {

    BOLD("**", "**", "\\*\\*(.+?)\\*\\*"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    ITALIC("*", "*", "(?<!\\*)\\*([^*]+)\\*(?!\\*)"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    UNDERLINE("<u>", "</u>", "<u>(.*?)</u>"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    TITLE("# ", null, "#{1,6}(?:[ \\t]+|$)"), //$NON-NLS-1$ //$NON-NLS-2$
    QUOTE("> ", null, ">[ \\t]?"), //$NON-NLS-1$ //$NON-NLS-2$
    UL("- ", null, "[-*+](?:[ \\t]+|$)"), //$NON-NLS-1$ //$NON-NLS-2$
    OL(". ", null, "(\\d{1,9})\\.(?:[ \\t]+|$)"), //$NON-NLS-1$ //$NON-NLS-2$
    LINK("[", "](", "\\[([^\\]]*)\\]\\(([^)]*)\\)"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    INLINE_CODE("`", "`", "`([^`]+)`"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    CLEAR(null, null, null);

    private static final Pattern URL = Pattern.compile("(https?://|www\\.)\\S+"); //$NON-NLS-1$

    private static final Pattern LINE_FORMATS = Pattern
            .compile("^(?:" + TITLE.pattern + "|" + QUOTE.pattern + "|" + UL.pattern + "|" + OL.pattern + ")+", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                    Pattern.MULTILINE);

    private final String prefix;

    private final String suffix;

    private final Pattern pattern;

    MarkdownFormatCommand(String prefix, String suffix, String pattern) {
        this.prefix = prefix;
        this.suffix = suffix;
        this.pattern = pattern == null ? null : Pattern.compile(pattern);
    }

    private boolean isLineFormat() {
        return this == TITLE || this == QUOTE || this == UL || this == OL;
    }

    public void apply(MarkdownEditContext context) {
        switch (this) {
        case TITLE -> apply(context, 1);
        case QUOTE, UL -> context.insertPrefix(prefix);
        case OL -> {
            // numbered after the previous line's item, else from 1
            Matcher previous = pattern.matcher(context.getPreviousLineText());
            context.insertPrefix((previous.lookingAt() ? Integer.parseInt(previous.group(1)) + 1 : 1) + prefix);
        }
        case LINK -> {
            // a selected address is the link's target too; other text gets a target to fill in
            String selected = context.getSelectedText().trim();
            context.wrap(prefix, suffix + (URL.matcher(selected).matches() ? selected : "url") + ")"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        case CLEAR -> context.clearFormat();
        default -> context.wrap(prefix, suffix);
        }
    }

    /**
     * The heading of the given level (1 to 6) on the line.
     */
    public void apply(MarkdownEditContext context, int level) {
        context.insertPrefix("#".repeat(level) + " "); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public void remove(MarkdownEditContext context) {
        if (isLineFormat()) {
            context.removePrefixByPattern(pattern.pattern());
        } else if (this == LINK) {
            String text = context.getSelectedText();
            if (text.isEmpty()) {
                text = caretLine(context);
            }
            Matcher link = pattern.matcher(text);
            if (link.matches()) {
                context.unwrap(prefix, suffix + link.group(2) + ")"); //$NON-NLS-1$
            }
        } else if (this != CLEAR) {
            context.unwrap(prefix, suffix);
        }
    }

    private static String caretLine(MarkdownEditContext context) {
        String text = context.getText();
        int offset = context.getSelectionRange().x;
        int start = text.lastIndexOf('\n', offset - 1) + 1;
        int end = text.indexOf('\n', offset);
        return text.substring(start, end < 0 ? text.length() : end).replaceAll("\r$", ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * The text without its formats: line prefixes are dropped and inline formats are replaced by their text.
     */
    public static String removeAllFormats(String text) {
        String plain = LINE_FORMATS.matcher(text).replaceAll(""); //$NON-NLS-1$
        for (MarkdownFormatCommand command : new MarkdownFormatCommand[] { LINK, BOLD, ITALIC, UNDERLINE, INLINE_CODE }) {
            plain = command.pattern.matcher(plain).replaceAll("$1"); //$NON-NLS-1$
        }
        return plain;
    }

    /**
     * Whether the line has the command's format at the given column: a line format anywhere on the line, an inline
     * format around the column.
     */
    public static boolean isTextInFormat(MarkdownFormatCommand command, String lineText, int indexInLine) {
        if (command.pattern == null) {
            return false;
        }
        Matcher matcher = command.pattern.matcher(lineText);
        if (command.isLineFormat()) {
            return matcher.lookingAt();
        }
        while (matcher.find()) {
            if (matcher.start() <= indexInLine && indexInLine <= matcher.end()) {
                return true;
            }
        }
        return false;
    }
}
