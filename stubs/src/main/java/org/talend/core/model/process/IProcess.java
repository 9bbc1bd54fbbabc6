// Stand-in for the host's job (process): the kind of components it runs (e.g. SPARK, STRUCTUREDSTREAMING).
package org.talend.core.model.process;

public interface IProcess {

    String getComponentsType();
}
