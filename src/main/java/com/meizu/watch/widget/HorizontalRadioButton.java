/*
 * Two-option selector, indices 0 and 1, built from an inflated layout in which each option is a
 * clickable area holding a radio button and a marker image. Choosing an option checks its radio
 * button and unchecks the other. It also slides its marker in from above, slides the other marker
 * out, and reports the new index to the listener. maleRadio's checked state is the single record
 * of the choice: getSelectItem returns 0 when it is checked and 1 otherwise.
 */
package com.meizu.watch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.meizu.watch.R;

public class HorizontalRadioButton extends LinearLayout {
    RadioButton maleRadio;
    RadioButton femaleRadio;
    RelativeLayout maleView;
    RelativeLayout femaleView;
    TranslateAnimation slideInAnim;
    TranslateAnimation slideOutAnim;
    ImageView maleImage;
    ImageView femaleImage;
    private OnValueChangedListener valueChangedListener;
    View rootView;

    public HorizontalRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // With attachToRoot true, the returned view is this layout itself, and the children are
        // found through it.
        rootView = layoutInflater.inflate(R.layout.horizontal_radio_layout, this, true);

        initViews();
    }

    protected void initViews() {
        maleView = (RelativeLayout) rootView.findViewById(R.id.maleView);
        maleImage = (ImageView) rootView.findViewById(R.id.selectMaleImg);
        maleRadio = (RadioButton) rootView.findViewById(R.id.maleRadio);
        femaleView = (RelativeLayout) rootView.findViewById(R.id.femaleView);

        femaleImage = (ImageView) rootView.findViewById(R.id.selectFemaleImg);
        femaleRadio = (RadioButton) rootView.findViewById(R.id.femaleRadio);

        // Moves the image from one of its own heights above into its place over 300 ms.
        slideInAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        slideInAnim.setDuration(300);

        // Moves the image from its place to one of its own heights above over 300 ms; the caller
        // starts it and then hides the image.
        slideOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        slideOutAnim.setDuration(300);

        maleView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicking the option that is already selected does nothing, so the listener fires
                // only on an actual change.
                if(!maleRadio.isChecked()) {
                    maleImage.startAnimation(slideInAnim);
                    maleImage.setVisibility(View.VISIBLE);

                    femaleImage.startAnimation(slideOutAnim);
                    femaleImage.setVisibility(View.INVISIBLE);

                    maleRadio.setChecked(true);
                    femaleRadio.setChecked(false);
                    // A listener must be set through setOnValueChangedListener before the first
                    // change, because it is called without a null check.
                    valueChangedListener.onValueChanged(0);
                }
            }
        });

        femaleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because the two radios are kept exclusive, a checked male radio means female is
                // not yet selected.
                if(maleRadio.isChecked()) {
                    femaleImage.startAnimation(slideInAnim);
                    femaleImage.setVisibility(View.VISIBLE);

                    maleImage.startAnimation(slideOutAnim);
                    maleImage.setVisibility(View.INVISIBLE);

                    maleRadio.setChecked(false);
                    femaleRadio.setChecked(true);
                    valueChangedListener.onValueChanged(1);
                }
            }
        });
    }

    public int getSelectItem() {
        return maleRadio.isChecked()?0:1;
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.valueChangedListener = listener;
    }

    /**
     * Unlike the click handlers, this always animates and notifies, even when the index is already
     * selected; any index other than 0 selects option 1.
     */
    public void setSelectItem(int index) {
        if(index == 0) {
            maleImage.startAnimation(slideInAnim);
            maleImage.setVisibility(View.VISIBLE);

            femaleImage.startAnimation(slideOutAnim);
            femaleImage.setVisibility(View.INVISIBLE);

            maleRadio.setChecked(true);
            femaleRadio.setChecked(false);
            valueChangedListener.onValueChanged(0);
        } else {
            femaleImage.startAnimation(slideInAnim);
            femaleImage.setVisibility(View.VISIBLE);

            maleImage.startAnimation(slideOutAnim);
            maleImage.setVisibility(View.INVISIBLE);

            maleRadio.setChecked(false);
            femaleRadio.setChecked(true);
            valueChangedListener.onValueChanged(1);
        }
    }

    /**
     * newValue is 0 or 1, matching getSelectItem.
     */
    public static interface OnValueChangedListener {
        void onValueChanged(int newValue);
    }
}
