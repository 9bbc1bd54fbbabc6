// Stand-in for the host's data of a component with its own editor (a tMap's tables).
package org.talend.core.model.process;

public interface IExternalData {
}
