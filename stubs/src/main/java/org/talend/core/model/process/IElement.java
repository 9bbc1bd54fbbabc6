// Stand-in for the host's element of a job (a node, a connection, the job): what holds element parameters.
package org.talend.core.model.process;

public interface IElement {
}
