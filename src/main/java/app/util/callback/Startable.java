/*
 * Single-method callback for anything that can be told to start.
 */
package app.util.callback;

public interface Startable {
	void start();
}
