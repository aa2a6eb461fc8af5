/*
 * Connects ShareFragment's annotated view fields and share click handlers to the inflated layout.
 * bind looks up each id in source through the Finder, casts the view to the field's type and
 * stores it directly in the fragment. For the WeChat, Moments, QQ and Weibo buttons it also
 * installs a click listener that calls the matching fragment method. unbind clears every field
 * that bind set, so bind must run after inflation and before the fragment touches its views.
 */
package com.meizu.watch.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.watch.R;
import com.meizu.watch.lib.widget.TitleBarLayout;
import com.meizu.watch.widget.CircleImageView;

/**
 * T is bounded to ShareFragment so bind can write the fragment's package-private fields and call
 * its handler methods directly, without reflection.
 */
public class ShareFragment$$ViewBinder<T extends com.meizu.watch.share.ShareFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * Each findRequiredView call throws, naming the described field or method, when the id is
     * absent from source. A layout lacking any of these views therefore stops binding at that
     * point instead of leaving a null field behind.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.shareLayout, "field 'shareLayout'");
        // castView infers the target type from the field being assigned; if the found view is of
        // another class it throws, using the same description in its message.
        target.shareLayout = finder.castView(view, R.id.shareLayout, "field 'shareLayout'");
        view = finder.findRequiredView(source, R.id.iconCircleImage, "field 'mCircleIconImageView'");
        target.mCircleIconImageView = finder.castView(view, R.id.iconCircleImage, "field 'mCircleIconImageView'");
        // This description names both the field and the method because the same view also receives
        // a click listener below.
        view = finder.findRequiredView(source, R.id.shareWeChat, "field 'mShareWeChatImageView' and method 'shareWeiChat'");
        target.mShareWeChatImageView = finder.castView(view, R.id.shareWeChat, "field 'mShareWeChatImageView'");
        // The listener is attached before view is reassigned by the next lookup, which is why each
        // setOnClickListener sits right after its own findRequiredView. DebouncingOnClickListener
        // drops further taps on any debounced view until its posted reset runs, so a quick double
        // tap does not start two shares.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clickedView) {
                target.shareWeiChat();
            }
        });
        view = finder.findRequiredView(source, R.id.shareMoment, "field 'mShareMomentImageView' and method 'shareWeChatMoment'");
        target.mShareMomentImageView = finder.castView(view, R.id.shareMoment, "field 'mShareMomentImageView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clickedView) {
                target.shareWeChatMoment();
            }
        });
        view = finder.findRequiredView(source, R.id.shareQQ, "field 'mShareQQView' and method 'shareQQ'");
        target.mShareQQView = finder.castView(view, R.id.shareQQ, "field 'mShareQQView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clickedView) {
                target.shareQQ();
            }
        });
        // The method bound here is showWeibo rather than a share method; the description string
        // only affects error messages.
        view = finder.findRequiredView(source, R.id.shareWeibo, "field 'mShareWeiboImageView' and method 'showWeibo'");
        target.mShareWeiboImageView = finder.castView(view, R.id.shareWeibo, "field 'mShareWeiboImageView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clickedView) {
                target.showWeibo();
            }
        });
        // The remaining lookups bind display-only views with no listeners; a missing one still
        // makes binding fail.
        view = finder.findRequiredView(source, R.id.titleBarFrame, "field 'mTitleBar'");
        target.mTitleBar = finder.castView(view, R.id.titleBarFrame, "field 'mTitleBar'");
        view = finder.findRequiredView(source, R.id.userNameText, "field 'userNameText'");
        target.userNameText = finder.castView(view, R.id.userNameText, "field 'userNameText'");
        view = finder.findRequiredView(source, R.id.infoText, "field 'sportInfoText'");
        target.sportInfoText = finder.castView(view, R.id.infoText, "field 'sportInfoText'");
        view = finder.findRequiredView(source, R.id.stepNumText, "field 'stepNumberText'");
        target.stepNumberText = finder.castView(view, R.id.stepNumText, "field 'stepNumberText'");
        view = finder.findRequiredView(source, R.id.distanceLayout, "field 'distanceLayout'");
        target.distanceLayout = finder.castView(view, R.id.distanceLayout, "field 'distanceLayout'");
        view = finder.findRequiredView(source, R.id.distanceImage, "field 'distanceImage'");
        target.distanceImage = finder.castView(view, R.id.distanceImage, "field 'distanceImage'");
        view = finder.findRequiredView(source, R.id.distanceText, "field 'distanceText'");
        target.distanceText = finder.castView(view, R.id.distanceText, "field 'distanceText'");
        view = finder.findRequiredView(source, R.id.distanceTypeText, "field 'distanceTypeText'");
        target.distanceTypeText = finder.castView(view, R.id.distanceTypeText, "field 'distanceTypeText'");
        view = finder.findRequiredView(source, R.id.timeLayout, "field 'timeLayout'");
        target.timeLayout = finder.castView(view, R.id.timeLayout, "field 'timeLayout'");
        view = finder.findRequiredView(source, R.id.timeImage, "field 'timeImage'");
        target.timeImage = finder.castView(view, R.id.timeImage, "field 'timeImage'");
        view = finder.findRequiredView(source, R.id.timeText, "field 'timeText'");
        target.timeText = finder.castView(view, R.id.timeText, "field 'timeText'");
        view = finder.findRequiredView(source, R.id.timeTypeText, "field 'timeTypeText'");
        target.timeTypeText = finder.castView(view, R.id.timeTypeText, "field 'timeTypeText'");
        view = finder.findRequiredView(source, R.id.calorieLayout, "field 'calorieLayout'");
        target.calorieLayout = finder.castView(view, R.id.calorieLayout, "field 'calorieLayout'");
        view = finder.findRequiredView(source, R.id.calorieImage, "field 'calorieImage'");
        target.calorieImage = finder.castView(view, R.id.calorieImage, "field 'calorieImage'");
        view = finder.findRequiredView(source, R.id.calorieText, "field 'calorieText'");
        target.calorieText = finder.castView(view, R.id.calorieText, "field 'calorieText'");
        view = finder.findRequiredView(source, R.id.calorieTypeText, "field 'calorieTypeText'");
        target.calorieTypeText = finder.castView(view, R.id.calorieTypeText, "field 'calorieTypeText'");
    }

    /**
     * Sets to null every field bind assigned, 22 in all, so the fragment stops holding references
     * to the old views; the click listeners stay on the views themselves.
     */
    @Override public void unbind(T target) {
        target.shareLayout = null;
        target.mCircleIconImageView = null;
        target.mShareWeChatImageView = null;
        target.mShareMomentImageView = null;
        target.mShareQQView = null;
        target.mShareWeiboImageView = null;
        target.mTitleBar = null;
        target.userNameText = null;
        target.sportInfoText = null;
        target.stepNumberText = null;
        target.distanceLayout = null;
        target.distanceImage = null;
        target.distanceText = null;
        target.distanceTypeText = null;
        target.timeLayout = null;
        target.timeImage = null;
        target.timeText = null;
        target.timeTypeText = null;
        target.calorieLayout = null;
        target.calorieImage = null;
        target.calorieText = null;
        target.calorieTypeText = null;
    }
}
