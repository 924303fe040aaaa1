// Stand-in for Forge 1.20.1 net.minecraftforge.eventbus.EventBus: the event bus itself, built without BusBuilder.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class EventBus implements IEventBus {
    private volatile List<Listener> listeners = List.of();
    private long registered;

    public EventBus() {
    }

    /**
     * Registering the same target again adds its handlers a second time, so each is called twice
     * per event, while Forge's bus returns at once for a target it already holds.
     */
    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        for (Method method : type.getMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            // A class registers its static handlers, an object its instance handlers; the other kind is ignored.
            if (subscribe == null || Modifier.isStatic(method.getModifiers()) != isClass) {
                continue;
            }
            if (method.getParameterCount() != 1) {
                throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent annotation. It has "
                        + method.getParameterCount() + " arguments, but event handler methods require a single argument only.");
            }
            Class<?> eventType = method.getParameterTypes()[0];
            if (!Event.class.isAssignableFrom(eventType)) {
                throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent annotation, but takes an argument that is not an Event subtype : " + eventType);
            }
            method.setAccessible(true);
            Object receiver = isClass ? null : target;
            add(subscribe.priority(), subscribe.receiveCanceled(), eventType,
                    genericFilter(method.getGenericParameterTypes()[0]), event -> invoke(method, receiver, event));
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        // Forge resolves a lambda's event type when the lambda is added and rejects one it cannot
        // resolve; here such a lambda is kept with a null type and is offered every posted event,
        // and each event class that fails its parameter cast is remembered and skipped after that.
        add(priority, false, declaredType(consumer), null, cast(consumer));
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        add(priority, receiveCanceled, eventType, null, cast(consumer));
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : listeners) {
            if (event.isCanceled() && !listener.receiveCanceled()) {
                continue;
            }
            listener.deliver(event);
        }
        return event.isCanceled();
    }

    private synchronized void add(EventPriority priority, boolean receiveCanceled, Class<?> eventType, Type generic,
                                  Consumer<Event> handler) {
        List<Listener> next = new ArrayList<>(listeners);
        next.add(new Listener(priority, registered++, receiveCanceled, eventType, generic, handler,
                ConcurrentHashMap.newKeySet()));
        next.sort(Comparator.comparing(Listener::priority).thenComparingLong(Listener::order));
        listeners = List.copyOf(next);
    }

    @SuppressWarnings("unchecked")
    private static Consumer<Event> cast(Consumer<? extends Event> consumer) {
        return (Consumer<Event>) consumer;
    }

    /** The event class a consumer declares; null for a lambda, whose parameter type is erased. */
    private static Class<?> declaredType(Consumer<?> consumer) {
        for (Method method : consumer.getClass().getMethods()) {
            if (method.getName().equals("accept") && method.getParameterCount() == 1 && !method.isBridge()
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                return method.getParameterTypes()[0];
            }
        }
        return null;
    }

    /** The generic type a handler of a GenericEvent asks for, e.g. Entity for AttachCapabilitiesEvent<Entity>. */
    private static Type genericFilter(Type parameter) {
        if (parameter instanceof ParameterizedType parameterized
                && GenericEvent.class.isAssignableFrom((Class<?>) parameterized.getRawType())) {
            Type argument = parameterized.getActualTypeArguments()[0];
            if (argument instanceof ParameterizedType inner) {
                return inner.getRawType();
            }
            return argument instanceof Class<?> ? argument : null;
        }
        return null;
    }

    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (e.getCause() instanceof Error error) {
                throw error;
            }
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void acceptUnchecked(Consumer<Event> handler, Event event) {
        handler.accept(event);
    }

    /** True when the cast failed at the lambda's own parameter, i.e. the event is not of the lambda's type. */
    private static boolean failedAtBoundary(ClassCastException e) {
        StackTraceElement[] frames = e.getStackTrace();
        int top = frames.length > 1 && frames[0].getClassName().contains("$$Lambda") ? 1 : 0;
        return frames.length > top && frames[top].getClassName().equals(EventBus.class.getName())
                && frames[top].getMethodName().equals("acceptUnchecked");
    }

    private record Listener(EventPriority priority, long order, boolean receiveCanceled, Class<?> eventType,
                            Type generic, Consumer<Event> handler, Set<Class<?>> rejected) {
        void deliver(Event event) {
            if (eventType != null && !eventType.isInstance(event)) {
                return;
            }
            if (generic != null && (!(event instanceof GenericEvent<?> genericEvent) || genericEvent.getGenericType() != generic)) {
                return;
            }
            if (eventType != null) {
                handler.accept(event);
                return;
            }
            // A lambda's event type is unknown until an event fails its parameter cast; that class is then skipped.
            if (rejected.contains(event.getClass())) {
                return;
            }
            try {
                acceptUnchecked(handler, event);
            } catch (ClassCastException e) {
                if (!failedAtBoundary(e)) {
                    throw e;
                }
                rejected.add(event.getClass());
            }
        }
    }
}
