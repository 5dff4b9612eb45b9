/*
 * Stand-in for the ISX Central client's workbench: holds the services the client registers and
 * makes a service the first time it is asked for, through the factory a plug-in's services extension
 * names. Its progress service runs the work on the calling thread.
 */
package standin.client;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.progress.IProgressService;
import org.eclipse.ui.services.AbstractServiceFactory;

@SuppressWarnings("rawtypes")
public class ClientWorkbench implements IWorkbench, IProgressService {
	private final Map<Class, Object> services = new ConcurrentHashMap<Class, Object>();
	private final Map<Class, AbstractServiceFactory> factories = new ConcurrentHashMap<Class, AbstractServiceFactory>();
	private final IWorkbenchWindow window = new IWorkbenchWindow() {
	};

	public void registerService(Class api, Object service) {
		services.put(api, service);
	}

	public void registerServiceFactory(Class api, AbstractServiceFactory factory) {
		factories.put(api, factory);
	}

	@Override
	public synchronized Object getService(Class api) {
		Object service = services.get(api);
		if (service == null && factories.containsKey(api)) {
			service = factories.get(api).create(api, this, this);
			services.put(api, service);
		}
		return service;
	}

	@Override
	public IProgressService getProgressService() {
		return this;
	}

	@Override
	public IWorkbenchWindow getActiveWorkbenchWindow() {
		return window;
	}

	@Override
	public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable)
			throws InvocationTargetException, InterruptedException {
		runnable.run(new NullProgressMonitor());
	}
}
