/*
 * Stand-in for the Bukkit API, not the real one: hands the server's events to the plug-ins' listeners.
 */
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final List<Listener> listeners = new ArrayList<Listener>();
	private final List<Method> methods = new ArrayList<Method>();

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
				listeners.add(listener);
				methods.add(method);
			}
		}
	}

	// Calls each registered method whose parameter takes this event.
	public void callEvent(Object event) throws ReflectiveOperationException {
		// A handler's exception escapes here; Bukkit logs it instead.
		for (int i = 0; i < methods.size(); i++) {
			if (methods.get(i).getParameterTypes()[0].isInstance(event)) {
				methods.get(i).invoke(listeners.get(i), event);
			}
		}
	}
}
