/*
 * Unbind screen: a click on mUnbind clears the bound device in AppSettings, posts FlagEvent(true),
 * shows a toast and finishes the host activity, with no confirmation step. The title bar text is
 * set on each resume.
 */
package com.meizu.watch.bindwatch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;

import com.analytics.agent.AnalyticsAgent;
import com.meizu.watch.R;
import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.event.FlagEvent;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.lib.util.EventBus;
import com.meizu.watch.lib.util.ToastUtils;
import com.meizu.watch.lib.widget.TitleBarLayout;

public class UnbindFragment extends BaseFragment {
    public static final String TAG = UnbindFragment.class.getSimpleName();
    @Bind(R.id.titleBarFrame) TitleBarLayout mTitleBar;
    @Bind(R.id.unbind) TextView mUnbind;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_unbind, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewInflated(View root) {
        super.onViewInflated(root);

        mUnbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.getInstance().setBoundDevice(null);  // 清空绑定信息
                // The event follows the AppSettings change, so the order is: clear, notify, toast,
                // and finish the activity last.
                EventBus.post(new FlagEvent(true));
                ToastUtils.showToast(getActivity(), "解绑成功！");
                getActivity().finish();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same TAG, so page timing covers one visible span.
        AnalyticsAgent.onPageStart(TAG);
        // The title is reapplied on every resume rather than once at inflation.
        mTitleBar.setTitle(getString(R.string.bind_unbind), false);
        mTitleBar.refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsAgent.onPageEnd(TAG);
    }
}
