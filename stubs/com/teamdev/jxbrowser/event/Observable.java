// Stand-in for TeamDev JxBrowser 7, which Maven Central does not serve: only the members that
// this project calls, with the same names. It renders nothing (see README.md).
package com.teamdev.jxbrowser.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Observable {

    private final Map<Class<?>, List<Observer<Object>>> observers = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public <E> void on(Class<E> eventClass, Observer<E> observer) {
        this.observers.computeIfAbsent(eventClass, c -> new CopyOnWriteArrayList<>()).add((Observer<Object>) observer);
    }

    /**
     * The stand-in's own: calls the observers of the event's class.
     */
    public void fire(Object event) {
        for (Observer<Object> observer : this.observers.getOrDefault(event.getClass(), List.of())) {
            observer.on(event);
        }
    }
}
