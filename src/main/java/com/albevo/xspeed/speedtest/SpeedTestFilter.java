/*
 * Labels for speed-test progress: start, testing, success and error for each phase, plus
 * completion and timeout.
 */
package com.albevo.xspeed.speedtest;

public enum SpeedTestFilter {

    DOWNLOAD_TEST_START,

    UPLOAD_TEST_STARTED,

    DOWNLOAD_ERROR,

    DOWNLOAD_SUCCESS,

    DOWNLOAD_TESTING,

    UPLOAD_ERROR,

    UPLOAD_SUCCESS,

    UPLOAD_TESTING,

    TEST_COMPLETED,

    TIMEOUT,


}
