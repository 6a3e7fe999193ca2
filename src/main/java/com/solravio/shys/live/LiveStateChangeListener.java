/*
 * Callbacks reporting when pushing starts, stops, or fails with an error code.
 */
package com.solravio.shys.live;

public interface LiveStateChangeListener {
    void onStartPusher();
    void onStopPusher();
    void onErrorPusher(int errorCode);
}
