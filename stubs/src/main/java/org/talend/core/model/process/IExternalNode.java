// Stand-in for the host's component with its own editor, as a component plug-in provides it.
package org.talend.core.model.process;

public interface IExternalNode {
}
