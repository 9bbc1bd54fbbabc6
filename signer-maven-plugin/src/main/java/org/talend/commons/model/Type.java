package org.talend.commons.model;

/**
 * 
 * Type of a license.
 * 
 */
public enum Type {
    /**
     * Internal type.
     */
    INTERNAL(0),
    /**
     * Evaluation type.
     */
    EVALUATION(1),
    /**
     * Temporary Type.
     */
    TEMPORARY(2),
    /**
     * Definitive Type.
     */
    DEFINITIVE(3),
    /**
     * Not for resale Type.
     */
    NOTFORRESALE(4);

    Integer value;

    private Type(int value) {
        this.value = value;
    }

    public static Type getType(int type) {
        for (Type lt : Type.values()) {
            if (lt.value == type) {
                return lt;
            }
        }
        return null;
    }
}
