/*
 * Checks event delivery to a fragment that registers through BaseFragment's auto-register flag.
 * Probe records each Plain and Sticky it gets; Host shows it. The first test follows one screen
 * through setup, pause and resume. A sticky event posted before the screen exists arrives at
 * setup, plain posts arrive only while resumed, and resuming delivers the sticky event again. The
 * second test shows that a sticky event removed before the screen exists never arrives.
 */
package com.meizu.watch.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.watch.AppHost;
import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.base.BaseFragmentActivity;
import com.meizu.watch.lib.util.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    public static class Plain {
    }

    public static class Sticky {
    }

    /** Registers the way the app's fragments do: setAutoRegisterEvent(true) in onCreate. */
    public static class Probe extends BaseFragment {
        final List<Object> got = new ArrayList<>();

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setAutoRegisterEvent(true);
        }

        @Override
        protected View createView(LayoutInflater inflater, ViewGroup container) {
            return new View(inflater.getContext());
        }

        /**
         * Both kinds go into one list in arrival order, so the assertions can index them.
         */
        public void onEventMainThread(Plain event) {
            got.add(event);
        }

        public void onEventMainThread(Sticky event) {
            got.add(event);
        }
    }

    public static class Host extends BaseFragmentActivity {
        @Override
        protected BaseFragment createFragment(Intent intent) {
            return new Probe();
        }
    }

    @After
    public void tearDown() {
        AppHost.reset(); // after, not before: Robolectric has made this test's application before @Before
    }

    private static void idle() {
        // Main-thread delivery is queued on the main looper; idling it runs everything queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Probe probe(ActivityController<Host> c) {
        return (Probe) c.get().getSupportFragmentManager().findFragmentById(com.meizu.watch.R.id.fragment_container);
    }

    @Test
    public void stickyPostedBeforeTheScreenShowsReachesItAndPlainPostsReachItOnlyWhileResumed() {
        Sticky sticky = new Sticky();
        EventBus.postSticky(sticky);
        ActivityController<Host> c = Robolectric.buildActivity(Host.class).setup();
        idle();
        Probe probe = probe(c);
        assertEquals(1, probe.got.size());
        assertSame(sticky, probe.got.get(0));

        Plain plain = new Plain();
        EventBus.post(plain);
        idle();
        assertSame(plain, probe.got.get(1));

        c.pause();
        EventBus.post(new Plain());
        idle();
        // Still two: the post made while paused never arrives.
        assertEquals(2, probe.got.size());

        // Resumed again it gets the sticky event again and, registered once, each plain post once.
        c.resume();
        idle();
        EventBus.post(plain);
        idle();
        // Four: sticky, plain, the sticky again on resume, and the repeated plain once, not twice,
        // so resuming did not register the Probe a second time.
        assertEquals(4, probe.got.size());
    }

    @Test
    public void aRemovedStickyEventIsNotDelivered() {
        Sticky sticky = new Sticky();
        EventBus.postSticky(sticky);
        // Removed before setup, the sticky event is never delivered.
        EventBus.removeStickyEvent(sticky);
        ActivityController<Host> c = Robolectric.buildActivity(Host.class).setup();
        idle();
        assertEquals(0, probe(c).got.size());
        // With it removed, no sticky event of that class is left, so the bulk removal returns
        // null.
        assertNull(EventBus.removeStickyEvents(Sticky.class));
    }
}
