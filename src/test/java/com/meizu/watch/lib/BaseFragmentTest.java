/*
 * Checks that BaseFragmentActivity keeps a page another page was shown over. Host starts with
 * First, First shows Second, and back returns to the same First object with the same view. Page
 * counts its onViewInflated and setupTitleBar calls and writes its class's simple name as the
 * title. The title then tells which page is up, and the counts show the view was inflated once
 * while the title was set again on return.
 */
package com.meizu.watch.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.watch.AppHost;
import com.meizu.watch.R;
import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.base.BaseFragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    public static class Page extends BaseFragment {
        int inflated;
        int titled;

        @Override
        protected View createView(LayoutInflater inflater, ViewGroup container) {
            // A bare TextView is the page's whole view; the test compares it only by identity.
            return new TextView(inflater.getContext());
        }

        @Override
        protected void onViewInflated(View root) {
            inflated++;
        }

        @Override
        public void setupTitleBar() {
            titled++;
            getTitleBar().setTitleText(getClass().getSimpleName());
        }
    }

    public static class First extends Page {
    }

    public static class Second extends Page {
    }

    public static class Host extends BaseFragmentActivity {
        @Override
        protected BaseFragment createFragment(Intent intent) {
            return new First();
        }
    }

    @After
    public void tearDown() {
        AppHost.reset(); // after, not before: Robolectric has made this test's application before @Before
    }

    private static String title(Host host) {
        // The title view is looked up in the library's R, not the app's.
        return ((TextView) host.getTitleBar().findViewById(com.meizu.watch.lib.R.id.title_bar_title)).getText().toString();
    }

    @Test
    public void aPageShownFromAnotherComesBackWithItsViewAndTitleOnBack() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        First first = (First) host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        View firstView = first.getView();
        assertEquals("First", title(host));

        first.showFragment(new Second());
        // Running the main looper's queued work lets the fragment change finish before the title
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Second", title(host));

        host.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, host.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        assertSame(firstView, first.getView());
        assertEquals(1, first.inflated);
        // Two title setups, one when First first showed and one on its return, against a single
        // inflation.
        assertEquals(2, first.titled);
        assertEquals("First", title(host));
    }
}
