/*
 * Binds each PingEntity in the backing list to a row view for an AdapterView. Inflated rows are
 * recycled, and their child views are cached in a ViewHolder stored in the row's tag. Each
 * entity's network type picks an icon from a fixed table, and its date, download, upload and ping
 * fill the text fields.
 */
package com.albevo.xspeed.result.adapter;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevo.xspeed.R;
import com.albevo.xspeed.data.PingEntity;

import java.util.List;

public class PingAdapter extends ArrayAdapter<PingEntity> {

    private int resourceId;
    private List<PingEntity> pingEntities;
    /**
     * Indexed directly by getNetworkType(), so the value must be 0 to 4. Indexes 0 and 1 show the
     * same wifi icon, while 2, 3 and 4 each have their own icon. Any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    private int[] networkTypeIcons = {
            R.drawable.ic_wifi_white_24dp,
            R.drawable.ic_wifi_white_24dp,
            R.drawable.ic_2g,
            R.drawable.ic_3g,
            R.drawable.ic_4g
    };

    private class ViewHolder {
        ImageView itemType;
        TextView itemDate;
        TextView itemDownload;
        TextView itemUpload;
        TextView itemPing;
    }

    public PingAdapter(@NonNull Context context, int resource, @NonNull List<PingEntity> objects) {
        super(context, resource, objects);

        this.resourceId = resource;
        this.pingEntities = objects;

    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        PingEntity pingEntity = pingEntities.get(position);
        ViewHolder holder;

        // A new row is inflated here and its five child views are looked up once and kept in the
        // tag. A recycled row reads the holder back from its tag, so findViewById is not repeated
        // while scrolling.
        if (convertView == null) {

            // Because the parent is null, the root's layout_ attributes in the row layout are not
            // applied.
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);
            holder = new ViewHolder();
            holder.itemType = convertView.findViewById(R.id.item_type);
            holder.itemDate = convertView.findViewById(R.id.item_date);
            holder.itemDownload = convertView.findViewById(R.id.item_download);
            holder.itemUpload = convertView.findViewById(R.id.item_upload);
            holder.itemPing = convertView.findViewById(R.id.item_ping);
            convertView.setTag(holder);

        } else holder = (ViewHolder) convertView.getTag();

        holder.itemType.setImageResource(networkTypeIcons[pingEntity.getNetworkType()]);
        holder.itemDate.setText(pingEntity.getTestDate());
        holder.itemDownload.setText(pingEntity.getDownload());
        holder.itemUpload.setText(pingEntity.getUpload());
        holder.itemPing.setText(pingEntity.getPing());

        return convertView;
    }

}
