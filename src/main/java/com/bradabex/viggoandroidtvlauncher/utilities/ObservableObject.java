/*
 * Keeps one shared Observable: components register on getInstance() and get each value that
 * updateValue passes on, until releseObservable removes them.
 */
package com.bradabex.viggoandroidtvlauncher.utilities;

import java.util.Observable;
import java.util.Observer;

/**
 * Process-wide relay: a value passed to updateValue reaches every registered Observer's update().
 */
public class ObservableObject extends Observable {

    private static final ObservableObject instance = new ObservableObject();

    public static ObservableObject getInstance() {
        return instance;
    }

    public void updateValue(Object data) {
        // notifyObservers does nothing unless the changed flag is set, and it clears the flag
        // again, so this call is needed for every value.
        synchronized (this) {
            setChanged();
        }
        notifyObservers(data);
    }

    public static void releseObservable(Observer observer) {
        instance.deleteObserver(observer);
    }
}
