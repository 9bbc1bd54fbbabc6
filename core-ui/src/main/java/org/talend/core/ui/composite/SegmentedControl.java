package org.talend.core.ui.composite;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A row of equal segments of which one is selected, like a switch with several positions. The first segment is
 * selected at the start; a click selects a segment and tells the listener its index.
 */
public class SegmentedControl extends Composite {

    private final List<Button> segments = new ArrayList<>();

    private IntConsumer selectionListener;

    private int selectedIndex;

    public SegmentedControl(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
    }

    public SegmentedControl texts(String... texts) {
        for (String text : texts) {
            Button segment = new Button(this, SWT.TOGGLE);
            segment.setText(text);
            int index = segments.size();
            segment.addListener(SWT.Selection, e -> {
                setSelectedIndex(index);
                if (selectionListener != null) {
                    selectionListener.accept(index);
                }
            });
            segments.add(segment);
        }
        setSelectedIndex(selectedIndex);
        return this;
    }

    public SegmentedControl onSelect(IntConsumer listener) {
        this.selectionListener = listener;
        return this;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        for (int i = 0; i < segments.size(); i++) {
            segments.get(i).setSelection(i == index);
        }
    }
}
