// Stand-in for the host's workbench, its window and its page: answers the calls that the plug-in makes on
// IWorkbench, IWorkbenchWindow and IWorkbenchPage; any other call fails. A restart cannot run outside a workbench.
package org.talend.standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

public final class Workbench implements InvocationHandler {

    private static final Logger LOG = Logger.getLogger(Workbench.class);

    private static final IWorkbench WORKBENCH = proxy(IWorkbench.class);

    private static final IWorkbenchWindow WINDOW = proxy(IWorkbenchWindow.class);

    private static final IWorkbenchPage PAGE = proxy(IWorkbenchPage.class);

    private static Shell shell;

    private Workbench() {
    }

    public static IWorkbench get() {
        return WORKBENCH;
    }

    private static <T> T proxy(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(Workbench.class.getClassLoader(), new Class<?>[] { type }, new Workbench()));
    }

    /** The main window's shell, which the studio's dialogs open over. */
    private static Shell shell() {
        if (shell == null || shell.isDisposed()) {
            shell = new Shell(Display.getDefault());
            shell.setText("Studio (stand-in)"); //$NON-NLS-1$
        }
        return shell;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
        case "getActiveWorkbenchWindow": //$NON-NLS-1$
        case "getWorkbenchWindow": //$NON-NLS-1$
            return WINDOW;
        case "getActivePage": //$NON-NLS-1$
            return PAGE;
        case "getWorkbench": //$NON-NLS-1$
            return WORKBENCH;
        case "getShell": //$NON-NLS-1$
            return shell();
        case "getDisplay": //$NON-NLS-1$
            return Display.getDefault();
        case "getPreferenceManager": //$NON-NLS-1$
            return Studio.preferenceManager();
        case "showView": //$NON-NLS-1$
            try {
                return Views.showView((String) args[0]);
            } catch (CoreException e) {
                throw new IllegalStateException(e);
            }
        case "restart": //$NON-NLS-1$
            LOG.info("The studio would restart now; the stand-in cannot restart: start it again."); //$NON-NLS-1$
            return true;
        case "hashCode": //$NON-NLS-1$
            return System.identityHashCode(proxy);
        case "equals": //$NON-NLS-1$
            return proxy == args[0];
        case "toString": //$NON-NLS-1$
            return "stand-in " + proxy.getClass().getInterfaces()[0].getSimpleName(); //$NON-NLS-1$
        default:
            throw new UnsupportedOperationException("not in the stand-in studio: " + method); //$NON-NLS-1$
        }
    }
}
