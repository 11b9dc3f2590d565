/*
 * Holds the ping settings: a TTL of 128 and a timeout in ms with a 1000 ms floor.
 */
package app.speedtest.ping;

public class PingConfig {

    public int timeToLive = 128;
    public int timeout = 1000; //ms

    /**
     * Setting 500 stores 1000, while 3000 stays 3000. Writing the public field directly skips the
     * floor.
     */
    public void setTimeout(int timeout) {
        this.timeout = Math.max(timeout, 1000);
    }

    public int getTimeout() {
        return timeout;
    }

    public int getTimeToLive() {
        return timeToLive;
    }
}
