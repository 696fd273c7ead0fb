/*
 * Decides when to ask for a rating and builds the rating dialog. Counts of app opens and of
 * boost-or-clean runs live in a private SharedPreferences file, and showIfNeeded shows the dialog
 * once either count reaches 4, unless the never-again flag is set or the country code is "ID". The
 * dialog starts with a Later button. Picking 1 to 4 stars switches it to an email feedback flow
 * and 5 stars to a store link, and these buttons set the never-again flag. Any dismissal resets
 * both counters.
 */
package com.smart.clean.ui.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.ui.util.CountryCodeProvider;
import com.smart.clean.ui.view.widgets.CustomRatingBar;
import com.smart.utils.log.Logger;
import com.smart.utils.stats.Analytics;

public class RateUsDialog {
    private static final String TAG = "RateUs";
    private static final String RATE_US = "rate_us";
    private static final String NOT_SHOW_AGAIN = "not_show_again";
    private static final String BOOST_OR_CLEAN_TIMES = "boost_or_clean_times";
    private static final String OPEN_APP_TIMES = "open_app_times";
    /**
     * Every instance opens the same prefs file by name, so counters and flags are shared between
     * instances.
     */
    private SharedPreferences prefs;
    // Shared by every instance, so that the screen which opened the dialog can dismiss it.
    private static AlertDialog dialog;
    /**
     * These three are set only in show(), so the setup methods work only after show() has run on
     * the same instance.
     */
    private TextView positiveButton;
    private TextView negativeButton;
    private TextView ratingMessage;

    private RateUsDialog(Context context) {
        prefs = context.getSharedPreferences(RATE_US, Context.MODE_PRIVATE);
    }

    public static RateUsDialog newInstance(Context context) {
        return new RateUsDialog(context);
    }

    /**
     * Replaces the Later listener that show() put on the positive button, so after five stars that
     * button opens the app's store page. The negative button appears too, and both buttons set the
     * never-again flag.
     */
    private void setupFiveStars(int numStars) {
        final Context context = positiveButton.getContext();

        positiveButton.setText(context.getString(R.string.rate_us));
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logAction("Five Stars");
                dialog.dismiss();
                disableForever();

                Context context = v.getContext();
                Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store screen out of the back stack once the user leaves it.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    context.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // Used when no app handles the market scheme: the same package page is opened
                    // through a web address instead.
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                }
            }
        });

        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logAction("Five Stars Cancel");
                dialog.dismiss();
                disableForever();
            }
        });

        ratingMessage.setText(context.getString(R.string.rateus_msg));

        positiveButton.setTextColor(context.getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Used for 1 to 4 stars. The positive button becomes a feedback button that logs the count,
     * for example "Not Five Stars Num = 3", and opens an email chooser.
     */
    private void setupFeedback(final int numStars) {
        Context context = positiveButton.getContext();

        positiveButton.setText(context.getString(R.string.feed_back));
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logAction("Not Five Stars Num = " + numStars);
                dialog.dismiss();
                disableForever();

                Intent intent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
                // A mailto URI with ACTION_SENDTO limits the chooser to email apps.
                intent.setData(Uri.fromParts("mailto", "feedback@mail.example", null));
                v.getContext().startActivity(
                        Intent.createChooser(
                                intent,
                                v.getContext().getResources().getString(R.string.email_us_title)));
            }
        });

        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logAction("Not Five Stars Cancel");
                dialog.dismiss();
                disableForever();
            }
        });

        ratingMessage.setText(context.getString(R.string.feedback_msg));

        positiveButton.setTextColor(context.getResources().getColor(R.color.colorPrimary));
    }

    /**
     * True once the stored open count is 4 or more; for example, four incrementOpenCount calls
     * since the last reset are enough.
     */
    private boolean isOpenCountReached() {
        Log.d(TAG, "openAppFiveTimes " + prefs.getInt(OPEN_APP_TIMES, 0));
        return prefs.getInt(OPEN_APP_TIMES, 0) >= 4;
    }

    private boolean isBoostCountReached() {
        Log.d(TAG, "boostOrCleanFiveTimes" + prefs.getInt(BOOST_OR_CLEAN_TIMES, 0));
        return prefs.getInt(BOOST_OR_CLEAN_TIMES, 0) >= 4;
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public void incrementOpenCount() {
        Log.d(TAG, "addAppOpenTimes");
        int count = prefs.getInt(OPEN_APP_TIMES, 0);
        // Reads, adds one and writes back. apply() updates the in-memory prefs at once and writes
        // to disk in the background.
        prefs.edit().putInt(OPEN_APP_TIMES, ++count).apply();
    }

    public void showIfNeeded(Context context) {
        Logger.log(TAG, "getUserCountry = " + CountryCodeProvider.getCountryCode(context));
        // getCountryCode must not return null, because equalsIgnoreCase is called on its result.
        // The two counts are OR-ed, so 4 opens with 0 boosts is enough.
        if (!CountryCodeProvider.getCountryCode(context).equalsIgnoreCase("ID")) {
            if (prefs.getBoolean(NOT_SHOW_AGAIN, false)) {
                return;
            } else {
                if (isBoostCountReached() || isOpenCountReached()) {
                    show(context);
                }
            }
        }
    }

    public void incrementBoostCount() {
        int count = prefs.getInt(BOOST_OR_CLEAN_TIMES, 0);
        // Same read, increment and write as incrementOpenCount, but on the boost-or-clean counter.
        prefs.edit().putInt(BOOST_OR_CLEAN_TIMES, ++count).apply();
    }

    public void show(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.d_rating, null);
        // Each call builds a new dialog and overwrites the static field. The dismiss listener
        // clears the field only if it still points at this dialog, so a newer dialog from a later
        // call is kept.
        dialog = new AlertDialog.Builder(context, R.style.RateAlertDialogStyle)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Any dismissal zeroes both counters, so a threshold must be reached again
                        // before the next showing.
                        resetCounters();
                        if (RateUsDialog.dialog == dialog) {
                            RateUsDialog.dialog = null;
                        }
                    }
                })
                .create();

        // requestWindowFeature must come before the dialog's content is created, so it runs
        // between create() and show().
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setView(dialogView);

        positiveButton = (TextView) dialogView.findViewById(R.id.postive_button);
        // The initial Later action zeroes the counters without setting the never-again flag, so
        // the dialog can appear again later.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logAction("Later");
                resetCounters();
                dialog.dismiss();
            }
        });

        positiveButton.setText(context.getString(R.string.later));
        positiveButton.setTextColor(Color.BLACK);

        negativeButton = (TextView) dialogView.findViewById(R.id.negative_button);

        ratingMessage = (TextView) dialogView.findViewById(R.id.rating_msg);
        ratingMessage.setText(context.getString(R.string.try_to_rate_us_msg));
        CustomRatingBar customRatingBar = (CustomRatingBar) dialogView.findViewById(R.id.ratingBar);

        customRatingBar.setOnRatingChangeListener(new CustomRatingBar.RatingChangeListener() {
            @Override
            public void onRatingChanged(int numStars) {
                // A value outside 1 to 5, such as 0, matches no case and leaves the buttons as
                // they are.
                switch (numStars) {
                    case 1:
                        setupFeedback(1);
                        break;
                    case 2:
                        setupFeedback(2);
                        break;
                    case 3:
                        setupFeedback(3);
                        break;
                    case 4:
                        setupFeedback(4);
                        break;
                    case 5:
                        setupFiveStars(5);
                        break;
                }
            }
        });
        Analytics.logAction("dialog show");
        // Only an Activity that is not finishing shows the dialog. With any other context the
        // dialog is built and stored but not displayed, although the show event has already been
        // logged.
        if (context != null && context instanceof Activity) {
            if(!((Activity) context).isFinishing()) {
                dialog.show();
            }
        }
    }

    public void resetCounters() {
        prefs.edit().putInt(BOOST_OR_CLEAN_TIMES, 0).apply();
        prefs.edit().putInt(OPEN_APP_TIMES, 0).apply();
    }

    /**
     * Nothing in this class clears the flag, so showIfNeeded returns early from then on; calling
     * show() directly still displays the dialog.
     */
    public void disableForever() {
        prefs.edit().putBoolean(NOT_SHOW_AGAIN, true).apply();
    }
}
