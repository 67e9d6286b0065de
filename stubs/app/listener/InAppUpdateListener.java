/*
 * Stand-in for the in-app update SDK's listener.
 */
package app.listener;

public interface InAppUpdateListener {

    void onUpdateAvailable();

    void onUpdateNotAvailable();
}
