/*
 * Connects the fragment's layout views to its fields and click handlers. bind looks up each view
 * by id inside source and casts it into the matching field of target. For eight of those views it
 * also attaches a listener that calls the target's handler method. unbind nulls all ten fields
 * again, so bind must run after the layout exists and unbind before the views are dropped.
 */
package com.meizu.watch.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.watch.R;
import com.meizu.watch.lib.widget.TitleBarLayout;
import com.meizu.watch.widget.CircleImageView;
import com.meizu.watch.widget.RichTextView;

public class PersonalInfoTitleBarFragment$$ViewBinder<T extends PersonalInfoTitleBarFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails at once if the id is missing from source. The quoted text names
        // both the field and the method, so the error says which binding broke.
        view = finder.findRequiredView(source, R.id.personal_setting_circle_image, "field 'mCircleIconImageView' and method 'changeUserIconOnClick'");
        // castView casts to the field's declared type, here CircleImageView, so a layout holding a
        // different widget fails here rather than at first use.
        target.mCircleIconImageView = finder.castView(view, R.id.personal_setting_circle_image, "field 'mCircleIconImageView'");
        // DebouncingOnClickListener ignores a second tap that comes before the main thread
        // re-enables it, so a quick double tap on the avatar opens only one picker popup.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changeUserIconOnClick();
            }
        });
        // The title bar and the background image get no listener here; the fragment wires its
        // title bar buttons itself in onStart.
        view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
        target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
        view = finder.findRequiredView(source, R.id.personal_setting_background_image, "field 'backgroundImage'");
        target.backgroundImage = finder.castView(view, R.id.personal_setting_background_image, "field 'backgroundImage'");
        view = finder.findRequiredView(source, R.id.personal_setting_nick_name, "field 'nickname' and method 'changeNickNameOnClick'");
        target.nickname = finder.castView(view, R.id.personal_setting_nick_name, "field 'nickname'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changeNickNameOnClick();
            }
        });
        view = finder.findRequiredView(source, R.id.personal_setting_sex_edit, "field 'sexView' and method 'changeSexOnClick'");
        target.sexView = finder.castView(view, R.id.personal_setting_sex_edit, "field 'sexView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changeSexOnClick();
            }
        });
        view = finder.findRequiredView(source, R.id.personal_setting_birthday_edit, "field 'birthdayView' and method 'changeBirthdayOnClick'");
        target.birthdayView = finder.castView(view, R.id.personal_setting_birthday_edit, "field 'birthdayView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changeBirthdayOnClick();
            }
        });
        view = finder.findRequiredView(source, R.id.personal_setting_height_edit, "field 'heightView' and method 'changeHeightOnClick'");
        target.heightView = finder.castView(view, R.id.personal_setting_height_edit, "field 'heightView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changeHeightOnClick();
            }
        });
        view = finder.findRequiredView(source, R.id.personal_setting_weight_edit, "field 'weightView' and method 'changeWeightOnClick'");
        target.weightView = finder.castView(view, R.id.personal_setting_weight_edit, "field 'weightView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changeWeightOnClick();
            }
        });
        view = finder.findRequiredView(source, R.id.personal_setting_steps_edit, "field 'stepsView' and method 'changeStepCountTargetOnClick'");
        target.stepsView = finder.castView(view, R.id.personal_setting_steps_edit, "field 'stepsView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changeStepCountTargetOnClick();
            }
        });
        // The login text is bound last; its handler chooses between signing in and signing out.
        view = finder.findRequiredView(source, R.id.loginText, "field 'loginTextView' and method 'goLogin'");
        target.loginTextView = finder.castView(view, R.id.loginText, "field 'loginTextView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goLogin();
            }
        });
    }

    /**
     * Clears every field that bind set, including the two without listeners. The anonymous
     * listeners stay attached to the views and still hold target.
     */
    @Override
    public void unbind(T target) {
        target.mCircleIconImageView = null;
        target.mTitleBar = null;
        target.backgroundImage = null;
        target.nickname = null;
        target.sexView = null;
        target.birthdayView = null;
        target.heightView = null;
        target.weightView = null;
        target.stepsView = null;
        target.loginTextView = null;
    }
}
