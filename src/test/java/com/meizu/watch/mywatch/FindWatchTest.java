/*
 * Tests the find watch row of MyWatchActivity: with a StandInWatch linked through Host, tapping
 * the row must send one command with codes 0x06, 0x02 and show the success string as a toast
 * within five seconds.
 */
package com.meizu.watch.mywatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meizu.watch.AppHost;
import com.meizu.watch.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FindWatchTest {

    @After
    public void forgetApp() {
        // Runs after the test so the state AppHost holds does not reach other test classes.
        AppHost.reset();
    }

    @Test
    public void findWatchRowSendsItsCommandAndShowsTheReply() {
        Host host = Host.linked();
        MyWatchActivity page = Host.openPage();
        Host.tapRow(page, R.string.my_watch_find_watch, false);
        String found = page.getString(R.string.my_watch_find_watch_success);
        assertTrue(host.until(() -> found.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(1, host.watch.commands(0x06, 0x02).size());
    }
}
