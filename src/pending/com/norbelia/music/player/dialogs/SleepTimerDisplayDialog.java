package com.norbelia.music.player.dialogs;

import common.IdRes;
import common.LayoutRes;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;

import java.util.Locale;

import timer.SleepTimerController;

/**
 * Shows the remaining time of the running sleep timer and lets the user close the sheet or cancel
 * the timer.
 */
public class SleepTimerDisplayDialog extends BottomSheetDialog {
    private final SleepTimerController sleepTimer;

    public SleepTimerDisplayDialog(Context context, SleepTimerController sleepTimer) {
        super(context);
        setContentView(LayoutRes.dialog_sleep_timer_display);
        this.sleepTimer = sleepTimer;
        TextView remaining = findViewById(IdRes.sleep_timer_remaining);
        MaterialButton closeButton = findViewById(IdRes.close_button);
        MaterialButton stopButton = findViewById(IdRes.stop_timer_button);
        if (remaining != null) {
            // The context is cast to LifecycleOwner, so this dialog must be created from a
            // lifecycle-owning host such as an activity.
            sleepTimer.getRemaining().j((LifecycleOwner) context, (v) -> this.showRemaining(remaining, (Long) v));
        }

        if (closeButton != null) {
            closeButton.setOnClickListener(this::onCloseClick);
        }

        if (stopButton != null) {
            stopButton.setOnClickListener(this::onStopTimerClick);
        }
    }

    private String formatDuration(long milliseconds) {
        // Example: 3725000 ms is 3725 s, shown as 1:02:05. Hours are not wrapped at 24.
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
        sleepTimer.cancel();
        dismiss();
    }
}
