/*
 * Empty marker type; callers cast App.resultStore to SqliteResultStore to reach its methods.
 */
package app.speedtest.result.store;

public interface ResultStore {
}
