// Stand-in for the larger app's sign-in screen (started by class name): a user id field and a
// login button that sets Constant.userId and finishes.
package com.example.personal;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.example.mylib.base.Constant;

public class LoginActivity extends Activity {

	private EditText mUserIdEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		mUserIdEdit = new EditText(this);
		mUserIdEdit.setHint("用户ID");
		mUserIdEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		layout.addView(mUserIdEdit);
		Button loginButton = new Button(this);
		loginButton.setText("登录");
		loginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Constant.userId = Integer.parseInt(mUserIdEdit.getText().toString());
					finish();
				} catch (NumberFormatException e) {
					mUserIdEdit.setError("请输入用户ID");
				}
			}
		});
		layout.addView(loginButton);
		setContentView(layout);
	}
}
