// Stand-in for the host's repository item kind LinkRulesItem (an EMF type of the repository model).
package org.talend.core.model.properties;

public interface LinkRulesItem extends Item {
}
