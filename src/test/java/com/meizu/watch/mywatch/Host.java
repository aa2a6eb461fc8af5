package com.meizu.watch.mywatch;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meizu.watch.AppHost;
import com.meizu.watch.R;
import com.meizu.watch.ServiceHost;
import com.meizu.watch.ble.WatchManager;
import com.meizu.watch.bindwatch.BindActivity;
import com.meizu.watch.main.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandInWatch;

/**
 * The phone around the app for the my-watch tests: starts the app with the stand-in watch linked,
 * delivers each startService to the running service (creating it once, as the system does) and
 * reads the list rows of the my-watch screens.
 */
final class Host extends ServiceHost {

    final StandInWatch watch;

    private Host(StandInWatch watch) {
        this.watch = watch;
    }

    /** The app started with its bound watch, which links up. */
    static Host linked() {
        return linked(AppHost.boundWatch());
    }

    /** The app started with this bound watch (from AppHost.boundWatch()), which links up. */
    static Host linked(StandInWatch watch) {
        Host host = new Host(watch);
        host.start();
        host.awaitLink();
        return host;
    }

    /** The app started with no watch bound, then the watch bound through the bind screen. */
    static Host firstBind(StandInWatch watch) {
        Host host = new Host(watch);
        host.start();
        Robolectric.buildActivity(BindActivity.class, new Intent(RuntimeEnvironment.getApplication(), BindActivity.class)
                .putExtra("mac", watch.address)).setup();
        host.awaitLink();
        return host;
    }

    private void start() {
        AppHost.provideBoundServices();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        AppHost.run(400);
        deliverStarts();
        run(300);
    }

    private void awaitLink() {
        if (!until(() -> WatchManager.getInstance().isAuthenticated(), 20000)) {
            throw new AssertionError("the watch did not link up");
        }
        run(300);
    }

    /** Opens the "My watch" page. */
    static MyWatchActivity openPage() {
        MyWatchActivity page = Robolectric.buildActivity(MyWatchActivity.class).setup().get();
        AppHost.run(100);
        return page;
    }

    /** The fragment shown in the activity's container. */
    static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The rows of the list with this id in the activity, as "title: info" (also rows scrolled off). */
    static List<String> rows(Activity activity, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView info = (TextView) row.findViewById(R.id.info);
            rows.add(((TextView) row.findViewById(R.id.title)).getText() + ": " + (info == null ? "" : info.getText()));
        }
        return rows;
    }

    /** Taps (or long-presses) the row whose title is the given string resource. */
    static void tapRow(Activity activity, int titleRes, boolean longPress) {
        ListView list = (ListView) activity.findViewById(R.id.listView);
        String title = activity.getString(titleRes);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (title.contentEquals(((TextView) row.findViewById(R.id.title)).getText())) {
                if (longPress) {
                    list.getOnItemLongClickListener().onItemLongClick(list, row, i, adapter.getItemId(i));
                } else {
                    list.performItemClick(row, i, adapter.getItemId(i));
                }
                AppHost.run(200);
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }
}
