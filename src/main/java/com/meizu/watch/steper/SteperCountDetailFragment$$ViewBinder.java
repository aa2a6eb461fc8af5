/*
 * Connects a SteperCountDetailFragment to the views of its inflated layout and releases them
 * again. bind looks up each id in source through the Finder, casts the view to the field's type
 * and stores it on the target. It then gives the four tab layouts click listeners that call the
 * fragment's showHour, showDay, showWeek and showMonth. unbind clears the same nineteen fields, so
 * the fragment no longer reaches these views through them.
 */
package com.meizu.watch.steper;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.watch.R;

public class SteperCountDetailFragment$$ViewBinder<T extends com.meizu.watch.steper.SteperCountDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error quoting the description string when the id is not in
    // source, so every binding here is mandatory. castView then checks the view against the field
    // type and uses the same string in its message.
    view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.barChart, "field 'mBarChart'");
    target.mBarChart = finder.castView(view, R.id.barChart, "field 'mBarChart'");
    view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewPager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.include_day_steper_count_top, "field 'dayTopView'");
    // dayTopView is declared as a plain View, so it is stored without going through castView.
    target.dayTopView = view;
    view = finder.findRequiredView(source, R.id.hourDayText, "field 'hourDayText'");
    target.hourDayText = finder.castView(view, R.id.hourDayText, "field 'hourDayText'");
    view = finder.findRequiredView(source, R.id.hourSteperDetailText, "field 'hourDetailText'");
    target.hourDetailText = finder.castView(view, R.id.hourSteperDetailText, "field 'hourDetailText'");
    view = finder.findRequiredView(source, R.id.sportText, "field 'sportInfoRichText'");
    target.sportInfoRichText = finder.castView(view, R.id.sportText, "field 'sportInfoRichText'");
    view = finder.findRequiredView(source, R.id.leftText1, "field 'leftText1'");
    target.leftText1 = finder.castView(view, R.id.leftText1, "field 'leftText1'");
    view = finder.findRequiredView(source, R.id.leftInfoText1, "field 'leftInfoText1'");
    target.leftInfoText1 = finder.castView(view, R.id.leftInfoText1, "field 'leftInfoText1'");
    view = finder.findRequiredView(source, R.id.rightText1, "field 'rightText1'");
    target.rightText1 = finder.castView(view, R.id.rightText1, "field 'rightText1'");
    view = finder.findRequiredView(source, R.id.rightInfoText1, "field 'rightInfoText1'");
    target.rightInfoText1 = finder.castView(view, R.id.rightInfoText1, "field 'rightInfoText1'");
    view = finder.findRequiredView(source, R.id.leftText2, "field 'leftText2'");
    target.leftText2 = finder.castView(view, R.id.leftText2, "field 'leftText2'");
    view = finder.findRequiredView(source, R.id.leftInfoText2, "field 'leftInfoText2'");
    target.leftInfoText2 = finder.castView(view, R.id.leftInfoText2, "field 'leftInfoText2'");
    view = finder.findRequiredView(source, R.id.rightText2, "field 'rightText2'");
    target.rightText2 = finder.castView(view, R.id.rightText2, "field 'rightText2'");
    view = finder.findRequiredView(source, R.id.rightInfoText2, "field 'rightInfoText2'");
    target.rightInfoText2 = finder.castView(view, R.id.rightInfoText2, "field 'rightInfoText2'");
    // The description names both a field and a method because this one lookup serves both the
    // hourLayout field and the click binding below.
    view = finder.findRequiredView(source, R.id.hourLayout, "field 'hourLayout' and method 'showHour'");
    target.hourLayout = finder.castView(view, R.id.hourLayout, "field 'hourLayout'");
    // DebouncingOnClickListener ignores further clicks until its reset has run on the main thread.
    // A quick double tap on a tab therefore triggers one load, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // showHour reloads the hour tab through loadTab(0). The day, week and month bindings below
        // follow the same pattern with indexes 1 to 3.
        target.showHour();
      }
    });
    view = finder.findRequiredView(source, R.id.dayLayout, "field 'dayLayout' and method 'showDay'");
    target.dayLayout = finder.castView(view, R.id.dayLayout, "field 'dayLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showDay();
      }
    });
    view = finder.findRequiredView(source, R.id.weekLayout, "field 'weekLayout' and method 'showWeek'");
    target.weekLayout = finder.castView(view, R.id.weekLayout, "field 'weekLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showWeek();
      }
    });
    view = finder.findRequiredView(source, R.id.monthLayout, "field 'monthLayout' and method 'showMonth'");
    target.monthLayout = finder.castView(view, R.id.monthLayout, "field 'monthLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showMonth();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; the click listeners set in bind stay attached to the views.
    target.mTitleBar = null;
    target.mBarChart = null;
    target.viewPager = null;
    target.dayTopView = null;
    target.hourDayText = null;
    target.hourDetailText = null;
    target.sportInfoRichText = null;
    target.leftText1 = null;
    target.leftInfoText1 = null;
    target.rightText1 = null;
    target.rightInfoText1 = null;
    target.leftText2 = null;
    target.leftInfoText2 = null;
    target.rightText2 = null;
    target.rightInfoText2 = null;
    target.hourLayout = null;
    target.dayLayout = null;
    target.weekLayout = null;
    target.monthLayout = null;
  }
}
