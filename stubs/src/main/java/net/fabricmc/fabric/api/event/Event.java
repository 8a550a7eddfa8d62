// Stand-in for Fabric API's Event (host); not Fabric's code, written from the quantumshards mod's calls.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

// Listeners are called in registration order through the invoker, which is rebuilt on every register.
public final class Event<T> {
    private final Class<T> type;
    private final Function<T[], T> invokerFactory;
    private final List<T> listeners = new ArrayList<>();
    private volatile T invoker;

    Event(Class<T> type, Function<T[], T> invokerFactory) {
        this.type = type;
        this.invokerFactory = invokerFactory;
        rebuildInvoker();
    }

    public T invoker() {
        return invoker;
    }

    /**
     * No listener phases here. Fabric API's Event also takes register(phase, listener).
     */
    public synchronized void register(T listener) {
        listeners.add(Objects.requireNonNull(listener, "listener"));
        rebuildInvoker();
    }

    @SuppressWarnings("unchecked")
    private synchronized void rebuildInvoker() {
        T[] array = listeners.toArray((T[]) Array.newInstance(type, listeners.size()));
        invoker = invokerFactory.apply(array);
    }
}
