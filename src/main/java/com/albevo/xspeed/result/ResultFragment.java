/*
 * Shows the stored ping results in a swipeable list and forwards user actions to the injected
 * presenter, which updates storage and then calls back into the view methods here. onAttach
 * injects the presenter and keeps the activity, onCreateView builds the list and calls start to
 * load results, and EventBus delivers new results between onCreate and onDestroy. Swiping a row
 * left reveals a single delete item; opening or closing that menu recolors the row and posts a
 * menu-state event, and while it is open the back key closes it. Deleting all results goes through
 * a confirmation dialog.
 */
package com.albevo.xspeed.result;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.albevo.xspeed.R;
import com.albevo.xspeed.common.event.MessageEvent;
import com.albevo.xspeed.data.PingEntity;
import com.albevo.xspeed.di.component.DaggerResultComponent;
import com.albevo.xspeed.di.module.ResultModule;
import com.albevo.xspeed.result.adapter.PingAdapter;
import com.albevo.xspeed.swipemenulistview.SwipeMenu;
import com.albevo.xspeed.swipemenulistview.SwipeMenuCreator;
import com.albevo.xspeed.swipemenulistview.SwipeMenuItem;
import com.albevo.xspeed.swipemenulistview.SwipeMenuLayout;
import com.albevo.xspeed.swipemenulistview.SwipeMenuListView;
import com.albevo.xspeed.util.DisplayUtil;
import com.albevo.xspeed.util.IntentUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Display Result Fragment.
 *
 */
public class ResultFragment extends Fragment implements ResultContract.View,
        View.OnClickListener {

    private static final String TAG = "ResultFragment";

    @Inject
    ResultContract.Presenter mPresenter;

    private SwipeMenuListView listView;
    private PingAdapter adapter;
    /**
     * Backing list handed to the adapter and only ever mutated in place, each change followed by
     * notifyDataSetChanged.
     */
    private List<PingEntity> pingEntities = new ArrayList<PingEntity>();
    private LinearLayout resultItem;
    /**
     * Row view and its result_item child, recolored while a menu is open; both are set only when
     * the opened row is visible.
     */
    private View openRowView;
    /**
     * Set in onAttach; onCreateView and the dialog use it as context, so they rely on the fragment
     * being attached first.
     */
    protected Activity mActivity;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_result, container, false);
        listView = view.findViewById(R.id.list_view);
        ImageButton deleteBtn = view.findViewById(R.id.delete_img);
        ImageButton shareBtn = view.findViewById(R.id.result_share_img);//分享按钮

        // mActivity is already set here because onAttach runs before onCreateView.
        adapter = new PingAdapter(mActivity, R.layout.fragment_result_item,
                pingEntities);
        listView.setAdapter(adapter);
        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        mActivity.getApplicationContext());
                // set item background
                deleteItem.setBackground(R.color.colorDeleteButtonBackground);
                // set item width
                deleteItem.setWidth(DisplayUtil.dip2px(mActivity, 76));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete_white_24dp);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listView.setMenuCreator(creator);

        // 设置侧滑功能，只能向左side  swipe.
        listView.setSwipeDirection(SwipeMenuLayout.DIRECTION_LEFT);

        //这个是菜单的Open和close事件
        listView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {
                //调用该方法才能接收到返回键
                menuOpen(position);
            }

            @Override
            public void onMenuClose(int position) {
                menuClose();
            }
        });

        // set MenuItemClickListener
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only item the creator adds, the delete button; position picks the
                // entry from the same list the adapter shows.
                switch (index) {
                    case 0:
                        mPresenter.deleteResult(pingEntities.get(position));
                        break;
                }
                return true;
            }
        });
        //删除点击事件
        deleteBtn.setOnClickListener(this);
        //分享点击事件
        shareBtn.setOnClickListener(this);

        // Loading runs after the adapter is attached, since the presenter answers by calling
        // addAllResults, which needs the adapter and listView.
        mPresenter.start();
        return view;
    }


    /**
     * Stores the ping result carried by an "Insert data" event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Other messages, including the menu open and close events this fragment posts itself, are
        // ignored.
        switch (event.getMessage()) {
            case "Insert data":
                // The presenter inserts the entity and, on success, reloads every stored result
                // into the list.
                mPresenter.addResult(event.getPingEntity());
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so delivery spans the whole fragment
        // lifetime rather than only the view's.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onAttach(Context context) {
        // Injection happens before super.onAttach and before mActivity is set; the module is built
        // with this fragment as the presenter's view.
        DaggerResultComponent.builder()
                .resultModule(new ResultModule(this))
                .build()
                .inject(this);
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onClick(View view) {
        // The delete button asks for confirmation first; sharing goes straight to IntentUtils.
        switch (view.getId()) {
            case R.id.delete_img:
                showDeleteDialog();
                break;
            case R.id.result_share_img:
                IntentUtils.shareXSpeed(mActivity);
            default:
                break;
        }
    }

    @Override
    public void menuOpen(int position) {
        //提示要在Fragment中接收按键事件，所以，需要在函数里面实现View.OnKeyListener接口，并重写onKey方法，
        //当发现按键被按下时，处理另外的事情，比如关闭其他打开的栏目。同时，建议调用View.setFocusableInTouchMode(true);和View.requestFocus()
        //EventBus a messenger in this project
        EventBus.getDefault().post(
                new MessageEvent("Menu open"));
        // getChildAt takes an index among visible children, so the adapter position is shifted by
        // the first visible one: position 12 with first visible 10 gives child 2.
        openRowView = listView.getChildAt(position - listView.getFirstVisiblePosition());
        // A row scrolled out of view has no child, so nothing is recolored and no back-key
        // listener is set.
        if (openRowView == null) {
            Log.e(TAG, "onMenuOpen: .....................error.........................");
            return;
        }
        resultItem = openRowView.findViewById(R.id.result_item);
        //更换颜色显示菜单状态
        resultItem.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));

        //设置返回键监听事件
        listView.setFocusableInTouchMode(true);
        // The list must hold focus to receive key events, hence focusable in touch mode and
        // requestFocus before the listener is set.
        listView.requestFocus();
        listView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //Press back key close menu
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // On key release this closes the open menu and restores the row color;
                    // returning true marks the back press as handled.
                    listView.smoothCloseMenu();
                    menuClose();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void menuClose() {
        EventBus.getDefault().post(
                new MessageEvent("Menu close"));
        // openRowView is null until a menu has opened on a visible row, and resultItem is set only
        // in that case.
        if (openRowView == null) {
            return;
        }
        // Restores the normal background on the most recently opened row.
        resultItem.setBackgroundColor(getResources().getColor(R.color.colorBackground));

    }

    @Override
    public void deleteAllResults() {
        // Unlike menuClose, this posts the close event itself and leaves the last opened row's
        // background unchanged.
        pingEntities.clear();
        adapter.notifyDataSetChanged();
        listView.smoothCloseMenu();
        EventBus.getDefault().post(new MessageEvent("Menu close"));
    }

    @Override
    public void deleteResult(PingEntity result) {
        // remove finds the entry through PingEntity.equals; menuClose then posts the close event
        // and resets the row color.
        pingEntities.remove(result);
        adapter.notifyDataSetChanged();
        menuClose();
    }


    @Override
    public void addAllResults(List<PingEntity> results) {
        // An empty list is ignored, so the previous entries stay shown; clearing the list goes
        // through deleteAllResults instead.
        if (!results.isEmpty()) {
            pingEntities.clear();
            pingEntities.addAll(results);
            adapter.notifyDataSetChanged();
            menuClose();
        }
    }

    @Override
    public void showDeleteDialog() {
        // Both dialog buttons share this listener; only the positive one deletes, while cancel
        // just dismisses.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE :
                        // The presenter clears storage and, if that succeeds, calls back
                        // deleteAllResults on this view.
                        mPresenter.deleteAllResults();
                        break;
                    default:
                        break;
                }
            }
        };
        AlertDialog.Builder builder=new AlertDialog.Builder(mActivity,0);
        builder.setTitle(getResources().getString(R.string.fragment_result_dialog_title));
        builder.setMessage(getResources().getString(R.string.fragment_result_dialog_message));
        builder.setPositiveButton(getResources().getString(R.string.fragment_result_dialog_positive_button_text), listener);
        builder.setNegativeButton(getString(android.R.string.cancel), listener);
        builder.create().show();
    }
}
