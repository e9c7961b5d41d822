/*
 * Declares a pair of calls that start and stop tracking, for implementers.
 */
package com.garrilia.download_feature;

public interface Tracking {
    void startTracking();
    void stopTracking();
}
