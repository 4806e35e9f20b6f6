/*
 * Keeps every captured HttpDTO in an in-memory list and passes each one to the registered
 * NetworkObserver instances. notifyHttpData appends one record and pushes it to each observer,
 * registerObserver replays the stored list to a new observer, and notifyCache hands the whole list
 * over. All of these run under the instance's monitor, so observer callbacks execute while that
 * lock is held.
 */
package com.lanvitor.networkplugin.helper;

import com.lanvitor.networkplugin.data.HttpDTO;

import java.util.ArrayList;

public abstract class NetWorkObservable {
    private ArrayList<NetworkObserver> observers = new ArrayList<NetworkObserver>();
    /**
     * Grows with each notifyHttpData call; entries are removed only by a subclass's clearData.
     */
    protected ArrayList<HttpDTO> caches = new ArrayList<HttpDTO>();

    protected void notifyHttpData(HttpDTO httpDTO) {
        synchronized (this) {
            caches.add(httpDTO);
            for (NetworkObserver observer : observers) {
                observer.onHttpData(httpDTO);
            }
        }
    }

    protected void notifyCache() {
        synchronized (this) {
            for (NetworkObserver observer : observers) {
                observer.onCaches(caches);
            }
        }
    }

    public void registerObserver(NetworkObserver observer) {
        synchronized (this) {
            observers.add(observer);
            for (HttpDTO dto : caches) {
                observer.onHttpData(dto);
            }
        }
    }

    public void unregisterObserver(NetworkObserver observer) {
        synchronized (this) {
            observers.remove(observer);
        }
    }

    public interface NetworkObserver {
        void onHttpData(HttpDTO httpDTO);

        void onCaches(ArrayList<HttpDTO> caches);
    }

    public abstract void clearData();
}
