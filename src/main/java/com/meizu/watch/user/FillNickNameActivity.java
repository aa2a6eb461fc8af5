/*
 * Shows a nickname input dialog and returns the entered text to the caller. ok puts the text, even
 * when it is empty, into the result intent under the nickname key with RESULT_OK and finishes.
 * cancel passes KEYCODE_BACK to CommonUtils.simulateKeyEvent and sets no result here.
 */
package com.meizu.watch.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.meizu.watch.R;
import com.meizu.watch.lib.util.CommonUtils;

public class FillNickNameActivity extends Activity {
	/**
	 * Callers that read the result must use this same literal key; the field is private, so they
	 * can't refer to it.
	 */
	private static String NICKNAME_KEY = "nickname";
	private EditText nicknameEdit;
	private Button cancelButton;
	private Button okButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_input_nick_name);
		nicknameEdit = (EditText) this.findViewById(R.id.personal_setting_fill_nickname_edit);
		cancelButton = (Button) this.findViewById(R.id.personal_setting_fill_nickname_cancelBtn);
		okButton = (Button) this.findViewById(R.id.personal_setting_fill_ncikname_okBtn);
		cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonUtils.simulateKeyEvent(KeyEvent.KEYCODE_BACK);
			}
		});
		okButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				String nickName = nicknameEdit.getText().toString();
				intent.putExtra(NICKNAME_KEY, nickName);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

}
