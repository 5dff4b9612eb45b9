/*
 * Stand-in for the NetBotz client library's event channel: publishes events to the subscribers'
 * handleEventChannel methods, found by reflection.
 */
package com.netbotz.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class EventChannel {
	private static final Logger LOGGER = Logger.getLogger(EventChannel.class.getName());

	private static final String HANDLER_NAME = "handleEventChannel"; //$NON-NLS-1$

	private static final EventChannel INSTANCE = new EventChannel();

	private final CopyOnWriteArrayList<EventChannelListener> listeners = new CopyOnWriteArrayList<EventChannelListener>();

	private EventChannel() {
	}

	public static EventChannel getInstance() {
		return INSTANCE;
	}

	public void subscribe(EventChannelListener listener) {
		if (listener != null) {
			listeners.addIfAbsent(listener);
		}
	}

	public void unsubscribe(EventChannelListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Hands the event, on the calling thread, to each subscriber's
	 * <code>handleEventChannel</code> method taking the event's class or its nearest superclass.
	 * Subscribers without such a method are skipped; a handler's exception is logged.
	 */
	public void publish(EventChannelEvent event) {
		for (EventChannelListener listener : listeners) {
			Method handler = findHandler(listener.getClass(), event.getClass());
			if (handler == null) {
				continue;
			}
			try {
				handler.setAccessible(true);
				handler.invoke(listener, event);
			} catch (InvocationTargetException e) {
				LOGGER.log(Level.WARNING, "Event handler " + handler + " failed", e.getCause()); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Could not call event handler " + handler, e); //$NON-NLS-1$
			}
		}
	}

	private static Method findHandler(Class<?> listenerClass, Class<?> eventClass) {
		for (Class<?> ev = eventClass; ev != null; ev = ev.getSuperclass()) {
			for (Class<?> cls = listenerClass; cls != null; cls = cls.getSuperclass()) {
				for (Method method : cls.getDeclaredMethods()) {
					if (method.getName().equals(HANDLER_NAME) && method.getParameterCount() == 1
							&& method.getParameterTypes()[0] == ev) {
						return method;
					}
				}
			}
		}
		return null;
	}
}
