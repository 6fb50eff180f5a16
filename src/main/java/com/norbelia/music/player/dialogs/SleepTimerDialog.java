/*
 * Bottom sheet that asks for a sleep-timer length in minutes and passes it to a
 * SleepTimerController. Minutes come either from typing or from a horizontal preset list. The
 * list's adapter gets this dialog as its listener and calls onMinutesSelected, which writes the
 * value into the same field. The add button reads that field, shows an inline error on bad input,
 * and otherwise starts the timer and closes the sheet.
 */
package com.norbelia.music.player.dialogs;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.norbelia.music.player.R;
import com.norbelia.music.player.adapter.SleepTimerAdapter;

import interfaces.SleepTimerController;
import timer.SleepTimerListener;

public class SleepTimerDialog extends BottomSheetDialog implements SleepTimerListener {
    private final TextInputLayout minutesLayout;
    private final TextInputEditText minutesInput;
    private final SleepTimerController timerListener;

    public SleepTimerDialog(Context context, SleepTimerController listener) {
        super(context);
        setContentView(R.layout.dialog_sleep_timer);
        this.timerListener = listener;
        this.minutesLayout = findViewById(R.id.minutes_layout);
        this.minutesInput = findViewById(R.id.minutes_input);
        MaterialButton addButton = findViewById(R.id.add_button);
        RecyclerView recyclerView = findViewById(R.id.preset_list);

        // Any edit clears a previous error, so the message set by submitMinutes goes away as soon
        // as the user starts correcting the value.
        minutesInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                minutesLayout.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Both views are looked up from the layout and may be absent: the list is set up only if
        // it exists, and without an add button the dialog has no way to submit.
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setAdapter(new SleepTimerAdapter(this));
        }

        if (addButton == null) {
            return;
        }
        addButton.setOnClickListener(this::submitMinutes);
    }

    private void submitMinutes(View view) {
        // Empty input, or a number an int cannot hold, shows the error instead of starting.
        if (minutesInput.getText() == null || minutesInput.getText().toString().length() == 0) {
            minutesLayout.setError("Please enter minutes for the timer");
            return;
        }
        int minutes;
        try {
            minutes = Integer.parseInt(minutesInput.getText().toString());
        } catch (NumberFormatException e) {
            minutesLayout.setError("Please enter minutes for the timer");
            return;
        }
        // Example: the text "30" parses to 30, the controller is asked to start a 30-minute timer,
        // and the sheet is then dismissed.
        timerListener.startSleepTimer(minutes);
        dismiss();
    }

    @Override
    public void onMinutesSelected(int minutes) {
        // Only fills the field; the timer starts later, when the add button is pressed.
        minutesInput.setText(String.valueOf(minutes));
    }
}
