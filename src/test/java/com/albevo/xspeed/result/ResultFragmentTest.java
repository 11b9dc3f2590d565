/*
 * Exercises the Results page: results are stored through the DAO before MainActivity starts, then
 * the view pager is moved to index 1 and that page's list is read. Helpers build results whose
 * fields all derive from one date string. Others drive the list with synthetic touch events while
 * advancing the main looper clock. The tests cover ordering and insertion by event, the
 * swipe-to-delete menu and its closing paths, the delete-all confirmation, the share chooser, and
 * the DAO's ordering and deletion on its own.
 */
package com.albevo.xspeed.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.albevo.xspeed.App;
import com.albevo.xspeed.R;
import com.albevo.xspeed.TestHost;
import com.albevo.xspeed.common.event.MessageEvent;
import com.albevo.xspeed.data.PingEntity;
import com.albevo.xspeed.data.dao.PingEntityDao;
import com.albevo.xspeed.main.MainActivity;
import com.albevo.xspeed.swipemenulistview.SwipeMenuListView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ResultFragmentTest {

    private final PingEntityDao dao = App.getPingEntityDao();
    private MainActivity activity;
    private SwipeMenuListView list;

    /**
     * Every text field is the date plus a suffix, so one value checks a whole row; e.g. date "d2"
     * gives "d2 down", "d2 up" and "d2 ms".
     */
    private static PingEntity ping(int type, String date) {
        PingEntity p = new PingEntity();
        p.setNetworkType(type);
        p.setTestDate(date);
        p.setDownload(date + " down");
        p.setUpload(date + " up");
        p.setPing(date + " ms");
        return p;
    }

    /** Stores the given results, starts MainActivity and shows the Results page. */
    private View launch(PingEntity... stored) {
        // Inserted before launch so the page finds them when it first loads.
        for (PingEntity p : stored) dao.insert(p);
        activity = TestHost.launch().get();
        activity.viewPager.setCurrentItem(1);
        // idle(0) runs queued main-thread work without moving the clock, letting the page switch
        // settle before its view is read.
        idle(0);
        View page = activity.fragments.get(1).getView();
        list = page.findViewById(R.id.list_view);
        return page;
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String text(int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private void touch(int action, float x) {
        // y is fixed at 20 so every touch lands on the first row; each event is recycled after
        // dispatch, and the 20 ms idle lets time pass between events as in a real drag.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 20, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
        idle(20);
    }

    /** Drags the first row from x0 to x1 and lifts. */
    private void swipe(float x0, float x1) {
        touch(MotionEvent.ACTION_DOWN, x0);
        // Four evenly spaced moves; for x0 = width-20 and x1 = width-200 each step goes 45 px left
        // and the fourth ends on x1.
        for (int i = 1; i <= 4; i++) touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4);
        touch(MotionEvent.ACTION_UP, x1);
        idle(500);
    }

    private int rowColor() {
        return ((ColorDrawable) list.getChildAt(0).findViewById(R.id.result_item).getBackground()).getColor();
    }

    @Test
    public void showsStoredResultsNewestFirstAndInsertedOnTop() {
        launch(ping(1, "d1"), ping(2, "d2"));
        assertEquals(2, list.getCount());
        // d2 was inserted last yet is row 0, so the list is newest first.
        assertEquals("d2", text(0, R.id.item_date));
        assertEquals("d2 down", text(0, R.id.item_download));
        assertEquals("d2 up", text(0, R.id.item_upload));
        assertEquals("d2 ms", text(0, R.id.item_ping));
        ImageView type = list.getChildAt(0).findViewById(R.id.item_type);
        // Network type 2 shows the ic_2g icon, checked by the resource the drawable was created
        // from.
        assertEquals(R.drawable.ic_2g, shadowOf(type.getDrawable()).getCreatedFromResId());

        // An "Insert data" event carrying a result puts it on top of the list and, as the DAO
        // check shows, into the store.
        EventBus.getDefault().post(new MessageEvent("Insert data", ping(4, "d3")));
        idle(0);
        assertEquals("d3", text(0, R.id.item_date));
        assertEquals("d3", dao.query().get(0).getTestDate());
    }

    @Test
    public void swipeLeftOpensDeleteMenuBackOrSwipeRightClosesItTapDeletes() {
        launch(ping(1, "d1"), ping(1, "d2"));
        int width = list.getWidth();
        int closed = activity.getColor(R.color.colorBackground);

        // Dragging 180 px left from near the right edge opens the menu of row 0.
        swipe(width - 20, width - 200);
        assertTrue(activity.menuOpen);
        assertEquals(activity.getColor(R.color.colorPrimaryDark), rowColor());
        // The row's second child is the menu layer, whose first child is the delete item.
        ViewGroup item = (ViewGroup) ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getChildAt(0);
        assertEquals(activity.getColor(R.color.colorDeleteButtonBackground),
                ((ColorDrawable) item.getBackground()).getColor());
        // The item is 76 dp converted with the display density and rounded, e.g. 152 px at density
        // 2.
        assertEquals(Math.round(76 * activity.getResources().getDisplayMetrics().density), item.getWidth());
        assertEquals(R.drawable.ic_delete_white_24dp,
                shadowOf(((ImageView) item.getChildAt(0)).getDrawable()).getCreatedFromResId());

        // A full back press while the menu is open closes the menu and leaves backPressed false.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(500);
        assertFalse(activity.backPressed);
        assertFalse(activity.menuOpen);
        assertEquals(closed, rowColor());

        swipe(width - 20, width - 200);
        assertTrue(activity.menuOpen);
        swipe(width - 200, width - 20);
        assertFalse(activity.menuOpen);
        assertEquals(closed, rowColor());

        swipe(width - 20, width - 200);
        // A tap 30 px from the right edge falls inside the open delete item and removes d2 from
        // both the list and the store.
        touch(MotionEvent.ACTION_DOWN, width - 30);
        touch(MotionEvent.ACTION_UP, width - 30);
        idle(500);
        assertFalse(activity.menuOpen);
        assertEquals(1, list.getCount());
        assertEquals("d1", text(0, R.id.item_date));
        assertEquals(1, dao.query().size());
    }

    @Test
    public void deleteAllAsksThenCancelKeepsAndOkDeletesEveryRow() {
        View page = launch(ping(1, "d1"), ping(1, "d2"));
        page.findViewById(R.id.delete_img).performClick();
        idle(0);
        // The latest shown dialog is read right after the click, before anything else can open
        // one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.fragment_result_dialog_title),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(activity.getString(R.string.fragment_result_dialog_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(activity.getString(R.string.fragment_result_dialog_positive_button_text),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(activity.getString(android.R.string.cancel),
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals(2, list.getCount());
        assertEquals(2, dao.query().size());

        page.findViewById(R.id.delete_img).performClick();
        idle(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(0, list.getCount());
        assertTrue(dao.query().isEmpty());
    }

    @Test
    public void shareButtonSendsShareIntent() {
        // Runs with no stored rows; the chooser wraps an ACTION_SEND intent.
        launch().findViewById(R.id.result_share_img).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void storeKeepsNewestFirstAndDeletesByIdOrAll() {
        dao.insert(ping(1, "a"));
        dao.insert(ping(1, "b"));
        dao.insert(ping(1, "c"));
        assertEquals("c", dao.query().get(0).getTestDate());
        assertEquals("a", dao.query().get(2).getTestDate());

        // Deleting the object queried at index 1 removes only b and keeps the others newest first.
        dao.delete(dao.query().get(1));
        assertEquals(2, dao.query().size());
        assertEquals("c", dao.query().get(0).getTestDate());
        assertEquals("a", dao.query().get(1).getTestDate());

        dao.deleteAll();
        assertTrue(dao.query().isEmpty());
    }
}
