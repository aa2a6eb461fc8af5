/*
 * Settings screen for the find-phone feature. A switch saved in AppSettings shows or hides a ring
 * picker. The picker lists alarm ringtone titles from RingtoneManager and marks the saved index. A
 * tap saves the new index and plays that tone as a preview, stopping the one before it. The list
 * and its adapter are rebuilt on every onResume, and a playing preview stops when the switch is
 * turned off or the fragment stops.
 */
package com.meizu.watch.settings;

import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Bind;

import com.analytics.agent.AnalyticsAgent;
import com.meizu.watch.R;
import com.meizu.watch.adapter.SingleChoiceAdapter;
import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.lib.widget.SwitchButton;
import com.meizu.watch.lib.widget.TitleBarLayout;

import java.util.ArrayList;
import java.util.List;

public class FindPhoneFragment extends BaseFragment {

    public static final String TAG = FindPhoneFragment.class.getSimpleName();
    @Bind(R.id.titleBarFrame)
    TitleBarLayout mTitleBar;
    @Bind(R.id.selectRing)
    LinearLayout mSelectRing;
    @Bind(R.id.listView)
    ListView mListView;
    @Bind(R.id.findPhoneSwitch)
    SwitchButton mFindPhoneSwitch;
    /**
     * Titles in cursor order, so a list position is also the position passed to
     * RingtoneManager.getRingtone.
     */
    private List<String> ringtoneNames = new ArrayList<String>();
    private RingtoneManager ringtoneManager;
    private Ringtone currentRingtone;
    private int selectedRingIndex;
    private SingleChoiceAdapter ringtoneAdapter;

    private void loadRingtones() {
        // Called on every onResume, so the list is cleared first to avoid duplicate titles.
        ringtoneNames.clear();
        ringtoneManager = new RingtoneManager(getActivity());
        ringtoneManager.setType(RingtoneManager.TYPE_ALARM);
        Cursor cursor = ringtoneManager.getCursor();
        // An empty cursor leaves the list empty and the picker with no rows.
        if (cursor.moveToFirst()) {
            ringtoneNames.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
            while (cursor.moveToNext()) {
                ringtoneNames.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
            }
        }
        // The saved index is handed to the adapter as its initial selection.
        selectedRingIndex = AppSettings.getInstance().getFindPhoneRingIndex();
        ringtoneAdapter = new SingleChoiceAdapter(getActivity(), ringtoneNames, selectedRingIndex, false);
        mListView.setAdapter(ringtoneAdapter);
        // A tap highlights the row, saves its position and plays it at once.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ringtoneAdapter.setSelected(i);
                selectedRingIndex = i;
                AppSettings.getInstance().setFindPhoneRingIndex(i);
                playRingtone(i);
            }
        });
    }

    /**
     * Stops any preview that is playing, then plays the tone at index; any exception, such as one
     * from a position with no tone, is swallowed, so a failed preview is silent rather than fatal.
     */
    private void playRingtone(int index) {
        try {
            // Without a manager yet, one is made and its cursor loaded before getRingtone reads a
            // position from it.
            if (ringtoneManager == null) {
                ringtoneManager = new RingtoneManager(getActivity());
                ringtoneManager.setType(RingtoneManager.TYPE_ALARM);
                ringtoneManager.getCursor();
                currentRingtone = ringtoneManager.getRingtone(index);
            } else if (currentRingtone != null && currentRingtone.isPlaying()) {
                currentRingtone.stop();
            }
            currentRingtone = ringtoneManager.getRingtone(index);
            currentRingtone.play();
        } catch (Exception e) {

        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_find_phone, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        // The initial state is set before the listener is attached, so no change callback fires
        // for it.
        mFindPhoneSwitch.setCheckedUpdate(AppSettings.getInstance().isFindPhoneEnabled());
        if (AppSettings.getInstance().isFindPhoneEnabled()) {
            mSelectRing.setVisibility(View.VISIBLE);
        } else {
            mSelectRing.setVisibility(View.GONE);
        }
        mFindPhoneSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.getInstance().setFindPhoneEnabled(isChecked);
                if (isChecked) {
                    mSelectRing.setVisibility(View.VISIBLE);
                } else {
                    mSelectRing.setVisibility(View.GONE);
                    // Turning the feature off also silences a preview that is still playing.
                    if (currentRingtone != null && currentRingtone.isPlaying()) {
                        currentRingtone.stop();
                    }
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops a preview so it does not keep sounding after the screen is left.
        if (currentRingtone != null && currentRingtone.isPlaying()) {
            currentRingtone.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause.
        AnalyticsAgent.onPageStart(TAG);
        mTitleBar.setTitle(getString(R.string.settings_find_phone), true);
        mTitleBar.refresh();
        loadRingtones();
        if (Logger.debugEnabled) Logger.logger1.warn(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsAgent.onPageEnd(TAG);
    }
}
