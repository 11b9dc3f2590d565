/*
 * Shows a five-star rating prompt in a borderless dialog, taking its text, colours, icon, star
 * images and threshold from a Builder. While the dialog is open, a ScaleRingAnimator loops over
 * the stars. A tap stops that loop and plays a bounce up to the tapped star, and the dialog
 * handles the result as the bounce's index listener in onIndexReached. That handler records in
 * shared preferences that the prompt was answered, sends high ratings to IntentUtils.sendRate,
 * cancels the dialog either way and then notifies the builder's RatingSelectionListener. Lifecycle
 * callbacks start and end the looping animation along with an owning component.
 */
package com.albevo.rate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.rating.ui.BounceAnimator;
import app.rating.ui.RateDialogCallbackImpl;
import app.rating.ui.RateDialogDismissCallbackImpl;
import app.rating.ui.RateHelper;
import app.rating.ui.ScaleRingAnimator;
import app.rating.ui.listener.RateDialogCallback;
import app.rating.ui.listener.RateDialogDismissCallback;
import app.rating.ui.listener.RatingSelectionListener;

import com.albevo.xspeed.util.IntentUtils;

import java.util.ArrayList;
import java.util.List;

public class RatingDialog extends AppCompatDialog implements View.OnClickListener,
        DialogInterface.OnDismissListener, BounceAnimator.IndexListener, LifecycleObserver {

    public Context context;
    public Builder builder;
    public TextView titleView;
    public TextView contentView;
    public ImageView iconView;

    /**
     * Copied from the builder at construction; star indexes below it count as a low rating.
     */
    public int threshold;
    /**
     * Set again on every selection and passed to the listener as its second argument.
     */
    public boolean isAboveThreshold = true;
    /**
     * Filled in onCreate from the first star to the fifth, so a star's list position plus one is
     * its rating.
     */
    public List<ImageView> starViews;
    /**
     * Shared by both animators; the builder default holds the disabled image first and the enabled
     * image second.
     */
    public int[] starDrawables;
    public ImageView circleView;
    public ScaleRingAnimator animator;

    /**
     * The third argument is not read here, and Builder.create passes null for it.
     */
    public RatingDialog(Context context, Builder builder, RateDialogCallbackImpl ratingDialogHolder) {
        super(context, 0);
        this.context = context;
        this.builder = builder;

        threshold = this.builder.threshold;
        starDrawables = this.builder.starDrawables;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title: it has to be requested before setContentView,
        // otherwise the window throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Replaces the default window background with a transparent one.
        if (getWindow() != null)
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dialog_rating);

        titleView = findViewById(R.id.dialog_rating_title);
        contentView = findViewById(R.id.dialog_rating_content);
        iconView = findViewById(R.id.dialog_rating_icon);
        starViews = new ArrayList<>();
        starViews.add(findViewById(R.id.dialog_rating_star_one));
        starViews.add(findViewById(R.id.dialog_rating_star_two));
        starViews.add(findViewById(R.id.dialog_rating_star_three));
        starViews.add(findViewById(R.id.dialog_rating_star_four));
        starViews.add(findViewById(R.id.dialog_rating_star_five));
        circleView = findViewById(R.id.dialog_rating_circle);

        titleView.setText(builder.title);
        contentView.setText(builder.content);

        // Animate all stars.
        animator = new ScaleRingAnimator(starViews, circleView, starDrawables);

        // Setup listener to all stars.
        for (ImageView imageView : starViews) {
            imageView.setOnClickListener(this);
        }

        TypedValue tv = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.colorAccent, tv, true);

        // A colour of 0 means the builder set none, so the black resource is used; a nonzero value
        // is read as a colour resource id, not as an ARGB value.
        titleView.setTextColor(Builder.getTitleColor(builder) != 0 ? ContextCompat.getColor(context, Builder.getTitleColor(builder))
                : ContextCompat.getColor(context, R.color.ratting_dialog_black));
        contentView.setTextColor(Builder.getContentColor(builder) != 0 ? ContextCompat.getColor(context, Builder.getContentColor(builder))
                : ContextCompat.getColor(context, R.color.ratting_dialog_black));
        // Fallback used when the builder has no icon: the application's own icon from the package
        // manager.
        Drawable defaultIcon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
        iconView.setImageDrawable(Builder.getIcon(builder) != null ? Builder.getIcon(builder) : defaultIcon);

        // With this listener, onDismiss stops the animation however the dialog closes, including
        // the cancel calls in onIndexReached.
        this.setOnDismissListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Stop the star animation when the dialog goes away.
        animator.stop();
    }

    @Override
    public void onIndexReached(int index) {

        // Written before the threshold check, so any selection, high or low, marks the prompt as
        // answered.
        SharedPreferences.Editor editor = RateHelper.getInstance(this.context).appContext
                .getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit();
        editor.putBoolean("android_rate_is_agree_show_dialog", false);
        editor.apply();

        // Check threshold
        if (index < threshold) {
            // With the default threshold of 5, only the fifth star passes; tapping the fourth
            // gives index 4, and 4 < 5 sends control to this branch.
            isAboveThreshold = false;
            // Each handler is created lazily and then kept on the builder. Later selections in
            // this dialog reuse it; a later dialog of the same builder gets its own.
            if (builder.lessThanThresholdHandler == null
                    || ((RateDialogDismissCallbackImpl) builder.lessThanThresholdHandler).dialog != this) {
                builder.lessThanThresholdHandler = new RateDialogDismissCallbackImpl(this);
            }
            RateDialogDismissCallbackImpl dismissCallback = (RateDialogDismissCallbackImpl) builder.lessThanThresholdHandler;
            // After the check above, the handler's dialog is this dialog, so this cancels the
            // current dialog.
            dismissCallback.dialog.cancel();
        } else {
            isAboveThreshold = true;
            if (builder.greaterThanThresholdHandler == null
                    || ((RateDialogCallbackImpl) builder.greaterThanThresholdHandler).dialog != this) {
                builder.greaterThanThresholdHandler = new RateDialogCallbackImpl(this);
            }
            RateDialogCallbackImpl rateCallback = (RateDialogCallbackImpl) builder.greaterThanThresholdHandler;
            // Opens the rating target for this app's package name; the flag written next records
            // that a high rating was given.
            IntentUtils.sendRate(rateCallback.dialog.context, rateCallback.dialog.context.getPackageName());
            SharedPreferences.Editor thresholdEditor = rateCallback.dialog.context
                    .getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit();
            thresholdEditor.putBoolean("android_rate_is_click_greater_than_threshold", true);
            thresholdEditor.apply();
            rateCallback.dialog.cancel();
        }

        // Runs after either branch has cancelled the dialog, so the listener gets the final index
        // and the threshold result in both cases.
        if (null != builder.listener) {
            builder.listener.onRatingSelected(index, isAboveThreshold);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dialog_rating_star_one || id == R.id.dialog_rating_star_two
                || id == R.id.dialog_rating_star_three || id == R.id.dialog_rating_star_four
                || id == R.id.dialog_rating_star_five) {
            // Stop Animation when click star that can bounce animation run.
            animator.stop();
            // The id check above ensures the view is one of the stars, so indexOf never returns -1
            // here; tapping the third star gives index 3.
            int index = starViews.indexOf(view) + 1;
            // Bounce animation
            BounceAnimator bounce = new BounceAnimator(starViews, index, starDrawables);
            // Set index listener
            bounce.listener = this;
            // Start bounce animation
            bounce.animatorSet.start();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onOwnerStart() {
        // Restarts the loop only if it exists and is idle; animator stays null until onCreate has
        // run, and these checks cover that case.
        if (null != animator && null != animator.loopSet && !animator.loopSet.isRunning())
            animator.loopSet.start();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onOwnerStop() {
        // Ends the loop rather than pausing it when the owner stops; onOwnerStart starts it again.
        if (null != animator && null != animator.loopSet)
            animator.loopSet.end();
    }

    /**
     * Configuration is set by assigning the public fields directly before create. Each call to
     * create builds a new dialog but shares this builder, including its handler fields.
     */
    public static class Builder {

        public final Context context;

        /**
         * Rating indexes run from 1 to 5, so 5 means only a full rating counts as high, while 1
         * would make every rating high.
         */
        public int threshold = 5;

        /**
         * Kept across dialogs; onIndexReached replaces each handler when it belongs to another
         * dialog and casts them to RateDialogCallbackImpl and RateDialogDismissCallbackImpl.
         */
        public RateDialogCallback greaterThanThresholdHandler;
        public RateDialogDismissCallback lessThanThresholdHandler;

        public int[] starDrawables = {R.drawable.ic_star_disable, R.drawable.ic_star_enable};

        public String title;

        public String content;

        /**
         * Colour resource ids; 0 keeps the black default.
         */
        public int titleColor;
        public int contentColor;

        /**
         * When null, the dialog shows the application icon instead.
         */
        public Drawable icon;

        public RatingSelectionListener listener;

        /**
         * The default title and content come from string resources and can be replaced afterwards
         * by assigning the fields.
         */
        public Builder(Context context) {
            this.context = context;
            this.title = this.context.getString(R.string.rating_dialog_title);
            this.content = this.context.getString(R.string.rating_dialog_content);
        }

        public static int getTitleColor(Builder builder) {
            return builder.titleColor;
        }

        public static int getContentColor(Builder builder) {
            return builder.contentColor;
        }

        public static Drawable getIcon(Builder builder) {
            return builder.icon;
        }

        /**
         * The activity becomes the dialog's context, which supplies the theme, colours, package
         * name and preferences.
         */
        public RatingDialog create(Activity activity) {
            return (new RatingDialog(activity, this, null));
        }

    }
}
