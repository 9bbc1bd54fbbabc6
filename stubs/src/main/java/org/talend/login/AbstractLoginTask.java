// Stand-in for the host's login task: a task registered at the point org.talend.core.repository.login.task that
// the studio runs, in the order of getOrder(), when a user logs on to a project (command-line logons run only the
// command-line tasks).
package org.talend.login;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AbstractLoginTask {

    public abstract Date getOrder();

    public boolean isCommandlineTask() {
        return false;
    }

    /** Runs at every logon, not only at the first one of a session. */
    public boolean isRequiredAlways() {
        return false;
    }

    public abstract void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException;
}
