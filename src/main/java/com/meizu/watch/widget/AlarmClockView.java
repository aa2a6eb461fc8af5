/*
 * Compound view with editable alarm fields: index, hour and minute text boxes, alarm and repeat
 * switches, and seven weekday buttons. Only the two-argument constructor inflates the layout into
 * this view and binds the fields, and getAlarmClockInfo needs them bound. Text watchers reset
 * out-of-range numbers as they are typed. getAlarmClockInfo checks the values again and packs them
 * into a six-slot int array.
 */
package com.meizu.watch.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.meizu.watch.R;
import com.meizu.watch.lib.util.ByteUtils2;
import com.meizu.watch.lib.widget.SwitchButton;

public class AlarmClockView extends LinearLayout{

    private View rootView;
    private EditText indexEdit;
    private EditText hourEdit;
    private EditText minuteEdit;
    private SwitchButton alarmSwitch;
    private SwitchButton repeatSwitch;
    private CompoundButton[] weekBoxes;

    public AlarmClockView(Context context) {
        super(context);
    }

    public AlarmClockView(Context context, AttributeSet attrs) {
        super(context,attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.alarm_clock_item,this,true);
        bindViews();
    }

    /**
     * Each watcher replaces an out-of-range number with a default. Calling setText inside
     * onTextChanged fires the watcher again with the new in-range text, so the reset stops after
     * one round. Text that ByteUtils2.isNumeric rejects is left as it is, for getAlarmClockInfo to
     * refuse.
     */
    protected void bindViews(){
        indexEdit = (EditText)rootView.findViewById(R.id.idx);
        indexEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String w = charSequence.toString();
                if(ByteUtils2.isNumeric(w)){
                    int value = Integer.parseInt(w);
                    // The index accepts 1-10; 0 or anything above 10 becomes 1.
                    if(value>10||value==0){
                        indexEdit.setText("1");
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        alarmSwitch = (SwitchButton)rootView.findViewById(R.id.alarmSB);
        hourEdit = (EditText)rootView.findViewById(R.id.hour);
        hourEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String w = charSequence.toString();
                if(ByteUtils2.isNumeric(w)){
                    int value = Integer.parseInt(w);
                    // Hours above 23 reset to 0, and minutes above 59 likewise reset to 0.
                    if(value>23){
                        hourEdit.setText("0");
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        minuteEdit = (EditText)rootView.findViewById(R.id.minute);
        minuteEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String w = charSequence.toString();
                if(ByteUtils2.isNumeric(w)){
                    int value = Integer.parseInt(w);
                    if(value>59){
                        minuteEdit.setText("0");
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        repeatSwitch = (SwitchButton)rootView.findViewById(R.id.repeatSB);
        // Slot 0 stays null and is never read. The buttons fill slots 7 down to 1: week7 goes in
        // slot 7, and week1 through week6 go in slots 6 down to 1.
        weekBoxes = new CompoundButton[8];
        weekBoxes[7] = (CompoundButton)rootView.findViewById(R.id.week7);
        weekBoxes[6] = (CompoundButton)rootView.findViewById(R.id.week1);
        weekBoxes[5] = (CompoundButton)rootView.findViewById(R.id.week2);
        weekBoxes[4] = (CompoundButton)rootView.findViewById(R.id.week3);
        weekBoxes[3] = (CompoundButton)rootView.findViewById(R.id.week4);
        weekBoxes[2] = (CompoundButton)rootView.findViewById(R.id.week5);
        weekBoxes[1] = (CompoundButton)rootView.findViewById(R.id.week6);
    }

    /**
     * Returns null when the hour, minute or index text is not numeric or out of range. Otherwise
     * the six slots are hour 0-23, minute 0-59, weekday bit mask, repeat flag 1 or 0, index 1-10,
     * and enable byte. The minute text is read only once the hour is valid.
     */
    public int[] getAlarmClockInfo(){
        int value[] = new int[6];
        String hour = hourEdit.getText().toString();
        if(!ByteUtils2.isNumeric(hour))return null;
        int h = Integer.parseInt(hour);
        if(h<0||h>23)return null;
        value[0] = h;
        String minute = minuteEdit.getText().toString();
        if(!ByteUtils2.isNumeric(minute))return null;
        int m = Integer.parseInt(minute);
        if(m<0||m>59)return null;
        value[1] = m;
        value[2] = 0;

        boolean b=false;
        // Each checked button sets the bit of its slot number: week1 alone gives 1<<6 = 64, week7
        // alone gives 128, and bit 0 is never set.
        for(int i=1;i<8;i++){
            b = weekBoxes[i].isChecked();
            if(b){
                value[2] |=(1<<i);
            }else{
                value[2] &=~(1<<i);
            }
        }
        value[3] = repeatSwitch.isChecked()?1:0;
        // The index is checked last, so a bad index returns null even when the time fields are
        // valid.
        String idx = indexEdit.getText().toString();
        if(!ByteUtils2.isNumeric(idx))return null;
        int _idx = Integer.parseInt(idx);
        if(_idx<1||_idx>10)return null;
        value[4] = _idx;
        // The enable slot takes one of two fixed values, chosen by the alarm switch.
        if(alarmSwitch.isChecked()){
            value[5] = 0x81;
        }else{
            value[5] = 0x80;
        }
        return value;
    }
}
