// Stand-in for the host's subjob of a job: its name (the designer hands it in).
package org.talend.core.model.process;

public interface ISubjobContainer {

    String getElementName();
}
