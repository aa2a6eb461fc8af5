/*
 * Shows the app's version and company text and links to a social media page and the privacy
 * policy. onViewInflated writes the version line, choosing the alpha, beta or release wording by
 * the app's channel. setupTitleBar sets the title and hides the company text when the device
 * language is not Chinese. The two button handlers are called through the bound click listeners.
 */
package com.meizu.watch.user;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.meizu.watch.R;
import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.util.CommonUtils;
import com.meizu.watch.lib.widget.TitleBarLayout;
import com.meizu.watch.main.MainApp;

import java.util.Locale;

public class AboutFragment extends BaseFragment {

    @Bind(R.id.attentionWeibo)
    Button mAttentionWeibo;
    @Bind(R.id.disclaimer)
    Button mDisclaimer;
    @Bind(R.id.companyTextView)
    TextView mCompany;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);

        String appName = getString(R.string.app_name);
        String versionName = CommonUtils.getAppVersionName(getActivity());
        TextView version = (TextView) view.findViewById(R.id.appVersionTextView);
        // ALPHA and BETA each use their own format string, and any other channel uses the release
        // one; all three get the app name and version name.
        switch (MainApp.getInstance2().getChannel()) {
            case ALPHA: {
                version.setText(getString(R.string.about_app_name_alpha, appName, versionName));
            }
            break;
            case BETA: {
                version.setText(getString(R.string.about_app_name_beta, appName, versionName));
            }
            break;
            default: {
                version.setText(getString(R.string.about_app_name_release, appName, versionName));
            }
        }
    }

    @OnClick(R.id.attentionWeibo)
    void attentionWeibo() {
        // Opens the web page with the standard view action, so any app that can handle the link
        // may show it.
        Intent intent = new Intent("android.intent.action.VIEW");
        Uri content_url = Uri.parse("http://weibo.com/exampleaccount?topnav=1&wvr=6&topsug=1&noscale_head=1#_0");
        intent.setData(content_url);
        startActivity(intent);
    }

    @OnClick(R.id.disclaimer)
    void disclaimerOnclick() {
        // The privacy policy is shown as a new fragment instead of a new activity.
        showFragment(new PrivacyPolicyFragment());
    }

    @Override
    public void setupTitleBar() {
        super.setupTitleBar();

        //see if device's locale is Chinese
        String language = Locale.getDefault().getLanguage();
        // INVISIBLE still keeps the company text's space in the layout, unlike GONE.
        if (!language.equals("zh")) {
            mCompany.setVisibility(View.INVISIBLE);
        }
        TitleBarLayout titleBar = getTitleBar();
        titleBar.setTitleBackground(64);
        titleBar.setTitleGravity(8192);
        titleBar.setTitleText(getString(R.string.about_title));
    }

}
