/*
 * A Markdown editing widget that stacks a JFace source viewer and an SWT browser preview, with a
 * row of formatting toggles and a preview/edit switcher above them unless it is built read-only.
 * The constructor creates the flexmark parser and renderer, then the widgets, and only then
 * attaches the document listener, because that listener needs the viewer's document. Every
 * document change re-renders the preview HTML. Caret moves are debounced and then used to set each
 * format button's checked state. The toolbar actions pass this composite to MarkdownFormatCommand
 * values as their edit context, and the context methods here edit the selection or the caret line
 * in the viewer's document.
 */
package org.talend.core.ui.composite;

import com.vladsch.flexmark.html.HtmlRenderer;
import com.vladsch.flexmark.parser.Parser;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.ui.runtime.ITalendThemeService;
import org.talend.commons.ui.runtime.image.EImage;
import org.talend.commons.ui.runtime.image.IImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.ui.i18n.Messages;

/**
 * As a MarkdownEditContext, wrap, unwrap and clearFormat act on the selection, or on the whole
 * caret line when the selection is empty, while the prefix methods always act on the start of the
 * line holding the selection offset.
 */
public class MarkdownEditorComposite extends Composite implements MarkdownEditContext {

    /**
     * Stays null in read-only mode because the toolbar row is never built; index 0 is Preview and
     * index 1 is Edit.
     */
    private SegmentedControl editorSwitcher;

    /**
     * Its document holds the Markdown source that getText, the preview and every context edit read
     * from.
     */
    private SourceViewer sourceViewer;

    /**
     * Stays null if creating the browser threw, in which case previewAvailable is false.
     */
    private Browser previewBrowser;

    /**
     * Created only when the browser could not be created, and shown in place of the preview.
     */
    private Composite previewUnavailableComposite;

    private Composite stack;

    private StackLayout stackLayout;

    private Parser parser;

    private HtmlRenderer renderer;

    /**
     * One tool item per command; a later put for the same command would replace the earlier item.
     * The map is used to enable or disable all items at once and to set their checked states, and
     * it stays empty in read-only mode.
     */
    private Map<MarkdownFormatCommand, ToolItem> formatToolItems = new HashMap<>();

    /**
     * The last scheduled caret-update runnable, kept so the next caret move or disposal can cancel
     * it with timerExec(-1, ...).
     */
    private Runnable pendingUpdate = null;

    private Display display;

    private IDocumentListener previewDocumentListener;

    /**
     * Only stored and returned by its accessors here.
     */
    private String generateContent;

    private boolean readOnly;

    private boolean previewAvailable = true;

    /**
     * True while the preview or the unavailable notice is on top; while true, every format item is
     * disabled.
     */
    private boolean previewMode;

    /**
     * The first %s receives the CSS and the second the rendered body HTML, in that order, through
     * String.format in updatePreview.
     */
    private static final String FULL_HTML_TEMPLATE = "<!DOCTYPE html>\n" + //$NON-NLS-1$
            "<html>\n" + //$NON-NLS-1$
            "<head>\n" + //$NON-NLS-1$
            "  <meta charset=\"UTF-8\">\n" + //$NON-NLS-1$
            "  <style>\n" + //$NON-NLS-1$
            "    %s\n" + //$NON-NLS-1$
            "  </style>\n" + //$NON-NLS-1$
            "</head>\n" + //$NON-NLS-1$
            "<body>\n" + //$NON-NLS-1$
            "%s\n" + //$NON-NLS-1$
            "</body>\n" + //$NON-NLS-1$
            "</html>\n"; //$NON-NLS-1$

    /**
     * Light stylesheet, used whenever isDarkTheme returns false, including when the theme lookup
     * fails.
     */
    private static final String DEFAULT_CSS = "body {\n" + //$NON-NLS-1$
            "    font-family: -apple-system, BlinkMacSystemFont, 'Segoe UI', 'Helvetica Neue', sans-serif;\n" + //$NON-NLS-1$
            "    font-size: 12px;\n" + //$NON-NLS-1$
            "    line-height: 1.5;\n" + //$NON-NLS-1$
            "}\n" + //$NON-NLS-1$
            "h1 {\n" + //$NON-NLS-1$
            "    font-size: 14px;\n" + //$NON-NLS-1$
            "    font-weight: bold;\n" + //$NON-NLS-1$
            "}\n" + //$NON-NLS-1$
            "h2 {\n" + //$NON-NLS-1$
            "    font-size: 13px;\n" + //$NON-NLS-1$
            "    font-weight: bold;\n" + //$NON-NLS-1$
            "}\n" + //$NON-NLS-1$
            "h3, h4, h5, h6 {\n" + //$NON-NLS-1$
            "    font-size: 12px;\n" + //$NON-NLS-1$
            "    font-weight: bold;\n" + //$NON-NLS-1$
            "}\n" + //$NON-NLS-1$
            "blockquote {\n" + //$NON-NLS-1$
            "  border-left: 4px solid #d0d7de;\n" + //$NON-NLS-1$
            "  padding: 4px 12px;\n" + //$NON-NLS-1$
            "  margin: 12px 0;\n" + //$NON-NLS-1$
            "  background-color: #f6f8fa;\n" + //$NON-NLS-1$
            "}\n" + //$NON-NLS-1$
            "code {\n" + //$NON-NLS-1$
            "  background-color: #f6f8fa;\n" + //$NON-NLS-1$
            "  padding: 2px 6px;\n" + //$NON-NLS-1$
            "  border-radius: 6px;\n" + //$NON-NLS-1$
            "  font-family: Consolas, monospace;\n" + //$NON-NLS-1$
            "  font-size: 0.9em;\n" + //$NON-NLS-1$
            "}\n" + //$NON-NLS-1$
            ""; //$NON-NLS-1$

    // style of dark mode
    private static final String DARK_CSS = "body {\n" + //$NON-NLS-1$
            "    font-family: -apple-system, BlinkMacSystemFont, 'Segoe UI', 'Helvetica Neue', sans-serif;\n" + //$NON-NLS-1$
            "    font-size: 12px;\n" + //$NON-NLS-1$
            "    line-height: 1.5;\n" + //$NON-NLS-1$
            "    background-color: #1e1e1e;\n" + //$NON-NLS-1$
            "    color: #d4d4d4;\n" + //$NON-NLS-1$
            "}\n" + //$NON-NLS-1$
            "h1 {\n" + //$NON-NLS-1$
            "    font-size: 14px;\n" + //$NON-NLS-1$
            "    font-weight: bold;\n" + //$NON-NLS-1$
            "    color: #e8e8e8;\n" + //$NON-NLS-1$
            "}\n" + //$NON-NLS-1$
            "h2 {\n" + //$NON-NLS-1$
            "    font-size: 13px;\n" + //$NON-NLS-1$
            "    font-weight: bold;\n" + //$NON-NLS-1$
            "    color: #e8e8e8;\n" + //$NON-NLS-1$
            "}\n" + //$NON-NLS-1$
            "h3, h4, h5, h6 {\n" + //$NON-NLS-1$
            "    font-size: 12px;\n" + //$NON-NLS-1$
            "    font-weight: bold;\n" + //$NON-NLS-1$
            "    color: #e8e8e8;\n" + //$NON-NLS-1$
            "}\n" + //$NON-NLS-1$
            "blockquote {\n" + //$NON-NLS-1$
            "  border-left: 4px solid #4a4a4a;\n" + //$NON-NLS-1$
            "  padding: 4px 12px;\n" + //$NON-NLS-1$
            "  margin: 12px 0;\n" + //$NON-NLS-1$
            "  background-color: #2a2a2a;\n" + //$NON-NLS-1$
            "  color: #a0a0a0;\n" + //$NON-NLS-1$
            "}\n" + //$NON-NLS-1$
            "code {\n" + //$NON-NLS-1$
            "  background-color: #2d2d2d;\n" + //$NON-NLS-1$
            "  padding: 2px 6px;\n" + //$NON-NLS-1$
            "  border-radius: 6px;\n" + //$NON-NLS-1$
            "  font-family: Consolas, monospace;\n" + //$NON-NLS-1$
            "  font-size: 0.9em;\n" + //$NON-NLS-1$
            "}\n" + //$NON-NLS-1$
            ""; //$NON-NLS-1$

    /**
     * Construct and show MarkdownEditorComposite component
     */
    public MarkdownEditorComposite(Composite parent, int style) {
        // Delegates with readOnly false, so this form always builds the toolbar and switcher.
        this(parent, style, false);
    }

    public MarkdownEditorComposite(Composite parent, int style, boolean readOnly) {
        // A border is always added to whatever style the caller passes.
        super(parent, style | SWT.BORDER);
        // Used to schedule and cancel the debounced caret updates with timerExec.
        this.display = Display.getDefault();
        this.readOnly = readOnly;
        setBackground(parent.getBackground());
        // Order matters: the parser and renderer must exist before any preview render, and
        // hookPreviewUpdate must come after createUI, because createEditor is what gives the
        // source viewer its document.
        initMarkdown();
        createUI();
        hookPreviewUpdate();
    }

    /**
     * Default flexmark parser and renderer with no extensions, so only the syntax they handle by
     * default is rendered.
     */
    private void initMarkdown() {
        parser = Parser.builder().build();
        renderer = HtmlRenderer.builder().build();
    }

    /**
     * Builds a single-column grid with the toolbar row on top (only when editable) and the editor
     * stack below it, taking the rest of the space.
     */
    public void createUI() {
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginWidth = 1;
        gridLayout.marginHeight = 1;
        gridLayout.verticalSpacing = 1;
        gridLayout.horizontalSpacing = 1;
        this.setLayout(gridLayout);
        if (!readOnly) {
            createToolBar(this);
        }
        createEditor(this);
    }

    /**
     * Controls are created on this composite; parent is used only for its background color.
     */
    private void createToolBar(Composite parent) {
        // Top container with form layout for the switcher and toolbar
        Composite topContainer = new Composite(this, SWT.NONE);
        GridData topContainerData = new GridData(SWT.FILL, SWT.FILL, true, false);
        topContainer.setLayoutData(topContainerData);
        FormLayout layout = new FormLayout();
        topContainer.setLayout(layout);

        // Right side: SegmentedControl switcher
        editorSwitcher = new SegmentedControl(topContainer)
                .texts(Messages.getString("MarkdownEditorComposite.Segment.preview"), //$NON-NLS-1$
                        Messages.getString("MarkdownEditorComposite.Segment.edit")) //$NON-NLS-1$
                .onSelect(index -> {
                    // Index 0 is the first text given, Preview; any other index switches to the
                    // editor.
                    if (index == 0) {
                        switchToPreview();
                    } else {
                        switchToEditor();
                    }
                });
        editorSwitcher.setBackground(parent.getBackground());
        // The widest label plus 10 px of padding. For example, if both labels measure under the 85
        // px floor, this is 95, and the switcher's left edge sits 190 px in from the right edge.
        int labelWidth = getLabelWidth() + 10;
        FormData switcherData = new FormData();
        // The switcher is anchored to the right edge: it runs from twice the label width in from
        // the right to 2 px in from the right.
        switcherData.left = new FormAttachment(100, -labelWidth * 2);
        switcherData.right = new FormAttachment(100, -2);
        editorSwitcher.setLayoutData(switcherData);

        ToolBar toolBar = new ToolBar(topContainer, SWT.FLAT);

        // [Tx] Bold
        addToolItem(toolBar, SWT.CHECK, toggleAction(EImage.BOLD_ICON, MarkdownFormatCommand.BOLD), MarkdownFormatCommand.BOLD);
        // Each addSpaceSeparator call inserts a 10 px blank gap between buttons.
        addSpaceSeparator(toolBar, 10);
        // [I] Italic
        addToolItem(toolBar, SWT.CHECK, toggleAction(EImage.ITALIC_ICON, MarkdownFormatCommand.ITALIC),
                MarkdownFormatCommand.ITALIC);
        addSpaceSeparator(toolBar, 10);
        // [U] Underline
        addToolItem(toolBar, SWT.CHECK, toggleAction(EImage.UNDERLINE_ICON, MarkdownFormatCommand.UNDERLINE),
                MarkdownFormatCommand.UNDERLINE);
        addSpaceSeparator(toolBar, 10);
        // [H] Heading - button showing a menu
        ToolItem titleToolItem = addToolItem(toolBar, SWT.CHECK,
                action(EImage.TITLE_ICON, MarkdownFormatCommand.TITLE),
                MarkdownFormatCommand.TITLE, false);
        Menu menu = new Menu(toolBar);
        // Add menu items: Paragraph + Heading 1~3
        MenuItem paragraphItem = new MenuItem(menu, SWT.NONE);
        // Paragraph only removes the heading format from the caret line.
        paragraphItem.setText("Paragraph"); //$NON-NLS-1$
        paragraphItem.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                MarkdownFormatCommand.TITLE.remove(MarkdownEditorComposite.this);
            }

        });

        // Adds menu items H1, H2 and H3.
        for (int i = 1; i <= 3; i++) {
            MenuItem headingItem = new MenuItem(menu, SWT.NONE);
            headingItem.setText("H" + i); //$NON-NLS-1$
            // Copied into a final local so each anonymous listener captures its own level rather
            // than the loop variable.
            final int level = i;
            headingItem.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    // The old heading is removed before the new one is applied, so picking H2 on
                    // an H1 line replaces the level instead of adding to it.
                    MarkdownFormatCommand.TITLE.remove(MarkdownEditorComposite.this);
                    MarkdownFormatCommand.TITLE.apply(MarkdownEditorComposite.this, level);
                }
            });
        }
        // toolbar items: click to show menu
        titleToolItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Item bounds are relative to the toolbar, so the bottom-left corner is converted
                // to display coordinates to drop the menu just below the item.
                Rectangle rect = titleToolItem.getBounds();
                Point pt = toolBar.toDisplay(new Point(rect.x, rect.y + rect.height));
                menu.setLocation(pt.x, pt.y);
                // Keeps the item looking pressed while the menu is open; the Hide listener below
                // clears it again.
                titleToolItem.setSelection(true);
                menu.setVisible(true);
            }
        });
        // Menu hide listener makes the toolbar item not selected
        menu.addListener(SWT.Hide, e -> titleToolItem.setSelection(false));
        addSpaceSeparator(toolBar, 10);
        // ——— Separator ———
        new ToolItem(toolBar, SWT.SEPARATOR);
        addSpaceSeparator(toolBar, 10);
        // [ ❝ ] Blockquote
        addToolItem(toolBar, SWT.CHECK, toggleAction(EImage.QUOTE_ICON, MarkdownFormatCommand.QUOTE),
                MarkdownFormatCommand.QUOTE);
        addSpaceSeparator(toolBar, 10);
        // [•] Unordered List
        addToolItem(toolBar, SWT.CHECK, toggleAction(EImage.UNORDERED_LIST_ICON, MarkdownFormatCommand.UL),
                MarkdownFormatCommand.UL);
        addSpaceSeparator(toolBar, 10);
        // [1.] Ordered List
        addToolItem(toolBar, SWT.CHECK, toggleAction(EImage.ORDERED_LIST_ICON, MarkdownFormatCommand.OL),
                MarkdownFormatCommand.OL);
        addSpaceSeparator(toolBar, 10);
        // ——— Separator ———
        new ToolItem(toolBar, SWT.SEPARATOR);
        addSpaceSeparator(toolBar, 10);
        // [🔗] Link
        addToolItem(toolBar, SWT.CHECK, toggleAction(EImage.LINK_ICON, MarkdownFormatCommand.LINK),
                MarkdownFormatCommand.LINK);
        addSpaceSeparator(toolBar, 10);
        // [ ⌨ ] Code
        addToolItem(toolBar, SWT.CHECK, toggleAction(EImage.CODE_ICON, MarkdownFormatCommand.INLINE_CODE),
                MarkdownFormatCommand.INLINE_CODE);
        addSpaceSeparator(toolBar, 10);
        // Clear format
        addToolItem(toolBar, SWT.PUSH, action(EImage.FORMAT_CLEAR_ICON, MarkdownFormatCommand.CLEAR),
                MarkdownFormatCommand.CLEAR);
        addSpaceSeparator(toolBar, 10);
        toolBar.setBackground(parent.getBackground());
        // Toolbar height is at least 24 px. For example, a computed height of 22 gives 24, the
        // switcher max(24, 20) = 24, and the container 30.
        int toolBarHeight = Math.max(toolBar.computeSize(SWT.DEFAULT, SWT.DEFAULT).y,24);
        // Adjust switcher height and position
        int switcherHeight = Math.max(24, toolBarHeight - 4); // Slightly smaller than toolbar
        int topContainerHeight = toolBarHeight + 6;

        // Position the toolbar on the left, and the SegmentedControl centered vertically
        FormData formData = new FormData();
        formData.left = new FormAttachment(0, 0);
        // The toolbar is 366 px wide from the left edge, or as wide as its items when they need more
        // (GTK's are), and the switcher is anchored to the right edge independently.
        formData.right = new FormAttachment(0, Math.max(366, toolBar.computeSize(SWT.DEFAULT, SWT.DEFAULT).x));
        // The toolbar sits 3 px from the top of a container that is 6 px taller than it, leaving 3
        // px below.
        formData.top = new FormAttachment(0, 3);
        formData.height = toolBarHeight;
        toolBar.setLayoutData(formData);
        topContainerData.heightHint = topContainerHeight;
        topContainerData.minimumHeight = topContainerHeight;
        // Centers the switcher vertically. For example, with a 30 px container and a 24 px
        // switcher, its top is at 15 − 12 = 3.
        switcherData.top = new FormAttachment(50, -switcherHeight / 2);
        switcherData.height = switcherHeight;
    }

    /**
     * The overload that attaches the default listener, which runs the action on click.
     */
    private ToolItem addToolItem(ToolBar toolBar, int style, IAction action, MarkdownFormatCommand command) {
        return addToolItem(toolBar, style, action, command, true);
    }

    private ToolItem addToolItem(ToolBar toolBar, int style, IAction action, MarkdownFormatCommand command,
            boolean addDefaultSelectionListener) {
        final ToolItem item = new ToolItem(toolBar, style);
        // The actions here are built with empty text, so in practice items show only their image.
        item.setText(action.getText() != null ? action.getText() : ""); //$NON-NLS-1$
        item.setImage(action.getImageDescriptor() != null ? ImageProvider.getImage(action.getImageDescriptor()) : null);
        item.setToolTipText(action.getToolTipText());
        // This initial enabled state is overridden by updateToolbarActionEnabledState once the
        // editor is created.
        item.setEnabled(action.isEnabled());
        if (addDefaultSelectionListener) {
            item.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    // The item's selection is copied into the action before it runs, so a toggle
                    // action's isChecked reflects the click and picks apply or remove.
                    action.setChecked(item.getSelection());
                    action.run();
                }

            });
        }
        // Registered for later enable/disable and checked-state updates.
        formatToolItems.put(command, item);
        return item;
    }
    /**
     * Creates a separator of the given width whose control is a blank label with this composite's
     * background, so the gap shows as empty space rather than a separator line.
     */
    private void addSpaceSeparator(ToolBar toolBar, int width){
        ToolItem separator = new ToolItem(toolBar, SWT.SEPARATOR);
        separator.setWidth(width);
        Label spacer = new Label(toolBar, SWT.NONE);
        spacer.setBackground(this.getBackground());
        separator.setControl(spacer);
    }

    private void createEditor(Composite parent) {
        // The stack gets a border only when editable; in read-only mode the outer composite's
        // border is the only frame.
        stack = new Composite(parent, readOnly? SWT.NONE:SWT.BORDER);
        stack.setBackground(parent.getBackground());
        stackLayout = new StackLayout();
        stack.setLayout(stackLayout);
        stack.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // No vertical ruler is used.
        sourceViewer = new SourceViewer(stack, null, SWT.V_SCROLL | SWT.H_SCROLL);
        // This document object stays for the widget's life: setText calls set on it rather than
        // replacing it, so the preview listener and any added text listeners stay attached.
        sourceViewer.setDocument(new Document());
        sourceViewer.configure(new SourceViewerConfiguration());

        createPreviewControl();

        // Starts on the preview when the browser exists, otherwise on the editor, and previewMode
        // follows, so format items begin disabled when the preview shows. The browser shows
        // content once the document changes or switchToPreview renders it.
        stackLayout.topControl = previewAvailable ? previewBrowser : sourceViewer.getControl();
        previewMode = previewAvailable;
        updateToolbarActionEnabledState();
        // Without a browser, the switcher is moved to Edit to match the editor shown on top; the
        // null check covers read-only mode, which has no switcher.
        if (!previewAvailable && editorSwitcher != null) {
            editorSwitcher.setSelectedIndex(1); // Edit
        }
        // Debounces caret moves: each move cancels the pending runnable and schedules a new one
        // 100 ms later, so only the last position in a burst updates the buttons. The runnable
        // captures that event's caret offset.
        sourceViewer.getTextWidget().addCaretListener(event -> {
            if (pendingUpdate != null) {
                display.timerExec(-1, pendingUpdate);
            }
            pendingUpdate = () -> updateFormatButtonStates(event.caretOffset);
            display.timerExec(100, pendingUpdate);
        });

        sourceViewer.getTextWidget().addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                // Accepts both Ctrl and the Command key, so the shortcuts work on platforms that
                // use either.
                boolean ctrlOrCmd = ((e.stateMask & SWT.CTRL) != 0) || ((e.stateMask & SWT.COMMAND) != 0);
                if (!ctrlOrCmd)return;
                // keyCode is lowercased so the letter matches whether or not Shift is held;
                // Ctrl+Shift+Z is redo and Ctrl+Z is undo.
                switch (Character.toLowerCase(e.keyCode)) {
                case 'a':
                    sourceViewer.doOperation(ITextOperationTarget.SELECT_ALL);
                    break;
                case 'y':
                    sourceViewer.doOperation(ITextOperationTarget.REDO);
                    break;
                case 'z':
                    if ((e.stateMask & SWT.SHIFT) != 0) {
                        if (sourceViewer.canDoOperation(ITextOperationTarget.REDO)) {
                            sourceViewer.doOperation(ITextOperationTarget.REDO);
                        }
                    } else if (sourceViewer.canDoOperation(ITextOperationTarget.UNDO)) {
                        sourceViewer.doOperation(ITextOperationTarget.UNDO);
                    }
                    break;
                }
            }
        });

        // On dispose, the pending caret update is cancelled so it cannot run on disposed widgets,
        // and the preview listener is detached from the document.
        this.addDisposeListener(e -> {
            if (pendingUpdate != null && display != null && !display.isDisposed()) {
                display.timerExec(-1, pendingUpdate);
                pendingUpdate = null;
            }
            if (previewDocumentListener != null && sourceViewer != null && sourceViewer.getDocument() != null) {
                sourceViewer.getDocument().removeDocumentListener(previewDocumentListener);
                previewDocumentListener = null;
            }
        });
    }

    /**
     * Any Throwable while creating the browser, for example when no browser engine is available,
     * switches the widget to a centered "preview unavailable" message instead of a preview.
     */
    private void createPreviewControl() {
        try {
            previewBrowser = new Browser(stack, SWT.NONE);
            previewBrowser.setJavascriptEnabled(false);
        } catch (Throwable e) {
            previewAvailable = false;
            ExceptionHandler.process(e);
            previewUnavailableComposite = new Composite(stack, SWT.NONE);
            previewUnavailableComposite.setBackground(stack.getBackground());
            GridLayout layout = new GridLayout(1, false);
            layout.marginWidth = 16;
            layout.marginHeight = 16;
            previewUnavailableComposite.setLayout(layout);

            Label label = new Label(previewUnavailableComposite, SWT.WRAP | SWT.CENTER);
            label.setBackground(previewUnavailableComposite.getBackground());
            label.setText(Messages.getString("MarkdownEditorComposite.PreviewUnavailable")); //$NON-NLS-1$
            GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.CENTER).applyTo(label);
        }
    }

    /**
     * Re-renders before showing, so the preview matches the current text. Without a browser it
     * shows the notice instead, and either way previewMode becomes true so formatting is disabled.
     */
    private void switchToPreview() {
        if (previewAvailable) {
            updatePreview();
            stackLayout.topControl = previewBrowser;
            previewMode = true;
        } else {
            stackLayout.topControl = previewUnavailableComposite;
            previewMode = true;
        }
        updateToolbarActionEnabledState();
        // A StackLayout only shows the new topControl after the stack is laid out again.
        stack.layout();
    }

    private void switchToEditor() {
        stackLayout.topControl = sourceViewer.getControl();
        previewMode = false;
        updateToolbarActionEnabledState();
        stack.layout();
    }

    /**
     * Enables every format item in edit mode and disables them all in preview mode; this does
     * nothing in read-only mode, where the map is empty.
     */
    private void updateToolbarActionEnabledState() {
        boolean actionEnabled = !previewMode;
        formatToolItems.values().forEach(item -> item.setEnabled(actionEnabled));
    }

    /**
     * Runs on every document change, even while the editor is on top, so the browser is kept
     * current. Markdown is parsed and rendered to HTML, then placed in the template with the
     * theme's CSS.
     */
    private void updatePreview() {
        if (!previewAvailable || previewBrowser == null || previewBrowser.isDisposed())return;
        String markdown = getText();
        String html = renderer.render(parser.parse(markdown));
        String css = isDarkTheme() ? DARK_CSS : DEFAULT_CSS;
        String fullHtml = String.format(FULL_HTML_TEMPLATE, css, html);
        previewBrowser.setText(fullHtml);
    }

    /**
     * Any failure from the theme service is logged and treated as the light theme.
     */
    private boolean isDarkTheme() {
        boolean isDarkTheme = false;
        try {
            isDarkTheme = ITalendThemeService.get().isDarkModeTheme();
        } catch (Throwable e) {
            ExceptionHandler.process(e);
        }
        return isDarkTheme;
    }

    /**
     * Re-renders in documentChanged, which fires after the edit is applied, so getText sees the
     * new content; the about-to-change callback does nothing.
     */
    private void hookPreviewUpdate() {
        previewDocumentListener = new IDocumentListener() {
            @Override
            public void documentChanged(DocumentEvent event) {
                updatePreview();
            }

            @Override
            public void documentAboutToBeChanged(DocumentEvent event) {
            }
        };
        sourceViewer.getDocument().addDocumentListener(previewDocumentListener);
    }

    /**
     * A push-style action that applies its command each time it runs.
     */
    private Action action(IImage image, final MarkdownFormatCommand command) {
        Action action = new Action("", IAction.AS_PUSH_BUTTON) { //$NON-NLS-1$

            @Override
            public void run() {
                command.apply(MarkdownEditorComposite.this);
            }
        };

        action.setImageDescriptor(ImageProvider.getImageDesc(image));
        return action;
    }

    /**
     * Applies the command when checked and removes it when unchecked; the checked state is set
     * from the tool item just before run.
     */
    private Action toggleAction(IImage image, final MarkdownFormatCommand command) {
        Action action = new Action("", IAction.AS_CHECK_BOX) { //$NON-NLS-1$
            @Override
            public void run() {
                if (this.isChecked()) {
                    command.apply(MarkdownEditorComposite.this);
                } else {
                    command.remove(MarkdownEditorComposite.this);
                }
            }
        };
        action.setImageDescriptor(ImageProvider.getImageDesc(image));
        return action;
    }

    /**
     * For example, selecting "abc" with prefix and suffix "**" gives "**abc**". With an empty
     * selection, the whole caret line is wrapped, excluding its line delimiter.
     */
    @Override
    public void wrap(String prefix, String suffix) {
        ITextSelection sel = (ITextSelection) sourceViewer.getSelectionProvider().getSelection();
        IDocument doc = sourceViewer.getDocument();
        try {
            int offset = sel.getOffset();
            int length = sel.getLength();

            // 无选中文本时操作整行
            if (length == 0) {
                int line = doc.getLineOfOffset(offset);
                IRegion lineInfo = doc.getLineInformation(line);
                offset = lineInfo.getOffset();
                length = lineInfo.getLength();
            }

            // 获取文本
            String text = doc.get(offset, length);
            doc.replace(offset, length, prefix + text + suffix);
        } catch (BadLocationException e) {
            ExceptionHandler.process(e);
        }
    }

    /**
     * Strips the prefix and suffix only when both are present and do not overlap. For example,
     * "**abc**" becomes "abc", but "**" with "**" on both sides is left as is because 2 < 4.
     * Otherwise the same text is written back unchanged.
     */
    @Override
    public void unwrap(String prefix, String suffix) {
        ITextSelection sel = (ITextSelection) sourceViewer.getSelectionProvider().getSelection();
        IDocument doc = sourceViewer.getDocument();
        try {
            int offset = sel.getOffset();
            int length = sel.getLength();

            if (length == 0) {
                int line = doc.getLineOfOffset(offset);
                IRegion lineInfo = doc.getLineInformation(line);
                offset = lineInfo.getOffset();
                length = lineInfo.getLength();
            }

            String text = doc.get(offset, length);
            if (text.length() >= prefix.length() + suffix.length() && text.startsWith(prefix)
                    && text.endsWith(suffix)) {
                text = text.substring(prefix.length(), text.length() - suffix.length());
            }
            doc.replace(offset, length, text);
        } catch (BadLocationException e) {
            ExceptionHandler.process(e);
        }
    }

    /**
     * Inserts at the start of the line containing the selection offset, so only the first line of
     * a multi-line selection gets the prefix.
     */
    @Override
    public void insertPrefix(String prefix) {
        ITextSelection sel = (ITextSelection) sourceViewer.getSelectionProvider().getSelection();
        IDocument doc = sourceViewer.getDocument();
        try {
            int line = doc.getLineOfOffset(sel.getOffset());
            int offset = doc.getLineOffset(line);
            doc.replace(offset, 0, prefix);
        } catch (BadLocationException e) {
            ExceptionHandler.process(e);
        }
    }

    /**
     * The line text read here includes its delimiter; the prefix is removed only when the line
     * starts with it.
     */
    @Override
    public void removePrefix(String prefix) {
        ITextSelection sel = (ITextSelection) sourceViewer.getSelectionProvider().getSelection();
        IDocument doc = sourceViewer.getDocument();
        try {
            int line = doc.getLineOfOffset(sel.getOffset());
            int offset = doc.getLineOffset(line);
            int lineLength = doc.getLineLength(line);
            String lineText = doc.get(offset, lineLength);
            if (lineText.startsWith(prefix)) {
                doc.replace(offset, prefix.length(), ""); //$NON-NLS-1$
            }
        } catch (BadLocationException e) {
            ExceptionHandler.process(e);
        }
    }

    /**
     * Removes the first regex match only when it begins at column 0. Because find returns the
     * earliest match, a line whose match starts later is left untouched.
     */
    @Override
    public void removePrefixByPattern(String pattern) {
        ITextSelection sel = (ITextSelection) sourceViewer.getSelectionProvider().getSelection();
        IDocument doc = sourceViewer.getDocument();
        try {
            int line = doc.getLineOfOffset(sel.getOffset());
            int offset = doc.getLineOffset(line);
            int lineLength = doc.getLineLength(line);
            String lineText = doc.get(offset, lineLength);
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(lineText);
            if (m.find() && m.start() == 0) {
                doc.replace(offset, m.end(), ""); //$NON-NLS-1$
            }
        } catch (BadLocationException e) {
            ExceptionHandler.process(e);
        }
    }

    /**
     * The same selection-or-whole-line range as wrap, with the text stripped by
     * MarkdownFormatCommand.removeAllFormats.
     */
    @Override
    public void clearFormat() {
        ITextSelection sel = (ITextSelection) sourceViewer.getSelectionProvider().getSelection();
        IDocument doc = sourceViewer.getDocument();
        try {
            int offset = sel.getOffset();
            int length = sel.getLength();

            // 无选中文本时操作整行
            if (length == 0) {
                int line = doc.getLineOfOffset(offset);
                IRegion lineInfo = doc.getLineInformation(line);
                offset = lineInfo.getOffset();
                length = lineInfo.getLength();
            }

            String text = doc.get(offset, length);
            text = MarkdownFormatCommand.removeAllFormats(text);
            doc.replace(offset, length, text);
        } catch (BadLocationException e) {
            ExceptionHandler.process(e);
        }

    }

    /**
     * Returns the empty string if the selection range is outside the document.
     */
    @Override
    public String getSelectedText() {
        ITextSelection sel = (ITextSelection) sourceViewer.getSelectionProvider().getSelection();
        IDocument doc = sourceViewer.getDocument();
        try {
            int offset = sel.getOffset();
            int length = sel.getLength();
            return doc.get(offset, length);
        } catch (BadLocationException e) {
            ExceptionHandler.process(e);
        }
        return "";//$NON-NLS-1$
    }

    /**
     * Returns the empty string on the first line, or if the offset is invalid; the text excludes
     * the line delimiter.
     */
    @Override
    public String getPreviousLineText() {
        ITextSelection sel = (ITextSelection) sourceViewer.getSelectionProvider().getSelection();
        IDocument doc = sourceViewer.getDocument();

        try {
            int offset = sel.getOffset();
            int currentLine = doc.getLineOfOffset(offset);
            if (currentLine == 0)return "";//$NON-NLS-1$
            int previousLine = currentLine - 1;
            IRegion prevLineInfo = doc.getLineInformation(previousLine);
            return doc.get(prevLineInfo.getOffset(), prevLineInfo.getLength());
        } catch (BadLocationException e) {
            ExceptionHandler.process(e);
        }
        return "";//$NON-NLS-1$
    }

    /**
     * Line numbers are zero-based; returns the empty string for a line that does not exist.
     */
    public String getLineText(int line) {
        IDocument doc = sourceViewer.getDocument();
        try {
            IRegion lineInfo = doc.getLineInformation(line);
            return doc.get(lineInfo.getOffset(), lineInfo.getLength());
        } catch (BadLocationException e) {
            ExceptionHandler.process(e);
        }
        return "";//$NON-NLS-1$
    }

    public String getGenerateContent() {
        return generateContent;
    }

    public void setGenerateContent(String generateContent) {
        this.generateContent = generateContent;
    }

    public String getText() {
        return sourceViewer.getDocument().get();
    }

    public void setText(String text) {
        setText(text, false);
    }

    /**
     * When an undo manager is present, it is disconnected around the set, so loading text is not
     * recorded as an undoable edit. The document listeners still fire, so the preview re-renders.
     */
    public void setText(String text, boolean init) {
        if (sourceViewer.getUndoManager() != null) {
            sourceViewer.getUndoManager().disconnect();
        }
        sourceViewer.getDocument().set(text);
        if (sourceViewer.getUndoManager() != null) {
            sourceViewer.getUndoManager().connect(sourceViewer);
        }
    }

    /**
     * x is the selection offset and y its length.
     */
    public Point getSelectionRange() {
        return sourceViewer.getSelectedRange();
    }

    public void setSelectionRange(int offset, int rangeLength) {
        sourceViewer.setSelectedRange(offset, rangeLength);
    }

    /**
     * Clears every item, then asks each command whether the caret line is in its format at the
     * caret's column. For example, caret offset 15 on a line starting at 10 gives index 5.
     */
    private void updateFormatButtonStates(int offset) {
        IDocument doc = sourceViewer.getDocument();
        if (doc == null)return;
        try {
            int line = doc.getLineOfOffset(offset);
            IRegion lineInfo = doc.getLineInformation(line);
            String textToCheck = doc.get(lineInfo.getOffset(), lineInfo.getLength());

            formatToolItems.values().forEach(item -> item.setSelection(false));
            MarkdownFormatCommand[] values = MarkdownFormatCommand.values();
            int indexInLine = offset - lineInfo.getOffset();
            for (MarkdownFormatCommand formatCommand : values) {
                updateActionState(formatCommand,MarkdownFormatCommand.isTextInFormat(formatCommand, textToCheck, indexInLine));
            }
        } catch (BadLocationException e) {
            ExceptionHandler.process(e);
        }
    }

    /**
     * Commands without a tool item are skipped.
     */
    private void updateActionState(MarkdownFormatCommand command, boolean checked) {
        ToolItem toolItem = formatToolItems.get(command);
        if (toolItem != null) {
            toolItem.setSelection(checked);
        }
    }

    /**
     * Listens to the same document the preview uses; it stays attached across setText calls.
     */
    public void addTextChangeListener(IDocumentListener listener) {
        sourceViewer.getDocument().addDocumentListener(listener);
    }
    /**
     * Only the text widget is affected; toolbar items keep their own enabled state.
     */
    public void setEditable(boolean editable) {
        sourceViewer.getTextWidget().setEditable(editable);
    }

    public boolean isEditable() {
        return sourceViewer.getTextWidget().getEditable();
    }

    /**
     * Measures both switcher labels with a temporary label on the parent, which is always disposed
     * in finally, and returns the widest, with 85 px as the floor. On failure it returns the
     * largest width measured so far.
     */
    private int getLabelWidth() {
        Composite parent = this.getParent();
        Label testFontLabel = null;
        int maxWidth = 85;
        try{
            String[] labels = {
                    Messages.getString("MarkdownEditorComposite.Segment.preview"), //$NON-NLS-1$
                    Messages.getString("MarkdownEditorComposite.Segment.edit") //$NON-NLS-1$
            };
            testFontLabel = new Label(parent, SWT.NONE);
            for (String label : labels) {
                testFontLabel.setText(label);
                Point testFontSize = testFontLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT);
                if (maxWidth < testFontSize.x) {
                    maxWidth = testFontSize.x;
                }
            }
            return maxWidth;
        }catch(Exception e){
            ExceptionHandler.process(e);
        }finally{
            if (testFontLabel != null) {
                testFontLabel.dispose();
            }
        }
       return maxWidth;
    }
}
