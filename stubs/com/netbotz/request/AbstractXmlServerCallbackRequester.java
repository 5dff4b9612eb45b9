/* Stand-in for the NetBotz client library (com.netbotz): an XML requester that hands each object of its answer to a callback handler. */
package com.netbotz.request;

import com.obmenix.isxc.util.Host;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class AbstractXmlServerCallbackRequester extends AbstractXmlServerRequester {
	private final Object callbackHandler;
	private volatile boolean cancelled;

	protected AbstractXmlServerCallbackRequester(Host host, String path, Object callbackHandler) {
		super(host, path);
		this.callbackHandler = callbackHandler;
	}

	/** Reads objects up to the closing null, handing each, the null too, to doCallback. */
	@Override
	protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
		Object obj;
		do {
			obj = input.readObject();
			if (!cancelled) {
				doCallback(obj);
			}
		} while (obj != null && !cancelled);
	}

	@Override
	public void cancel() {
		cancelled = true;
		super.cancel();
	}

	/** Calls the handler's handleXmlRequestCallback(requester, object), whatever its access. */
	protected void doCallback(Object obj) {
		for (Class<?> c = callbackHandler.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals("handleXmlRequestCallback") && m.getParameterCount() == 2
						&& m.getParameterTypes()[0].isInstance(this)) {
					try {
						m.setAccessible(true);
						m.invoke(callbackHandler, this, obj);
					} catch (IllegalAccessException | InvocationTargetException e) {
						throw new IllegalStateException(e);
					}
					return;
				}
			}
		}
	}
}
