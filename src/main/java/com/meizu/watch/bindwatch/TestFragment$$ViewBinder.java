/*
 * Copies views from an inflated layout into the fields of a TestFragment and clears them again.
 * bind looks up each of twenty ids in source, casts each view to the type of its field and stores
 * it on target. unbind sets the same twenty fields back to null. Every field bound here is also
 * cleared in unbind, and keeping the two lists in step means no field keeps holding a view after
 * unbind.
 */
package com.meizu.watch.bindwatch;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.watch.R;
import com.meizu.watch.lib.widget.SwitchButton;
import com.meizu.watch.widget.AlarmClockView;

/**
 * The bound on T lets bind and unbind write TestFragment's package-private fields directly, which
 * works because this class sits in the same package.
 */
public class TestFragment$$ViewBinder<T extends TestFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The description string passed with each id names the target field. When an id is missing or
   * the view has the wrong type, ButterKnife's Finder reports that field in its error.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each field takes two calls. findRequiredView fails if the id is absent from source. castView
    // then converts the View to the field's declared type, inferred from the assignment, for
    // example TextView for mBindMac or AlarmClockView for mAlarmClock.
    view = finder.findRequiredView(source, R.id.bindMac, "field 'mBindMac'");
    target.mBindMac = finder.castView(view, R.id.bindMac, "field 'mBindMac'");
    view = finder.findRequiredView(source, R.id.conStatus, "field 'mConStatus'");
    target.mConStatus = finder.castView(view, R.id.conStatus, "field 'mConStatus'");
    view = finder.findRequiredView(source, R.id.handHour, "field 'mHour'");
    target.mHour = finder.castView(view, R.id.handHour, "field 'mHour'");
    view = finder.findRequiredView(source, R.id.handMinute, "field 'mMinute'");
    target.mMinute = finder.castView(view, R.id.handMinute, "field 'mMinute'");
    view = finder.findRequiredView(source, R.id.notifyIdx, "field 'mNotifyIdx'");
    target.mNotifyIdx = finder.castView(view, R.id.notifyIdx, "field 'mNotifyIdx'");
    view = finder.findRequiredView(source, R.id.notifyName, "field 'mNotifyName'");
    target.mNotifyName = finder.castView(view, R.id.notifyName, "field 'mNotifyName'");
    view = finder.findRequiredView(source, R.id.switchButton, "field 'mSwitchButton'");
    target.mSwitchButton = finder.castView(view, R.id.switchButton, "field 'mSwitchButton'");
    view = finder.findRequiredView(source, R.id.startHour, "field 'mStartHour'");
    target.mStartHour = finder.castView(view, R.id.startHour, "field 'mStartHour'");
    view = finder.findRequiredView(source, R.id.startMinute, "field 'mStartMinute'");
    target.mStartMinute = finder.castView(view, R.id.startMinute, "field 'mStartMinute'");
    view = finder.findRequiredView(source, R.id.endHour, "field 'mEndHour'");
    target.mEndHour = finder.castView(view, R.id.endHour, "field 'mEndHour'");
    view = finder.findRequiredView(source, R.id.endMinute, "field 'mEndMinute'");
    target.mEndMinute = finder.castView(view, R.id.endMinute, "field 'mEndMinute'");
    view = finder.findRequiredView(source, R.id.name, "field 'mName'");
    target.mName = finder.castView(view, R.id.name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.target, "field 'mTarget'");
    target.mTarget = finder.castView(view, R.id.target, "field 'mTarget'");
    view = finder.findRequiredView(source, R.id.powerMode, "field 'mPowerMode'");
    target.mPowerMode = finder.castView(view, R.id.powerMode, "field 'mPowerMode'");
    view = finder.findRequiredView(source, R.id.handMode, "field 'mHandMode'");
    target.mHandMode = finder.castView(view, R.id.handMode, "field 'mHandMode'");
    view = finder.findRequiredView(source, R.id.alarmIdx, "field 'mAlarmIdx'");
    target.mAlarmIdx = finder.castView(view, R.id.alarmIdx, "field 'mAlarmIdx'");
    // mList is bound from R.id.listView1, so the id and the field name differ; the description
    // still names the field.
    view = finder.findRequiredView(source, R.id.listView1, "field 'mList'");
    target.mList = finder.castView(view, R.id.listView1, "field 'mList'");
    view = finder.findRequiredView(source, R.id.alarmClock, "field 'mAlarmClock'");
    target.mAlarmClock = finder.castView(view, R.id.alarmClock, "field 'mAlarmClock'");
    view = finder.findRequiredView(source, R.id.version, "field 'mVersion'");
    target.mVersion = finder.castView(view, R.id.version, "field 'mVersion'");
    view = finder.findRequiredView(source, R.id.power, "field 'mPower'");
    target.mPower = finder.castView(view, R.id.power, "field 'mPower'");
  }

  /**
   * Only the field references are dropped here; nothing else about the views is touched.
   */
  @Override public void unbind(T target) {
    target.mBindMac = null;
    target.mConStatus = null;
    target.mHour = null;
    target.mMinute = null;
    target.mNotifyIdx = null;
    target.mNotifyName = null;
    target.mSwitchButton = null;
    target.mStartHour = null;
    target.mStartMinute = null;
    target.mEndHour = null;
    target.mEndMinute = null;
    target.mName = null;
    target.mTarget = null;
    target.mPowerMode = null;
    target.mHandMode = null;
    target.mAlarmIdx = null;
    target.mList = null;
    target.mAlarmClock = null;
    target.mVersion = null;
    target.mPower = null;
  }
}
