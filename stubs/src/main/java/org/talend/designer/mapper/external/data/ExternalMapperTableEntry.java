// Stand-in for an entry of a tMap table (a column or a variable): its name, expression and type.
package org.talend.designer.mapper.external.data;

public class ExternalMapperTableEntry {

    private String name;

    private String expression;

    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
