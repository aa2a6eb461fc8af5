/*
 * Shows seven day check boxes, pre-checked from the repeat mask given to newInstance. On OK it
 * rebuilds the mask from the boxes, posts it as a CountEvent and dismisses; Cancel dismisses
 * without posting. Bit i (1 to 7) of the mask belongs to weekCheckBoxes[i], and bit 0 and slot 0
 * take no part.
 */
package com.meizu.watch.alarm;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;

import com.meizu.watch.R;
import com.meizu.watch.event.CountEvent;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.lib.util.Logger;

public class AlarmCustomTimeDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String logTag = AlarmCustomTimeDialogFragment.class.getSimpleName();
    private static final boolean DEBUG = Logger.debugEnabled;

    private Button cancelButton;
    private Button okButton;
    /**
     * Starts as the mask passed to newInstance and is overwritten with the checked days when OK is
     * pressed.
     */
    private int repeatBits;
    /**
     * Eight slots so a day bit can index the array directly; index 0 stays null and both loops run
     * from 1 to 7.
     */
    private CompoundButton[] weekCheckBoxes = new CompoundButton[8];


    public static AlarmCustomTimeDialogFragment newInstance(int repeatBits) {
        AlarmCustomTimeDialogFragment customTimeDialogFragment = new AlarmCustomTimeDialogFragment();
        customTimeDialogFragment.repeatBits = repeatBits;
        return customTimeDialogFragment;
    }

    private boolean isRepeatDay(int day) {
        // Tests bit day of the mask; with 0x7C, days 2 through 6 return true and days 1 and 7
        // return false.
        return (repeatBits & (0x1 << day)) != 0x00;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_input_alarm_custome_time, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cancelButton = (Button) view.findViewById(R.id.set_alarm_input_name_cancelBtn);
        okButton = (Button) view.findViewById(R.id.set_alarm_input_name_okBtn);
        // Ids are assigned in reverse: set_alarm_week7 goes to index 7, then set_alarm_week1 to
        // index 6 down to set_alarm_week6 at index 1, so a box's bit follows its array index, not
        // its id suffix.
        weekCheckBoxes[7] = (CompoundButton) view.findViewById(R.id.set_alarm_week7);
        weekCheckBoxes[6] = (CompoundButton) view.findViewById(R.id.set_alarm_week1);
        weekCheckBoxes[5] = (CompoundButton) view.findViewById(R.id.set_alarm_week2);
        weekCheckBoxes[4] = (CompoundButton) view.findViewById(R.id.set_alarm_week3);
        weekCheckBoxes[3] = (CompoundButton) view.findViewById(R.id.set_alarm_week4);
        weekCheckBoxes[2] = (CompoundButton) view.findViewById(R.id.set_alarm_week5);
        weekCheckBoxes[1] = (CompoundButton) view.findViewById(R.id.set_alarm_week6);
        // Runs only after all seven slots are filled; an id missing from the layout would leave a
        // null slot and fail here.
        for (int i = 1; i < 8; i++) {
            weekCheckBoxes[i].setChecked(isRepeatDay(i));
        }
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_alarm_input_name_cancelBtn:
                dismiss();
                break;
            case R.id.set_alarm_input_name_okBtn:
                // Starts from zero so days unchecked in the dialog are cleared; with only boxes 2
                // and 3 checked the result is 0x0C.
                repeatBits = 0;
                for (int i = 1; i < 8; i++) {
                    if (weekCheckBoxes[i].isChecked()) {
                        if (weekCheckBoxes[i].isChecked()) {
                            repeatBits |= 0x1 << i;
                        } else {
                            repeatBits &= ~(0x1 << i);
                        }
                    }
                }
                // SetAlarmFragment handles this CountEvent and takes count as its new repeat mask.
                EventBus.post(new CountEvent(repeatBits));
                dismiss();
                break;
            default:
                break;
        }
    }
}
