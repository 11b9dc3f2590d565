package com.albevo.xspeed.swipemenulistview;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Horizontal row of menu buttons, one child per item of the menu, in the menu's order; its width
 * is the sum of the item widths.
 */
public class SwipeMenuView extends LinearLayout {

    private final SwipeMenu menu;
    private final SwipeMenuListView listView;
    /**
     * The row this menu belongs to; set by the layout, and read on each click for the row's
     * current position.
     */
    private SwipeMenuLayout layout;

    /**
     * @param menu the items to show, already filled by the creator
     * @param listView list whose item click listener receives the clicks; may be null, then clicks
     *                 do nothing
     */
    public SwipeMenuView(SwipeMenu menu, SwipeMenuListView listView) {
        super(menu.context);
        this.menu = menu;
        this.listView = listView;
        setOrientation(HORIZONTAL);
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            // Each button keeps its index in the menu's item list, and a click reports that index.
            addView(createItemView(items.get(i), i));
        }
    }

    /**
     * Builds one button: the item's background and width, the icon above the title, both centred.
     */
    private View createItemView(SwipeMenuItem item, final int index) {
        LinearLayout itemView = new LinearLayout(getContext());
        itemView.setOrientation(VERTICAL);
        itemView.setGravity(Gravity.CENTER);
        // The width is fixed by the item and the height fills the row, so the row is as wide as
        // all item widths together.
        itemView.setLayoutParams(new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
        itemView.setBackground(item.background);
        // Both the icon and the title are optional. An item with neither still becomes an empty,
        // clickable button of its width.
        if (item.getIcon() != null) {
            ImageView iconView = new ImageView(getContext());
            iconView.setImageDrawable(item.getIcon());
            iconView.setContentDescription(item.getTitle());
            itemView.addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
        }
        if (!TextUtils.isEmpty(item.getTitle())) {
            TextView titleView = new TextView(getContext());
            titleView.setText(item.getTitle());
            titleView.setGravity(Gravity.CENTER);
            // 0 means unset for both, so the TextView keeps its default size and colour.
            if (item.titleSize > 0) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
            }
            if (item.titleColor != 0) {
                titleView.setTextColor(item.titleColor);
            }
            itemView.addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
        }
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before setLayout, or with no list, is ignored.
                if (listView != null && layout != null) {
                    listView.performMenuItemClick(layout, menu, index);
                }
            }
        });
        return itemView;
    }

    /**
     * Package-private, so only this package can attach the row.
     */
    void setLayout(SwipeMenuLayout layout) {
        this.layout = layout;
    }
}
