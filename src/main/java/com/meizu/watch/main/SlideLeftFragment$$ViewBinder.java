/*
 * Binds six view fields of SlideLeftFragment by resource id and clears them again. bind fills each
 * field with the view found under `source` and casts it to the field's declared type. unbind sets
 * all six fields back to null, so the fragment must not touch them after unbinding.
 */
package com.meizu.watch.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.watch.R;
import com.meizu.watch.widget.CircleImageView;

public class SlideLeftFragment$$ViewBinder<T extends com.meizu.watch.main.SlideLeftFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is missing, so every one of
    // these views must exist in the inflated layout. The quoted string names the field in that
    // error message.
    view = finder.findRequiredView(source, R.id.settingList, "field 'mSettingList'");
    target.mSettingList = (ViewGroup) finder.castView(view, R.id.settingList, "field 'mSettingList'");
    view = finder.findRequiredView(source, R.id.image_advertisement, "field 'mAdImage'");
    target.mAdImage = (ImageView) finder.castView(view, R.id.image_advertisement, "field 'mAdImage'");
    view = finder.findRequiredView(source, R.id.circle_image_head, "field 'mHeadImage'");
    target.mHeadImage = (CircleImageView) finder.castView(view, R.id.circle_image_head, "field 'mHeadImage'");
    view = finder.findRequiredView(source, R.id.circle_image_nickname, "field 'nickNameView'");
    target.nickNameView = (TextView) finder.castView(view, R.id.circle_image_nickname, "field 'nickNameView'");
    view = finder.findRequiredView(source, R.id.text_step_counts, "field 'stepView'");
    target.stepView = (TextView) finder.castView(view, R.id.text_step_counts, "field 'stepView'");
    view = finder.findRequiredView(source, R.id.text_day_number, "field 'daysView'");
    target.daysView = (TextView) finder.castView(view, R.id.text_day_number, "field 'daysView'");
  }

  /**
   * Nulling the fields drops the fragment's references to the destroyed view hierarchy.
   */
  @Override public void unbind(T target) {
    target.mSettingList = null;
    target.mAdImage = null;
    target.mHeadImage = null;
    target.nickNameView = null;
    target.stepView = null;
    target.daysView = null;
  }
}
