// Stand-in for the Paper server API (not served here): marks a listener method that handles its parameter's event.
package org.bukkit.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventHandler {

    EventPriority priority() default EventPriority.NORMAL;

    /** Skips this handler once an earlier one has cancelled the event. */
    boolean ignoreCancelled() default false;
}
