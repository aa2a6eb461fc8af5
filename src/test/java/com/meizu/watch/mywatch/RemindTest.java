/*
 * Drives the reminder settings against a linked watch and checks what reaches it. The call and SMS
 * switches set bits in the stored switch flags. A do-not-disturb window covering the current hour
 * holds back a ringing call. Only apps ticked in the app chooser have their notifications
 * forwarded. Events come in through a broadcast, the telephony shadow and direct listener calls,
 * and each check waits past the forwarding delay.
 */
package com.meizu.watch.mywatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.provider.Telephony;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.meizu.watch.AppHost;
import com.meizu.watch.R;
import com.meizu.watch.health.IconItem;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.notification.AppNlService;
import com.meizu.watch.util.CommandHelper;
import com.meizu.watch.widget.NumberSelector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RemindTest {

    private static final String CHAT = "com.example.chat";

    @After
    public void forgetApp() {
        AppHost.reset();
    }

    /**
     * Finds the toggle in the row'th child of a list; getChildAt counts only laid-out rows, so the
     * row must be on screen.
     */
    private static CompoundButton toggle(View page, int listId, int row) {
        ListView list = (ListView) page.findViewById(listId);
        return (CompoundButton) list.getChildAt(row).findViewById(R.id.toggle);
    }

    /** Waits as long as the app's forwarding does (3 s before it sends) and gives the watch's count. */
    private static int forwarded(Host host, String what) {
        // 4500 ms covers the 3 s send delay with margin. The count runs over every notification
        // the watch has received in the test, so it is cumulative: a later call still returning 1
        // means nothing new was forwarded.
        host.run(4500);
        int n = 0;
        for (String s : host.watch.notifications) if (s.equals(what)) n++;
        return n;
    }

    /**
     * Registers a package with the shadow package manager, giving it an application info labelled
     * with the package name, so the app chooser can list it.
     */
    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static void notify(String pkg) {
        // Builds the notification listener service and calls its posted callback directly with a
        // notification from pkg, as the system would on delivery.
        AppNlService listener = Robolectric.buildService(AppNlService.class).create().get();
        listener.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, 10001, 0,
                new Notification(), Process.myUserHandle(), null, System.currentTimeMillis()));
    }

    @Test
    public void callAndSmsSwitchesAndTheDndWindowDecideWhatIsForwarded() {
        Host host = Host.linked();
        Application app = RuntimeEnvironment.getApplication();
        MyWatchActivity page = Host.openPage();
        Host.tapRow(page, R.string.my_watch_notify, false);
        View remind = Host.shown(page).getView();

        // The second switch row is expected to set bit 11 of the switch flags, after which an SMS
        // broadcast reaches the watch once as "800".
        toggle(remind, R.id.listView1, 1).performClick();
        assertTrue(CommandHelper.isBitSet(AppSettings.getInstance().getSwitchFlags(), 11));
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
        assertEquals(1, forwarded(host, "800"));

        // The first row sets bit 10, after which a ringing call is forwarded once as "400". The
        // call is set back to idle so the next ring is a new call.
        toggle(remind, R.id.listView1, 0).performClick();
        assertTrue(CommandHelper.isBitSet(AppSettings.getInstance().getSwitchFlags(), 10));
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        assertEquals(1, forwarded(host, "400"));
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);

        remind.findViewById(R.id.dndstModeBtn).performClick();
        host.run(200);
        View dnd = Host.shown(page).getView();
        ((CompoundButton) dnd.findViewById(R.id.dndstSwitch)).performClick();
        // A window from this hour to midnight (from midnight to 01:00 in the first hour).
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        ListView times = (ListView) dnd.findViewById(R.id.listView);
        // At 14:xx row 0 is chosen and its hour picker dragged 14 items up, giving the window from
        // 14:00 to midnight described above. At hour 0, row 1 is dragged 1 item instead, giving
        // midnight to 01:00.
        int row = hour == 0 ? 1 : 0;
        times.performItemClick(times.getChildAt(row), row, times.getAdapter().getItemId(row));
        host.run(200);
        NumberSelector hours = (NumberSelector) ShadowDialog.getLatestDialog().findViewById(R.id.hourPicker);
        SetTargetTest.drag(hours, hour == 0 ? 1 : hour);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
        assertTrue(CommandHelper.getDndstSwitch());
        assertTrue(CommandHelper.isInDndstPeriod());

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        // Still 1 because the count is cumulative: inside the window this second ring is not
        // forwarded.
        assertEquals(1, forwarded(host, "400"));
    }

    @Test
    public void onlyTheAppsChosenInAppRemindAreForwarded() {
        install(CHAT);
        install("com.example.other");
        Host host = Host.linked();
        ActivityController<MyWatchActivity> pageController = Robolectric.buildActivity(MyWatchActivity.class).setup();
        MyWatchActivity page = pageController.get();
        Host.tapRow(page, R.string.my_watch_notify, false);
        View remind = Host.shown(page).getView();
        assertEquals(0, ((ListView) remind.findViewById(R.id.listView2)).getCount());

        ((CompoundButton) remind.findViewById(R.id.appTotalSwitch)).performClick();
        // Turning on the app total switch sets bit 0 and shows a dialog, which is dismissed so the
        // next click reaches the page.
        assertTrue(CommandHelper.isBitSet(AppSettings.getInstance().getSwitchFlags(), 0));
        ShadowDialog.getLatestDialog().dismiss();
        remind.findViewById(R.id.selectApp).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppRemindActivity.class.getName(), next.getComponent().getClassName());
        // Pausing here and resuming once the chooser finishes mirrors leaving the page and coming
        // back. After that, the remind list is expected to show the one chosen app.
        pageController.pause();
        AppRemindActivity chooser = Robolectric.buildActivity(AppRemindActivity.class, next).setup().get();
        host.run(200);
        ListView apps = (ListView) chooser.findViewById(R.id.listView);
        for (int i = 0; i < apps.getCount(); i++) {
            if (CHAT.equals(((IconItem) apps.getAdapter().getItem(i)).getKey())) {
                apps.performItemClick(apps.getAdapter().getView(i, null, apps), i, i);
            }
        }
        chooser.findViewById(R.id.ok).performClick();
        assertTrue(host.until(chooser::isFinishing, 3000));
        pageController.resume();
        host.run(200);

        notify(CHAT);
        notify("com.example.other");
        // Both apps post, but only CHAT was chosen, so exactly one "1" has reached the watch.
        assertEquals(1, forwarded(host, "1"));

        ListView shownApps = (ListView) remind.findViewById(R.id.listView2);
        assertEquals(1, shownApps.getCount());
        // Unticking the only shown row clears CHAT's remind choice, so its next post leaves the
        // cumulative count at 1.
        toggle(remind, R.id.listView2, 0).performClick();
        assertFalse(AppSettings.getInstance().isRemindChecked(CHAT));
        notify(CHAT);
        assertEquals(1, forwarded(host, "1"));
    }
}
