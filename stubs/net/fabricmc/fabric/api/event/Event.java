// Stand-in for Fabric API's event: it keeps its listeners, and the host fires them.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /**
     * Host side: the listeners in the order they were registered, to fire them or to clear them
     * when the game starts again.
     */
    public List<T> listeners() {
        // The live list, so clearing it unregisters. Fabric's events offer only invoker().
        return listeners;
    }
}
