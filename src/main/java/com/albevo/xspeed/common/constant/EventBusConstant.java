/*
 * Shared event message strings and one integer code; a sender and a receiver only match when both
 * use the same constant.
 */
package com.albevo.xspeed.common.constant;

public final class EventBusConstant {
    private EventBusConstant(){}
    public static final String GET_SPEED_TEST_HOSTS_HANDLER_FINISHED = "GetSpeedTestHostsHandler finished";
    public static final String MENU_OPEN = "Menu open";
    public static final String MENU_CLOSE = "Menu close";
    public static final String INSERT_DATA = "Insert data";

    public static final int NETWORK_CONNECTED = 1;
}
