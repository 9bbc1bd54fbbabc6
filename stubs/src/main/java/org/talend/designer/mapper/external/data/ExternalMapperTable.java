// Stand-in for a tMap table (input, output or variables): its name, entries, filters, join and lookup settings and
// how it is shown.
package org.talend.designer.mapper.external.data;

import java.util.ArrayList;
import java.util.List;

public class ExternalMapperTable {

    private final List<ExternalMapperTableEntry> metadataTableEntries = new ArrayList<>();

    private String name;

    private String expressionFilter;

    private String columnNameFilter;

    private String isJoinTableOf;

    private String lookupMode;

    private String matchingMode;

    private String sizeState;

    private boolean activateExpressionFilter;

    private boolean activateColumnNameFilter;

    private boolean activateCondensedTool;

    private boolean errorRejectTable;

    private boolean innerJoin;

    private boolean minimized;

    private boolean persistent;

    private boolean reject;

    private boolean rejectInnerJoin;

    private boolean selfFilter;

    public List<ExternalMapperTableEntry> getMetadataTableEntries() {
        return metadataTableEntries;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExpressionFilter() {
        return expressionFilter;
    }

    public void setExpressionFilter(String expressionFilter) {
        this.expressionFilter = expressionFilter;
    }

    public String getColumnNameFilter() {
        return columnNameFilter;
    }

    public void setColumnNameFilter(String columnNameFilter) {
        this.columnNameFilter = columnNameFilter;
    }

    public String getIsJoinTableOf() {
        return isJoinTableOf;
    }

    public void setIsJoinTableOf(String isJoinTableOf) {
        this.isJoinTableOf = isJoinTableOf;
    }

    public String getLookupMode() {
        return lookupMode;
    }

    public void setLookupMode(String lookupMode) {
        this.lookupMode = lookupMode;
    }

    public String getMatchingMode() {
        return matchingMode;
    }

    public void setMatchingMode(String matchingMode) {
        this.matchingMode = matchingMode;
    }

    public String getSizeState() {
        return sizeState;
    }

    public void setSizeState(String sizeState) {
        this.sizeState = sizeState;
    }

    public boolean isActivateExpressionFilter() {
        return activateExpressionFilter;
    }

    public void setActivateExpressionFilter(boolean activateExpressionFilter) {
        this.activateExpressionFilter = activateExpressionFilter;
    }

    public boolean isActivateColumnNameFilter() {
        return activateColumnNameFilter;
    }

    public void setActivateColumnNameFilter(boolean activateColumnNameFilter) {
        this.activateColumnNameFilter = activateColumnNameFilter;
    }

    public boolean isActivateCondensedTool() {
        return activateCondensedTool;
    }

    public void setActivateCondensedTool(boolean activateCondensedTool) {
        this.activateCondensedTool = activateCondensedTool;
    }

    public boolean isErrorRejectTable() {
        return errorRejectTable;
    }

    public void setErrorRejectTable(boolean errorRejectTable) {
        this.errorRejectTable = errorRejectTable;
    }

    public boolean isInnerJoin() {
        return innerJoin;
    }

    public void setInnerJoin(boolean innerJoin) {
        this.innerJoin = innerJoin;
    }

    public boolean isMinimized() {
        return minimized;
    }

    public void setMinimized(boolean minimized) {
        this.minimized = minimized;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public boolean isReject() {
        return reject;
    }

    public void setReject(boolean reject) {
        this.reject = reject;
    }

    public boolean isRejectInnerJoin() {
        return rejectInnerJoin;
    }

    public void setRejectInnerJoin(boolean rejectInnerJoin) {
        this.rejectInnerJoin = rejectInnerJoin;
    }

    public boolean isSelfFilter() {
        return selfFilter;
    }

    public void setSelfFilter(boolean selfFilter) {
        this.selfFilter = selfFilter;
    }
}
