/*
 * Compound view that inflates a password field with a checkbox that shows or hides its text, and
 * reads or sets that text. The checkbox listener changes the transformation method and moves the
 * cursor to the end. The listener is attached before the box is checked, so the starting state
 * runs through it.
 */
package com.meizu.watch.widget;

import android.content.Context;
import android.text.Editable;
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

public class PswInputView extends LinearLayout {
    /**
     * These fields are package-private, so other classes in this package can reach the views
     * directly.
     */
    View rootView;
    EditText passwordEdit;
    CheckBox toggleCheckBox;

    public PswInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = LayoutInflater.from(context).inflate(R.layout.psw_input_layout, this, true);
        initViews();
    }

    protected void initViews() {
        passwordEdit = (EditText) rootView.findViewById(R.id.edtPwd);
        toggleCheckBox = (CheckBox) rootView.findViewById(R.id.pswToggle);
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
                // Moves the cursor after the last character once the transformation changes.
                Selection.setSelection(etext, etext.length());
            }
        });
        // A change of checked state here runs the listener, so the password starts visible.
        toggleCheckBox.setChecked(true);
    }

    public EditText getEdtPwd() {
        return passwordEdit;
    }

    public String getPwd() {
        return passwordEdit.getText().toString();
    }

    public void setEdtPwd(EditText edtPwd) {
        this.passwordEdit = edtPwd;
    }

    public void setPwd(String readPwd) {
        passwordEdit.setText(readPwd);
    }

}
