/*
 * Keeps one process-wide registry of observers, keyed by event name, and delivers events to them
 * by that name. notifyObserver hands each observer of a name the event name and params, in
 * registration order. Removal works for one name or for all names. Every caller shares the single
 * instance from getInstance.
 */
package com.lanvitor.android.jarvis.webview.core.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description:
 * 页面间通信Web交互 Event机制
 */

public class JarvisEventStation {

    private final static JarvisEventStation INSTANCE = new JarvisEventStation();

    /**
     * Maps each event name to its observers. A list stays in the map, possibly empty, after its
     * last observer is removed.
     */
    private final HashMap<String, List<Observer>> observers = new HashMap<>();

    public static JarvisEventStation getInstance() {
        return INSTANCE;
    }

    private JarvisEventStation() {

    }

    /**
     * Registering the same observer twice for one name is ignored, so it gets each event once. The
     * same observer may still be registered under several names.
     */
    public void registerObserver(String eventName, Observer observer) {
        List<Observer> list = observers.get(eventName);
        if (list == null) {
            list = new ArrayList<Observer>();
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
        observers.put(eventName, list);
    }

    public void removeObserver(String eventName, Observer observer) {
        if (observers.containsKey(eventName)) {
            List<Observer> observerList = observers.get(eventName);
            if (observerList != null) {
                observerList.remove(observer);
            }
        }
    }

    /**
     * Unregisters the observer from every name it was registered under.
     */
    public void removeObserver(Observer observer) {
        for (String eventName : observers.keySet()) {
            removeObserver(eventName, observer);
        }
    }

    public void notifyObserver(String eventName, Map<String, Object> params) {
        List<Observer> currentObservers = observers.get(eventName);
        if (currentObservers != null) {
            // Iterates a copy of the list, so an observer may register or remove itself during
            // onEvent.
            for (Observer observer : new ArrayList<Observer>(currentObservers)) {
                safeNotify(eventName, params, observer);
            }
        }
    }

    /**
     * Exceptions from onEvent are printed and not rethrown, so a failing observer does not stop
     * delivery to the ones after it.
     */
    private void safeNotify(String eventName, Map<String, Object> params, Observer observer) {
        try {
            observer.onEvent(eventName, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public interface Observer {
        void onEvent(String eventName, Map<String, Object> params);
    }
}
