/*
 * Dispatches named notifications to objects by calling a method on each through reflection.
 * addObserver records, per notification name, a weak reference to the observer and the name of a
 * public method taking one Object argument. sendNotification looks that method up and invokes it
 * with the payload. The removeObserver overloads detach an observer from one name or from every
 * name, and drop a name once it has no observers left. Only weak references are held, so
 * registering does not keep an observer alive, and collected observers are skipped when sending.
 */
package com.obvovik.notification;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NotificationCenter {

	/**
	 * Maps each notification name to its observer table, which maps a weak observer reference to
	 * the method name to call. WeakReference uses identity equality, so finding an observer means
	 * scanning the keys rather than calling get.
	 */
	private Map<String, Map<WeakReference<Object>, String>> observerList = new HashMap<String, Map<WeakReference<Object>, String>>();

	public void sendNotification(String notificationName, Object data) {
		Map<WeakReference<Object>, String> observersMap = observerList
				.get(notificationName);
		if (observersMap == null)
			return;
		Set<WeakReference<Object>> setObserver = observersMap.keySet();

		// Delivery order follows HashMap iteration and so is unspecified; entries whose referent
		// has been collected stay in the table but are skipped.
		for (WeakReference<Object> weakObserver : setObserver) {
			if (weakObserver != null) {
				Object observer = weakObserver.get();
				if (observer != null) {
					String methodName = observersMap.get(weakObserver);
					Class<?> classObj = observer.getClass();
					Method method = null;
					try {
						// getMethod finds only public methods, inherited ones included, whose
						// single parameter is declared Object; if none matches, the
						// NoSuchMethodException is printed and delivery goes on to the next
						// observer. Exceptions thrown inside the method arrive wrapped in
						// InvocationTargetException.
						method = classObj.getMethod(methodName, Object.class);
						method.invoke(observer, data);
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void removeObserver(Object observer, String notificationName) {
		Map<WeakReference<Object>, String> currentObserversMap = observerList
				.get(notificationName);
		if (currentObserversMap == null)
			return;
		for (WeakReference<Object> weakObserver : currentObserversMap.keySet()) {
			if (weakObserver != null && weakObserver.get() == observer) {
				currentObserversMap.remove(weakObserver);
				// Stopping after the first identity match matters, since advancing this for-each
				// loop after a remove could throw ConcurrentModificationException.
				break;
			}
		}
		// Dropping the emptied table lets sendNotification return early for this name.
		if (currentObserversMap.size() == 0) {
			observerList.remove(notificationName);
		}
	}

	public void removeObserver(Object observer) {
		// A copy of the names, so that emptied names can be dropped while the loop goes on.
		Set<String> keys = new HashSet<String>(observerList.keySet());
		for (String notificationName : keys) {
			Map<WeakReference<Object>, String> observersMap = observerList
					.get(notificationName);
			if (observersMap == null)
				continue;
			for (WeakReference<Object> weakObserver : observersMap.keySet()) {
				if (weakObserver != null && weakObserver.get() == observer) {
					observersMap.remove(weakObserver);
					break;
				}
			}

			if (observersMap.size() == 0) {
				observerList.remove(notificationName);
			}
		}
	}

	/**
	 * Registering the same object again under a name replaces its method name instead of adding a
	 * second entry, because the scan matches by identity.
	 */
	public void addObserver(Object observer, String notificationName,
			String methodName) {
		Map<WeakReference<Object>, String> currentObserversMap = observerList
				.get(notificationName);
		if (currentObserversMap != null) {
			boolean hasObserver = false;
			for (WeakReference<Object> weakObserver : currentObserversMap.keySet()) {
				if (weakObserver != null && weakObserver.get() == observer) {
					// replacing the value of an existing key keeps the iteration valid
					currentObserversMap.put(weakObserver, methodName);
					hasObserver = true;
				}
			}
			if (!hasObserver) {
				currentObserversMap.put(new WeakReference<Object>(observer), methodName);
			}
		} else {
			Map<WeakReference<Object>, String> newObserversMap = new HashMap<WeakReference<Object>, String>();
			newObserversMap.put(new WeakReference<Object>(observer), methodName);
			observerList.put(notificationName, newObserversMap);
		}
	}

}
