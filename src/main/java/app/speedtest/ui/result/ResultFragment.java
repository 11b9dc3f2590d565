/*
 * Shows stored speed-test results as a swipeable list and sends user actions to a
 * ResultPresenterImpl. onAttach builds the presenter around the fragment itself. onCreateView
 * wires the list, the swipe delete menu and the buttons, then calls presenter.start, which loads
 * rows back through showResults. The results list is shared with the adapter, so every change
 * edits it in place and then calls notifyDataSetChanged. EventBus carries menu open and close
 * notices out, and brings "Insert data" events in, which are saved through the presenter.
 */
package app.speedtest.ui.result;

import a.t.a0;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.speedtest.di.module.PresenterProvider;
import app.speedtest.di.module.ViewModule;
import app.speedtest.di.module.ViewProvider;
import app.util.model.LabelledTarget;
import app.speedtest.core.history.adapter.ResultListAdapter;
import app.speedtest.result.SpeedTestResult;
import app.speedtest.core.swipe.SwipeMenu;
import app.speedtest.core.swipe.SwipeMenuCreator;
import app.speedtest.core.swipe.SwipeMenuItem;

import com.albevo.xspeed.R;
import com.albevo.xspeed.swipemenulistview.SwipeMenuListView;

import dagger.internal.DoubleCheck;


import java.util.ArrayList;
import java.util.List;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also serves as the presenter's ResultView, so the presenter calls back into showResults,
 * removeResult and clearResults.
 */
public class ResultFragment extends Fragment implements ResultView, View.OnClickListener {

    public Activity activity;
    public SwipeMenuListView menuList;
    public ResultListAdapter adapter;
    
    public ResultPresenter presenter;

    /**
     * Row view highlighted while its swipe menu is open; it is null when the swiped row was not
     * among the visible children.
     */
    public View selectedRow;

    public LinearLayout selectedLayout;

    /**
     * Backing list handed to ResultListAdapter; it is cleared and refilled but never replaced, so
     * the adapter always sees the current rows.
     */
    public List<SpeedTestResult> results = new ArrayList<>();

    @Override
    public void onAttach(Context context) {

        // The presenter is built before super.onAttach and before activity is set; its constructor
        // only stores the view, so nothing on the fragment is used yet.
        ViewModule module = new ViewModule(this);
        a0.a(module, ViewModule.class);
        // Wrapping the view provider in DoubleCheck makes PresenterProvider always receive this
        // same fragment.
        Provider viewProvider = DoubleCheck.provider(new ViewProvider(module));
        presenter = (ResultPresenter) DoubleCheck.provider(new PresenterProvider(module, viewProvider)).get();

        super.onAttach(context);

        // The host context must be an Activity; any other Context fails this cast.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps onMessageEvent subscribed for the
        // fragment's whole lifetime, even while its view is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_result_list, container, false);

        menuList = view.findViewById(R.id.lv_ping_menu);
        ImageButton deleteAllButton = view.findViewById(R.id.ib_delete_all1);
        ImageButton backButton = view.findViewById(R.id.ib_back1);

        // The adapter wraps the shared results list, so in-place edits appear after
        // notifyDataSetChanged.
        adapter = new ResultListAdapter(activity, R.layout.layout_ping_row, results);
        menuList.setAdapter(adapter);

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                // Every row's menu gets exactly one delete item, which is why the click listener
                // only handles index 0.
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        activity.getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // Converts 70 dp to pixels for the current screen density; for example, at density
                // 2.0 the item is 140 px wide.
                deleteItem.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70,
                        getResources().getDisplayMetrics()));
                deleteItem.setIcon(R.drawable.ic_delete);
                deleteItem.setTitle(R.string.delete);
                deleteItem.setTitleSize(16);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };

        menuList.setMenuCreator(creator);
        menuList.setSwipeDirection(1);

        // Opening and closing a row's menu drives the row highlight and the back-key handling in
        // openMenu and closeMenu.
        menuList.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {
                openMenu(position);
            }

            @Override
            public void onMenuClose(int position) {
                closeMenu();
            }
        });
        menuList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                    // position indexes the results list, which the adapter shows in the same
                    // order. The row leaves the list only through removeResult, after the store
                    // delete succeeds.
                    case 0:
                        ((ResultPresenterImpl) presenter).deleteResult(results.get(position));
                        break;
                }
                return true;
            }
        });

        deleteAllButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        
        // Runs after the adapter exists; calling it earlier would reach showResults with a null
        // adapter whenever stored rows exist.
        presenter.start();
        
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_delete_all1:
                confirmDelete();
                break;
            case R.id.ib_back1:
                a0.f(activity);
                break;
        }
    }

    public void openMenu(int position) {

        EventBus.getDefault().post(new LabelledTarget("Menu open"));
        
        // getChildAt takes an index among the visible children, so the adapter position is offset
        // by the first visible one. For example, position 7 with first visible 5 is child 2.
        selectedRow = menuList.getChildAt(position - menuList.getFirstVisiblePosition());
        if (selectedRow == null) return;
        selectedLayout = (LinearLayout) selectedRow.findViewById(R.id.ll_ping_row_root);
        selectedLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary1));

        // The list takes focus so it receives the back key; while a menu is open, releasing back
        // closes it and consumes the key instead of leaving the screen.
        menuList.setFocusableInTouchMode(true);
        menuList.requestFocus();
        menuList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // The list's closeMenu hides the swipe menu; the fragment's closeMenu then
                    // drops this key listener and restores the row color.
                    menuList.closeMenu();
                    closeMenu();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Called on swipe close and after each list change. It always posts the close notice and drops
     * the key listener, but restores a background only once some row has been highlighted.
     */
    public void closeMenu() {
        EventBus.getDefault().post(new LabelledTarget("Menu close"));
        // With the menu closed, the back key leaves the screen again.
        menuList.setOnKeyListener(null);
        if (selectedRow == null) return;
        selectedLayout.setBackgroundColor(getResources().getColor(R.color.item_background));
    }

    /**
     * Only the positive button deletes; the presenter empties the view only when clearing the
     * table succeeds.
     */
    public void confirmDelete() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case DialogInterface.BUTTON_POSITIVE: // Yes 按钮
                        ((ResultPresenterImpl) presenter).deleteAll();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE: // No 按钮
                        break;
                }
            }
        };
        // A theme id of 0 makes the builder resolve the context's default alert dialog theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, 0);
        builder.setTitle(getResources().getString(R.string.tv_tip_confirm_delete));
        builder.setMessage(getResources().getString(R.string.tv_tip_clear_all_data4));
        builder.setPositiveButton(getResources().getString(2131689523), listener);
        builder.setNegativeButton(getString(android.R.string.cancel), listener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    
    @Override
    public void showResults(List<SpeedTestResult> results) {

        // An empty list returns at once, leaving the rows already shown; emptying the list goes
        // through clearResults instead.
        if (results.isEmpty()) return;

        // Swaps the contents in place rather than assigning the field, because the adapter holds
        // this same list object.
        this.results.clear();
        this.results.addAll(results);
        
        adapter.notifyDataSetChanged();
        closeMenu();
    }

    @Override
    public void removeResult(SpeedTestResult result) {
        // remove relies on equals, which SpeedTestResult does not override, so only the identical
        // object is removed; deleteResult passes exactly the object taken from results.
        results.remove(result);
        
        adapter.notifyDataSetChanged();
        closeMenu();
    }

    @Override
    public void clearResults() {
        results.clear();
        adapter.notifyDataSetChanged();

        // Closes the list's menu directly and posts the close notice, but leaves the key listener
        // and the row color as they are.
        menuList.closeMenu();
        EventBus.getDefault().post(new LabelledTarget("Menu close"));
    }

    /**
     * Delivered on the main thread, so the presenter's callbacks may update the list; any label
     * other than "Insert data" is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LabelledTarget labelledTarget) {
        switch (labelledTarget.label) {
            case "Insert data":
                ((ResultPresenterImpl) presenter).saveResult(labelledTarget.target);
                break;
        }
    }
}
