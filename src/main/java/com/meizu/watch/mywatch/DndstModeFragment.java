/*
 * Shows a do-not-disturb settings screen: a switch that turns the mode on or off and, while it is
 * on, a two-row list for the start and end times. The values are read from and written to
 * CommandHelper rather than kept in the fragment. onViewInflated attaches the adapter and the
 * listeners. The switch listener stores the new state and shows or hides the list, and a row click
 * opens a time dialog whose confirmation stores the time and calls refreshViews. refreshViews also
 * runs on every onStart, redrawing the rows and syncing the list and switch to the stored state.
 */
package com.meizu.watch.mywatch;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.analytics.agent.AnalyticsAgent;
import com.meizu.watch.R;
import com.meizu.watch.health.IntTriple;
import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.lib.widget.SwitchButton;
import com.meizu.watch.lib.widget.TitleBarLayout;
import com.meizu.watch.util.CommandHelper;
import com.meizu.watch.util.DialogUtils;

public class DndstModeFragment extends BaseFragment {

  public static final String TAG = DndstModeFragment.class.getSimpleName();

  /**
   * Static, so every instance shares it; SparseArray keeps keys in ascending order, so the
   * start-time row sits at position 0 and the end-time row at position 1.
   */
  private static SparseArray<ModeItem> items = new SparseArray<>(2);

  // The keys double as item ids for the start and end time rows
  static {
    items.put(-87162880, new ModeItem(R.string.set_remind_dndst_start_time, true));
    items.put(-87162879, new ModeItem(R.string.set_remind_dndst_end_time, true));
  }

  private ItemAdapter adapter;

  @Bind(R.id.titleBarFrame) TitleBarLayout mTitleBar;
  @Bind(R.id.listView) ListView mListView;
  @Bind(R.id.topInfo) LinearLayout mTopInfo;
  @Bind(R.id.dndstSwitch) SwitchButton mDndstSwitch;

  /**
   * Needs the adapter created in onViewInflated. Invalidating the adapter makes getView re-read
   * the formatted times, so a newly confirmed time appears in its row; the list is visible only
   * while the stored switch state is on.
   */
  private void refreshViews() {
    adapter.refresh();
    if (CommandHelper.getDndstSwitch()) {
      mListView.setVisibility(View.VISIBLE);
    } else {
      mListView.setVisibility(View.GONE);
    }
    mDndstSwitch.setCheckedUpdate(CommandHelper.getDndstSwitch());
  }

  @Override
  public View createView(LayoutInflater inflater, ViewGroup container) {
    return inflater.inflate(R.layout.fragment_dndst_mode, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onViewInflated(View rootView) {
    super.onViewInflated(rootView);
    adapter = new ItemAdapter(getActivity());
    mListView.setAdapter(adapter);

    // Stores the switch state and updates the list's visibility directly, so the list follows the
    // switch without a full refreshViews.
    mDndstSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          mListView.setVisibility(View.VISIBLE);
        } else {
          mListView.setVisibility(View.GONE);
        }
        CommandHelper.setDndstSwitch(isChecked);
      }
    });
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // A row's id is its items key, so these cases match the keys put in the static block; a
        // click on any other id does nothing.
        switch ((int) adapter.getItemId(i)) {
          case -87162880:
            // Passes the current start first and the end second; on confirm the new start is
            // stored and the rows are redrawn.
            DialogUtils
                .showTimeSelectDialog(getActivity(), R.string.set_remind_dndst_start_time,
                    CommandHelper.getDndstStart(), CommandHelper.getDndstEnd(),
                    new DialogUtils.OnTimeConfirmListener() {
                      @Override
                      public void onTimeConfirmed(IntTriple time) {
                        CommandHelper.setDndstStart(time);
                        refreshViews();
                      }
                    });
            break;
          case -87162879:
            // Mirrors the start case with the two times swapped: the current end first, then the
            // start.
            DialogUtils
                .showTimeSelectDialog(getActivity(), R.string.set_remind_dndst_end_time,
                    CommandHelper.getDndstEnd(), CommandHelper.getDndstStart(),
                    new DialogUtils.OnTimeConfirmListener() {
                      @Override
                      public void onTimeConfirmed(IntTriple time) {
                        CommandHelper.setDndstEnd(time);
                        refreshViews();
                      }
                    });
            break;
        }
      }
    });
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void onStart() {
    super.onStart();

    AnalyticsAgent.onPageStart(TAG);
    // Title and rows are refreshed on each start, so values changed while the fragment was stopped
    // are shown again.
    mTitleBar.setTitle(getString(R.string.set_remind_dndst_title), true);
    mTitleBar.refresh();

    refreshViews();

    if (Logger.debugEnabled) {
      Logger.defaultLogger.debug(TAG, "onResume");
    }
  }

  @Override
  public void onStop() {
    super.onStop();

    AnalyticsAgent.onPageEnd(TAG);
  }

  /**
   * One row: its title string resource, an optional summary, and whether the arrow icon is shown.
   */
  private static class ModeItem {

    int titleRes;
    String summary;
    boolean showArrow;

    public ModeItem(int titleRes, String summary, boolean showArrow) {
      this.titleRes = titleRes;
      this.summary = summary;
      this.showArrow = showArrow;
    }

    public ModeItem(int titleRes, boolean showArrow) {
      this(titleRes, null, showArrow);
    }
  }

  /**
   * Caches a row's child views in the row's tag, so reused rows skip findViewById.
   */
  public class ViewHolder {

    public TextView title;
    public TextView info;
    public ImageView arrow;
  }

  /**
   * Maps positions to entries with valueAt and to ids with keyAt on the same static map, which
   * keeps position, entry and id aligned.
   */
  private class ItemAdapter extends BaseAdapter {

    private final LayoutInflater inflater;

    public ItemAdapter(Context context) {
      inflater = LayoutInflater.from(context);
    }

    public ModeItem getEntry(int position) {
      return items.valueAt(position);
    }

    public void refresh() {
      notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public Object getItem(int position) {
      return getEntry(position);
    }

    @Override
    public long getItemId(int position) {
      return items.keyAt(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      // A new row is inflated and its children looked up only when no view is offered for reuse;
      // otherwise the holder stored in the tag is reused.
      if (convertView == null) {
        holder = new ViewHolder();
        convertView = inflater.inflate(R.layout.list_item_watch_info, parent, false);
        convertView.setTag(holder);
        holder.arrow = (ImageView) convertView.findViewById(R.id.arrowImg);
        holder.title = (TextView) convertView.findViewById(R.id.title);
        holder.info = (TextView) convertView.findViewById(R.id.info);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      ModeItem item = getEntry(position);
      holder.title.setTextColor(getResources().getColor(R.color.my_watch_title_text_color));
      holder.info.setTextColor(getResources().getColor(R.color.my_watch_info_text_color));
      holder.title.invalidate();
      holder.info.invalidate();
      holder.arrow.setVisibility(item.showArrow ? View.VISIBLE : View.GONE);
      holder.title.setText(item.titleRes);

      String info = null;

      // The info text comes from CommandHelper's formatted times at draw time, not from ModeItem,
      // so it shows the latest stored value; an id with no case leaves info null, which setText
      // shows as empty text.
      switch ((int) getItemId(position)) {
        case -87162880:
          info = CommandHelper.formatDndstStart();
          break;
        case -87162879:
          info = CommandHelper.formatDndstEnd();
          break;
      }

      holder.info.setText(info);
      return convertView;
    }
  }
}
