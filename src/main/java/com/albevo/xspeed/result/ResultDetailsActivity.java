/*
 * Shows one stored speed test result that arrives in the launching Intent under "pingEntity",
 * filling eight text views from it. Back closes the screen. Delete opens a confirmation dialog,
 * and on OK it closes the screen and posts an EventMessage tagged "Delete date" with the entity on
 * the default EventBus for subscribers to act on.
 */
package com.albevo.xspeed.result;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;


import com.app.speedtest.common.event.EventMessage;
import com.app.speedtest.data.PingEntity;
import com.albevo.xspeed.R;
import com.albevo.xspeed.util.FormatUtil;

import org.greenrobot.eventbus.EventBus;

public class ResultDetailsActivity extends AppCompatActivity {

    public TextView testDateView;
    public TextView downloadView;
    public TextView uploadView;
    public TextView pingView;
    public TextView intranetIpView;
    public TextView networkIpView;
    public TextView downloadBytesView;
    public TextView uploadBytesView;
    /**
     * Kept after binding so that the delete confirmation can post this same entity.
     */
    public PingEntity pingEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results_details);

        testDateView = findViewById(R.id.result_details_date);
        downloadView = findViewById(R.id.details_download);
        uploadView = findViewById(R.id.details_upload);
        pingView = findViewById(R.id.pingInfo);
        intranetIpView = findViewById(R.id.details_intranet_ip);
        networkIpView = findViewById(R.id.details_network_ip);
        downloadBytesView = findViewById(R.id.details_download_bytes);
        uploadBytesView = findViewById(R.id.details_upload_bytes);

        ImageButton backButton = findViewById(R.id.result_details_back);
        ImageButton deleteResultButton = findViewById(R.id.result_details_delete);

        // One listener class serves both buttons and picks the action by the clicked view's id.
        backButton.setOnClickListener(new ButtonClickListener());
        deleteResultButton.setOnClickListener(new ButtonClickListener());

        Intent pingEntityIntent = getIntent();
        // The Intent must carry a serializable PingEntity under this key; without it the field is
        // null, and bindResult fails on its first getter.
        pingEntity = (PingEntity) pingEntityIntent.getSerializableExtra("pingEntity");

        bindResult(pingEntity);
    }

    public class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Clicks from any other view id fall through the switch and are ignored.
            switch (v.getId()) {
                case R.id.result_details_back:
                    finish();
                    break;
                case R.id.result_details_delete:
                    onDeleteRequested(ResultDetailsActivity.this);
                    break;
            }
        }
    }

    public static void onDeleteRequested(final ResultDetailsActivity activity) {
        activity.showDeleteDialog();
    }


    public final void showDeleteDialog() {
        DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
            // Cancel shares this listener but is not the positive button, so it only dismisses the
            // dialog, while OK finishes the activity and then posts the delete event.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                this.finish();
                EventBus.getDefault().post(new EventMessage("Delete date", pingEntity));
            }
        };
        // A theme id of 0 makes the builder use the dialog theme resolved from the activity's own
        // theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 0);
        builder.setTitle(getResources().getString(R.string.result_delete_dialog_title));
        builder.setMessage(getResources().getString(R.string.result_delete_dialog_message));
        builder.setPositiveButton(getResources().getString(R.string.alert_dialog_ok), onClickListener);
        builder.setNegativeButton(getString(android.R.string.cancel), onClickListener);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Bind test result data to view
     *
     * @param pingEntity PingEntity
     */
    @SuppressLint("SetTextI18n")
    public void bindResult(PingEntity pingEntity) {
        // The date, speeds, ping and addresses are shown exactly as stored, with no further
        // formatting.
        this.testDateView.setText(pingEntity.getTestDate());
        this.downloadView.setText(pingEntity.getDownload());
        this.uploadView.setText(pingEntity.getUpload());
        this.pingView.setText(pingEntity.getPing());
        this.intranetIpView.setText(pingEntity.getIntranetIp());
        this.networkIpView.setText(pingEntity.getNetWorkIp());
        // Bytes go to MB by dividing by 1024 × 1024, to two places, e.g. 5,242,880 bytes shows as
        // "5.0 MB".
        this.downloadBytesView.setText(FormatUtil.round(pingEntity.getDownloadBytes() / (1024.0 * 1024.0), 2) + " MB");
        // Upload uses the same conversion; the double literals keep the division in floating
        // point, so 524,288 bytes becomes 0.5 before rounding instead of 0.
        this.uploadBytesView.setText(FormatUtil.round(pingEntity.getUploadBytes() / (1024.0 * 1024.0), 2) + " MB");
    }

}
