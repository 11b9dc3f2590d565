/*
 * Marker interface with no methods; PingAsyncTask casts its listener to SpeedTestPresenter2 to
 * call back.
 */
package app.speedtest.ping;

public interface PingListener {
}
