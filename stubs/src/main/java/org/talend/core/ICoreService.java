// Stand-in for the host's core service: hands out the core preference store.
package org.talend.core;

import org.eclipse.jface.preference.IPreferenceStore;

public interface ICoreService extends IService {

    IPreferenceStore getPreferenceStore();
}
