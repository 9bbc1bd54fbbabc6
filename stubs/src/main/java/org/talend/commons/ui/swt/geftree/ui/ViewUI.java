// Stand-in for the host's view with a form: the form that holds its body.
package org.talend.commons.ui.swt.geftree.ui;

import org.eclipse.ui.forms.widgets.Form;

public interface ViewUI {

    Form getForm();
}
