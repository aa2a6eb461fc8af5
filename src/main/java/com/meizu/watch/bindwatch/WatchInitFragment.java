/*
 * Lets the user either type a watch address or go to scanning. mMac filters input through
 * MacAddressFilter, and macWatcher inserts colons while typing. On a click, an empty field opens
 * ScanActivity. A 17-character text that matches MAC_ADDRESS_PATTERN but not BROADCAST_MAC_PATTERN
 * is stored upper-cased as the bound device in AppSettings. Any other text only shows a format
 * toast.
 */
package com.meizu.watch.bindwatch;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;

import butterknife.Bind;

import com.analytics.agent.AnalyticsAgent;
import com.meizu.watch.R;
import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.util.AppSettings;
import com.meizu.watch.lib.util.MacAddressFilter;
import com.meizu.watch.lib.util.ToastUtils;
import com.meizu.watch.lib.widget.TitleBarLayout;

public class WatchInitFragment extends BaseFragment {
    public static final String TAG = WatchInitFragment.class.getSimpleName();

    @Bind(R.id.titleBarFrame) TitleBarLayout mTitleBar;
    @Bind(R.id.bind) TextView mBind;
    @Bind(R.id.mac) EditText mMac;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_watch_init, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewInflated(View root) {
        super.onViewInflated(root);

        mMac.setFilters(new InputFilter[]{new MacAddressFilter()});
        mMac.addTextChangedListener(macWatcher);
        mBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(mMac.getText().toString())){
                    startActivity(new Intent(getActivity(), ScanActivity.class));
                }else if(mMac.getText().length() == 17){
                    final Matcher macMatcher = MacAddressFilter.MAC_ADDRESS_PATTERN.matcher(mMac.getText());
                    final Matcher broadcastMacMatcher = MacAddressFilter.BROADCAST_MAC_PATTERN.matcher(mMac.getText());
                    if(macMatcher.matches() && !broadcastMacMatcher.matches()) {
                        AppSettings.getInstance().setBoundDevice(mMac.getText().toString().toUpperCase());
                        ToastUtils.showToast(getActivity(), "已绑定手表！");
                    }else{
                        ToastUtils.showToast(getActivity(), "输入格式不对，请重新输入！");
                    }
                }else{
                    ToastUtils.showToast(getActivity(), "输入格式不对，请重新输入！");
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // 每输入两位十六进制字符后自动补上冒号
    private TextWatcher macWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs only when the edit did not shrink the text (count >= before), so deleting a
            // colon does not put it straight back.
            if (!TextUtils.isEmpty(s) && count >= before) {
                final String text = s.toString();
                // This check also ends recursion: the append below triggers this method again, and
                // the new text then ends with a colon.
                if (!text.endsWith(":")) {
                    int pos = text.length();
                    // Appends after the first pair (length 2) and after each later two characters
                    // since the last colon, up to length 14. Example: "AB:CD" has length 5 and its
                    // last colon at 2, so 5 - 2 - 1 = 2 and a colon is added; at length 17 the
                    // last pair gets none.
                    if (pos == 2 || (pos > 2 && pos <= 14 &&
                            pos - text.lastIndexOf(':') - 1 == 2)) {
                        mMac.append(":");
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsAgent.onPageStart(TAG);
        mTitleBar.setTitle(getString(R.string.bind_watch_init_title_tip), false);
        mTitleBar.refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsAgent.onPageEnd(TAG);
    }
}
