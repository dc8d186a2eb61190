package com.welvolin.directdrive.tripservice.listener;

/**
 * Base listener interface
 *
 */
public interface IDFListener {

    /**
     * Determines whether basic event processing can happen or not. 
     * E.g. BT Device connection has not been established with the service
     * 
     * @param readyStatus
     */
    public void onServiceConnectionReadinessChange(boolean readyStatus);

}
