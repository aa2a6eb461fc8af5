/*
 * Shows the feedback form and sends it to the cloud service. onViewInflated fills the problem-type
 * spinner from a string array and pre-fills the phone field with the device's line number when
 * there is one. It also keeps the send button enabled only while the content field has text. send,
 * bound to the button, checks the network and the content, then runs submitFeedback on the io
 * scheduler and handles its answer on the main thread. The content field is written by send and
 * read by submitFeedback, so it holds the text that was checked.
 */
package com.meizu.watch.user;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.meizu.watch.R;
import com.meizu.watch.lib.base.BaseFragment;
import com.meizu.watch.lib.util.CommonUtils;
import com.meizu.watch.lib.util.DialogUtils;
import com.meizu.watch.lib.util.Logger;
import com.meizu.watch.lib.util.ToastUtils;
import com.meizu.watch.lib.widget.TitleBarLayout;
import com.meizu.watch.libwifi.network.UserCloudClient;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FeedBackFragment extends BaseFragment {

    private ArrayAdapter<String> adapter;

    @Bind(R.id.suggestContentEditText)
    EditText mContentEditText;

    @Bind(R.id.phoneEditText)
    EditText mPhoneNumberEditText;

    private String content;

    /**
     * Set anew for each send; both callbacks dismiss it.
     */
    private Dialog sendingDialog;

    @Bind(R.id.sendBtn)
    Button mSendButton;

    @Bind(R.id.typeSpinner)
    Spinner mSpinner;

    private String[] typeOptions;


    @OnClick(R.id.sendBtn)
    void send(){
        // A missing network only shows a toast; the button and the dialog are left alone.
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            content = mContentEditText.getText().toString();
            if (!TextUtils.isEmpty(content)) {
                // The button is disabled while the request runs so another tap can't start a
                // second upload; the success, false and error paths all turn it back on.
                sendingDialog = DialogUtils.showLoadingWithStyle(getActivity(), getString(R.string.sending), false);
                mSendButton.setEnabled(false);
                Observable.create(new Observable.OnSubscribe<Boolean>() {
                    @Override
                    public void call(Subscriber<? super Boolean> subscriber) {
                        // submitFeedback blocks this io thread until the service answers, so the
                        // main thread only sees its result.
                        subscriber.onNext(submitFeedback());
                        subscriber.onCompleted();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(
                        AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        DialogUtils.dismissDialog(sendingDialog);
                        // Only a true result closes the form with popBackStack; false leaves the
                        // form open with its text.
                        if (aBoolean) {
                            mSendButton.setEnabled(true);
                            ToastUtils.showToast(getActivity(), R.string.send_success);
                            getFragmentManager().popBackStack();
                        } else {
                            mSendButton.setEnabled(true);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DialogUtils.dismissDialog(sendingDialog);
                        mSendButton.setEnabled(true);
                    }
                });
            } else {
                ToastUtils.showToast(getActivity(), R.string.feedback_please_write_suggestion_content);
            }

        } else {
            ToastUtils.showToast(getActivity(), R.string.router_net_disconnect);
        }
    }

    /**
     * Sends the chosen problem type, the content and the phone number, and waits for the answer.
     * A failed request throws; an answer that can't be read counts as not taken.
     */
    private boolean submitFeedback() {
        boolean success = false;
        try {
            String answer = UserCloudClient.getInstance().submitFeedback((String) mSpinner.getSelectedItem(),
                    content, mPhoneNumberEditText.getText().toString()).toBlocking().first();
            // The answer must be a JSON object with a boolean result field. For example,
            // {"result":false} returns false, and a missing field or non-JSON text lands in the
            // catch and also returns false.
            success = new JSONObject(answer).getBoolean("result");
        } catch (JSONException e) {
            Logger.log.warn("FeedBackFragment", "feedback answer: " + e);
        }
        return success;
    }

    /**
     * Returns whatever the telephony service reports as the line number, which may be null or
     * empty; the caller fills the field only when it is non-empty.
     */
    private String getPhoneNumber() {
        TelephonyManager mTelephonyMgr = (TelephonyManager) getActivity().getSystemService(
                Context.TELEPHONY_SERVICE);
        return mTelephonyMgr.getLine1Number();
    }

    @Override
    public void setupTitleBar() {
        TitleBarLayout titleBarLayout = getTitleBar();
        titleBarLayout.setTitleBackground(64);
        titleBarLayout.setTitleGravity(8192);
        titleBarLayout.setTitleText(getString(R.string.feed_back));
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_feedback, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        setupTitleBar();
        CommonUtils.simulateTouch(mPhoneNumberEditText, view);
        // The adapter is filled from the problem_type array and the first entry is selected, so
        // getSelectedItem in submitFeedback returns one of these strings.
        typeOptions = getResources().getStringArray(R.array.problem_type);
        adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_feedback) {
            @Override
            public int getCount() {
                int count = super.getCount();
                return count;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView title = (TextView) view.findViewById(R.id.title);
                title.setTextColor(getResources().getColor(R.color.black));
                return view;
            }
        };
        adapter.setDropDownViewResource(R.layout.spinner_item_feedback_dropdown);
        adapter.addAll(typeOptions);
        mSpinner.setAdapter(adapter);
        mSpinner.setSelection(0);
        String phoneNumber = getPhoneNumber();
        if (!TextUtils.isEmpty(phoneNumber)) {
            mPhoneNumberEditText.setText(phoneNumber);
        }
        mContentEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // After any edit, an empty field disables the button and any text enables it.
                if (!TextUtils.isEmpty(s)) {
                    mSendButton.setEnabled(true);
                } else {
                    mSendButton.setEnabled(false);
                }
            }
        });
    }
}
