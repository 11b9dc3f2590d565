/*
 * Empty marker interface that ResultComponent implements; it declares no members.
 */
package app.speedtest.di;

public interface ResultScope {}
