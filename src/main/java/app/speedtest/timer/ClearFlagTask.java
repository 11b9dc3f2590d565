/*
 * Timer task that sets the given activity's backPressed field back to false when it fires, which
 * happens on the Timer's own thread.
 */
package app.speedtest.timer;

import com.albevo.xspeed.main.MainActivity;

import java.util.TimerTask;

public class ClearFlagTask extends TimerTask {

    public final MainActivity activity;

    public ClearFlagTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.backPressed = false;
    }
}
