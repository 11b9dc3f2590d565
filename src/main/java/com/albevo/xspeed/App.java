package com.albevo.xspeed;

import android.app.Application;
import android.content.Context;

import com.albevo.xspeed.data.dao.PingEntityDao;
import com.albevo.xspeed.data.dao.PingEntityDaoImpl;

/**
 * Application class: holds the application context and the result store for the whole process.
 */
public class App extends Application {

    /**
     * Both fields are set once in onCreate; until then getContext and getPingEntityDao return
     * null.
     */
    private static Context context;

    private static PingEntityDao pingEntityDao;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // The store gets the application context, not an activity, so it may live as long as the
        // process.
        pingEntityDao = new PingEntityDaoImpl(context);
    }

    public static Context getContext() {
        return context;
    }

    public static PingEntityDao getPingEntityDao() {
        return pingEntityDao;
    }
}
