// Stand-in for the host's image key: the enums of icons implement it.
package org.talend.commons.ui.runtime.image;

public interface IImage {
}
