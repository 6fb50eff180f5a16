/*
 * Bottom sheet that shows the time left on the sleep timer and offers to close it or cancel the
 * timer. The constructor subscribes to the controller's observable remaining-milliseconds state
 * and reformats the text on each update. The stop button cancels the timer through the same
 * controller before dismissing.
 */
package com.norbelia.music.player.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.norbelia.music.player.R;

import java.util.Locale;

import interfaces.SleepTimerController;

public class SleepTimerDisplayDialog extends BottomSheetDialog {
    private final SleepTimerController sleepTimer;

    public SleepTimerDisplayDialog(Context context, SleepTimerController sleepTimer) {
        super(context);
        setContentView(R.layout.dialog_sleep_timer_display);
        this.sleepTimer = sleepTimer;
        TextView remaining = findViewById(R.id.sleep_timer_remaining);
        MaterialButton closeButton = findViewById(R.id.close_button);
        MaterialButton stopButton = findViewById(R.id.stop_timer_button);
        if (remaining != null) {
            // Observed with the dialog's own lifecycle, which ends when it is dismissed.
            sleepTimer.getSleepTimerState().observe(this, (v) -> this.showRemaining(remaining, v));
        }

        if (closeButton != null) {
            closeButton.setOnClickListener(this::onCloseClick);
        }

        if (stopButton != null) {
            stopButton.setOnClickListener(this::onStopTimerClick);
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds with integer division and drops any part
     * of a second. Minutes and seconds are zero-padded but hours are not. Example: 3,725,000 ms is
     * 3725 s, which gives 1 hour, 62 % 60 = 2 minutes and 5 seconds, shown as "1:02:05".
     */
    private String formatDuration(long milliseconds) {
        int seconds = (int) (milliseconds / 1000);
        int hours = seconds / (60 * 60);
        int minutes = (seconds / 60) % 60;
        seconds = seconds % 60;
        return String.format(Locale.getDefault(), "%1d:%02d:%02d", hours, minutes, seconds);
    }

    private void showRemaining(TextView remaining, Long milliseconds) {
        remaining.setText(formatDuration(milliseconds));
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onStopTimerClick(View view) {
        sleepTimer.cancelSleepTimer();
        dismiss();
    }
}
