/*
 * Keeps one shared helper that holds the application context and a RatingDialog builder.
 * showDialog builds a dialog for an activity that is not finishing and ties it to that activity's
 * lifecycle. shouldResetConnectCount reports whether more whole days have passed since install
 * than the stored count.
 */
package app.rating.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateUtils;

import androidx.fragment.app.FragmentActivity;

import com.albevo.rate.RatingDialog;

import java.util.Date;

public class RateHelper {

	public final Context appContext;
	public RatingDialog.Builder dialogBuilder;
	public int promptCount;
	public boolean debug;
	public int[] excludedSdkVersions;

	public static RateHelper instance;

	public RateHelper(Context context) {
		 appContext = context.getApplicationContext();
		 dialogBuilder = new RatingDialog.Builder(context.getApplicationContext());
		 promptCount = 3;
		 debug = false;
		 excludedSdkVersions = new int[]{};
	}

	/**
	 * Only the first caller's context is used; contexts passed on later calls are ignored.
	 */
	public static RateHelper getInstance(Context context) {
		 if (instance == null) {
			  synchronized (RateHelper.class) {
					if (instance == null) {
						 instance = new RateHelper(context);
					}
			  }
		 }
		 return instance;
	}

	public final void showDialog(final FragmentActivity activity) {
		 if (!activity.isFinishing()) {

			  final RatingDialog dialog = dialogBuilder.create(activity);
			  // The dialog observes the activity lifecycle until it is cancelled.
			  activity.getLifecycle().addObserver(dialog);
			  dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						 // stop observing the activity lifecycle once the dialog is cancelled
						 activity.getLifecycle().removeObserver(dialog);
					}
			  });
			  dialog.show();
		 }
	}

	public final boolean shouldResetConnectCount() {
		 long now = new Date().getTime();
		 // Reads through instance, so getInstance must have run first; a missing install date
		 // counts as 0.
		 long installDate = instance.appContext.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).getLong("android_rate_install_date", 0L);
		 // Counts whole days, rounded down: 3.5 days since install gives 3, which returns true
		 // against a stored 2.
		 int dayCount = (int) ((now - installDate) / DateUtils.DAY_IN_MILLIS);
		 return dayCount > appContext.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).getInt("android_rate_last_connect_date", 0);
	}

}
