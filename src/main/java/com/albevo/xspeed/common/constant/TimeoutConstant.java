/*
 * Timeout values for the speed test, its server lookup and its download and upload connections,
 * mostly in milliseconds, so 10_000 is ten seconds.
 */
package com.albevo.xspeed.common.constant;

public final class TimeoutConstant {
    private TimeoutConstant(){}
    /**
     * These two are in seconds, unlike the millisecond values below.
     */
    public static final int DOWNLOAD_TIMEOUT = 10;
    public static final int UPLOAD_TIMEOUT = 10;
    public static final int DOWNLOAD_READ_TIMEOUT = 10_000;
    public static final int DOWNLOAD_CONNECT_TIMEOUT = 10_000;
    public static final int UPLOAD_READ_TIMEOUT = 10_000;
    public static final int UPLOAD_CONNECT_TIMEOUT = 10_000;
    public static final int DEFAULT_GET_SERVERS_TIMEOUT = 15_000;
    public static final int DEFAULT_TEST_TIMEOUT = 30_000;

    /**
     * Overall test limits by generation: 60_000 ms for the second and 45_000 ms for the third,
     * against the 30_000 ms default.
     */
    public static final int SECOND_GENERATION_TEST_TIMEOUT = 60_000;
    public static final int THIRD_GENERATION_TEST_TIMEOUT = 45_000;

}
