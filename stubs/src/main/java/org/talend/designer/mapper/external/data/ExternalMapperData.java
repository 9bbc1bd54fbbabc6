// Stand-in for the tMap's data (the mapper component's): its input, output and variable tables.
package org.talend.designer.mapper.external.data;

import java.util.ArrayList;
import java.util.List;

import org.talend.core.model.process.IExternalData;

public class ExternalMapperData implements IExternalData {

    private final List<ExternalMapperTable> inputTables = new ArrayList<>();

    private final List<ExternalMapperTable> outputTables = new ArrayList<>();

    private final List<ExternalMapperTable> varsTables = new ArrayList<>();

    public List<ExternalMapperTable> getInputTables() {
        return inputTables;
    }

    public List<ExternalMapperTable> getOutputTables() {
        return outputTables;
    }

    public List<ExternalMapperTable> getVarsTables() {
        return varsTables;
    }
}
