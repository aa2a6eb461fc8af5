/*
 * Lists the repeat choices from the alarm_clock_repeat string array, highlights the current one,
 * and turns a tap into a repeat mask. The first three rows post fixed masks as a CountEvent. The
 * last row dismisses and opens AlarmCustomTimeDialogFragment with the current mask, and that
 * dialog posts the CountEvent instead. newInstance derives the highlighted row from the mask, and
 * onCreate builds the labels and adapter before onViewCreated attaches them to the list.
 */
package com.meizu.watch.alarm;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meizu.watch.R;
import com.meizu.watch.event.CountEvent;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.lib.util.Logger;

public class AlarmRetryTypeDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {
    private static final String logTag = AlarmRetryTypeDialogFragment.class.getSimpleName();
    private static final boolean DEBUG = Logger.debugEnabled;
    /**
     * Loaded in onCreate; its length sets the row count and decides which row opens the custom
     * dialog.
     */
    private String[] repeatLabels;

    private ListView listView;

    private RepeatTypeAdapter adapter;
    /**
     * Row to highlight, fixed at creation; taps never update it because every tap dismisses the
     * dialog.
     */
    private int selectedIndex;
    private int repeatBits;

    public static AlarmRetryTypeDialogFragment newInstance(int repeatBits) {
        int selectedIndex;
        // Maps the mask to a row: 0 to row 0, 0xFE (bits 1 to 7) to row 2, 0x7C (bits 2 to 6) to
        // row 1, and any other mask, such as 0x82, to row 3.
        if (repeatBits == 0x00) {
            selectedIndex = 0;
        } else if (repeatBits == 0xFE) {
            selectedIndex = 2;
        } else if (repeatBits ==  0x7C) {
            selectedIndex = 1;
        } else {
            selectedIndex = 3;
        }
        AlarmRetryTypeDialogFragment typeDialogFragment = new AlarmRetryTypeDialogFragment();
        typeDialogFragment.selectedIndex = selectedIndex;
        typeDialogFragment.repeatBits = repeatBits;
        return typeDialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_alarm_retry_type, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        repeatLabels = getResources().getStringArray(R.array.alarm_clock_repeat);
        adapter = new RepeatTypeAdapter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The last label always opens the custom dialog whatever the array length, and this is
        // checked before the switch, so it takes priority over the fixed masks.
        if (position == repeatLabels.length - 1) {
            dismiss();
            AlarmCustomTimeDialogFragment.newInstance(repeatBits).show(getFragmentManager(), "AlarmRetryCustomeTimeDialogFragment");
        } else {
            // Positions 0 to 2 post the masks that newInstance maps back to rows 0 to 2: 124 is
            // 0x7C and 254 is 0xFE.
            switch (position) {
                case 0:
                    EventBus.post(new CountEvent(0));
                    break;
                case 1:
                    EventBus.post(new CountEvent(124));
                    break;
                case 2:
                    EventBus.post(new CountEvent(254));
                    break;
                default:
                    break;
            }
            dismiss();
        }
    }

    private final class RepeatTypeAdapter extends BaseAdapter {
        public String getItemText(int position) {
            return repeatLabels[position];
        }

        @Override
        public int getCount() {
            return repeatLabels.length;
        }

        @Override
        public Object getItem(int position) {
            return getItemText(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows are reused through the ViewHolder tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_repeat_type, null);
                holder = new ViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.typeInfoText);
                holder.selectIcon = (ImageView) convertView.findViewById(R.id.selectImage);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String text = getItemText(position);
            // The selected row gets alarm_select_color and a visible icon. Other rows reset both,
            // because a recycled row may still carry the highlight from an earlier position.
            if (selectedIndex == position) {
                holder.label.setText(text);
                holder.label.setTextColor(getResources().getColor(R.color.alarm_select_color));
                holder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                holder.label.setText(text);
                holder.label.setTextColor(getResources().getColor(R.color.text_black));
                holder.selectIcon.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    private class ViewHolder {
        TextView label;
        ImageView selectIcon;
    }
}
