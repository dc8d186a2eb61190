package com.welvolin.directdrive.tripservice;

/**
 * To support the communication between the client and service; interested client can send  custom
 * message names these messages to {@link DFService} to put DFService in specific state.
 */
public class DFClientMessages {

    // DFService
    public static final int MESSAGE_INIT = 0x0A;
    /**
     * The client and DFService must agree on every code. Each code must be unique, since a
     * duplicate would not compile in DFClientHandler's switch.
     */
    public static final int MESSAGE_CLIENT_CLOSING = 0x0B;

    // All TripDetails
    public static final int MESSAGE_GET_TRIP_HISTORY = 0x0F;
    public static final int MESSAGE_GET_TRIP_DETAIL = 0x10;
    /**
     * Replies from the service use 0x37 and up; requests use the lower values.
     */
    public static final int MESSAGE_TRIP_HISTORY = 0x37;
    public static final int MESSAGE_TRIP_DETAIL = 0x38;

    // Trip Details
    public static final int MESSAGE_BT_CONNECTION_STATUS = 0x3E;
    /**
     * Each GET_ request has a matching reply, for example MESSAGE_GET_DISTANCE 0x18 is answered by
     * MESSAGE_DISTANCE 0x3F.
     */
    public static final int MESSAGE_GET_BT_CONNECTION_STATUS = 0x16;

    public static final int MESSAGE_DURATION = 0x40;
    public static final int MESSAGE_GET_DURATION = 0x17;
    public static final int MESSAGE_DISTANCE = 0x3F;
    public static final int MESSAGE_GET_DISTANCE = 0x18;

    public static final int MESSAGE_GET_DIRECTION = 0x19;
    public static final int MESSAGE_DIRECTION = 0x43;
    public static final int MESSAGE_START_TRIP = 0x41;
    public static final int MESSAGE_END_TRIP = 0x42;

    public static final int MESSAGE_RESET_TIMEOUT = 0x44;

}
