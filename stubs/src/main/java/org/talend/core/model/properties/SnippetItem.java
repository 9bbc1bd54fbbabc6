// Stand-in for the host's repository item kind SnippetItem (an EMF type of the repository model).
package org.talend.core.model.properties;

public interface SnippetItem extends Item {
}
