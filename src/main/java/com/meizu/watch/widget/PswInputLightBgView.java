/*
 * Compound view that inflates a password field together with a checkbox that switches the text
 * between shown and hidden. It also reads and sets the text and limits its length. The checkbox
 * listener swaps the field's transformation method and moves the cursor to the end. The listener
 * is attached before the box is checked, so the starting state goes through the same path.
 */
package com.meizu.watch.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.meizu.watch.R;

public class PswInputLightBgView extends LinearLayout {
    private View rootView;
    private EditText passwordEdit;
    private CheckBox toggleCheckBox;


    public PswInputLightBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = LayoutInflater.from(context).inflate(R.layout.psw_input_light_bg_layout, this, true);
        initViews();
    }

    protected void initViews() {
        passwordEdit = (EditText) rootView.findViewById(R.id.edtPwd);
        toggleCheckBox = (CheckBox) rootView.findViewById(R.id.pswToggle);
        // The listener reads passwordEdit each time it runs, so after setEdtPwd the toggle acts on
        // the replacement field.
        toggleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 显示密码
                } else {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());// 隐藏密码
                }
                passwordEdit.postInvalidate();
                // cursor
                Editable etext = passwordEdit.getText();
                // After the transformation changes, this puts the cursor after the last character.
                Selection.setSelection(etext, etext.length());
            }
        });
        // The box is checked after the listener is set, so a change of state here runs the
        // listener and the password starts visible.
        toggleCheckBox.setChecked(true);
    }

    public EditText getEdtPwd() {
        return passwordEdit;
    }

    public String getPwd() {
        return passwordEdit.getText().toString();
    }

    /**
     * Only swaps the reference this class uses; nothing here adds the new field to the layout.
     */
    public void setEdtPwd(EditText edtPwd) {
        this.passwordEdit = edtPwd;
    }

    /**
     * Replaces an existing LengthFilter in place or appends a new one, and keeps every other
     * filter. Example: [A, LengthFilter(10)] becomes [A, LengthFilter(maxLength)], [A] becomes [A,
     * LengthFilter(maxLength)], and no filters gives just the new one.
     */
    public void setMaxLength(int maxLength) {
        InputFilter[] filters = passwordEdit.getFilters();
        InputFilter[] newFilters;
        if (null != filters && filters.length > 0) {
            int position = -1;
            // Only the first LengthFilter found is replaced.
            for (int i = 0; i < filters.length; i++) {
                InputFilter f = filters[i];
                if (f instanceof InputFilter.LengthFilter) {
                    position = i;
                    break;
                }
            }
            if (position < 0 || position >= filters.length) {
                newFilters = new InputFilter[filters.length + 1];
                System.arraycopy(filters, 0, newFilters, 0, filters.length);
                newFilters[filters.length] = new InputFilter.LengthFilter(maxLength);
            } else {
                filters[position] = new InputFilter.LengthFilter(maxLength);
                newFilters = filters;
            }
        } else {
            newFilters = new InputFilter[1];
            newFilters[0] = new InputFilter.LengthFilter(maxLength);
        }
        passwordEdit.setFilters(newFilters);
    }

    public void setPwd(String readPwd) {
        passwordEdit.setText(readPwd);
    }

}
