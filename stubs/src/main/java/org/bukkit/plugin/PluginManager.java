// Stand-in for the Paper server (stubs/): registers listeners and calls their @EventHandler methods for each event, in
// EventPriority order (registration order within a priority), skipping ignoreCancelled handlers once
// the event is cancelled.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Handler(Listener listener, Method method, EventHandler settings) {}

    private final List<Handler> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method m : listener.getClass().getMethods()) {
            EventHandler settings = m.getAnnotation(EventHandler.class);
            if (settings != null && m.getParameterCount() == 1) handlers.add(new Handler(listener, m, settings));
        }
        handlers.sort(Comparator.comparing(h -> h.settings().priority()));
    }

    /** A handler that throws is reported and the others still run, as on the server. */
    public void callEvent(Event event) {
        for (Handler h : List.copyOf(handlers)) {
            if (!h.method().getParameterTypes()[0].isInstance(event)) continue;
            if (h.settings().ignoreCancelled() && event.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                (e.getCause() != null ? e.getCause() : e).printStackTrace();
            }
        }
    }
}
