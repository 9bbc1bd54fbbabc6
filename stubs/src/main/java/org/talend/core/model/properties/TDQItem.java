// Stand-in for the host's repository item kind TDQItem (an EMF type of the repository model).
package org.talend.core.model.properties;

public interface TDQItem extends Item {
}
