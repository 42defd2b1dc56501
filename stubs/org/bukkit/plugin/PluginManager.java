// Stand-in for the Paper server API (not served here): finds the listeners' handlers and runs them for each event.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Collects handlers from public methods only and ignores the plugin argument; unlike Paper, which
 * logs a handler's exception and goes on, here the exception stops the event and reaches the
 * caller.
 */
public class PluginManager {

    private record Handler(Listener listener, Method method, EventHandler settings) {
    }

    private final List<Handler> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler settings = method.getAnnotation(EventHandler.class);
            if (settings != null && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(listener, method, settings));
            }
        }
    }

    /** Runs the event's handlers by priority, LOWEST first and MONITOR last. */
    public void callEvent(Event event) {
        List<Handler> matching = handlers.stream()
                .filter(handler -> handler.method().getParameterTypes()[0].isInstance(event))
                .sorted(Comparator.comparing(handler -> handler.settings().priority()))
                .toList();
        for (Handler handler : matching) {
            if (handler.settings().ignoreCancelled() && event instanceof Cancellable cancellable
                    && cancellable.isCancelled()) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException cause ? cause : new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
