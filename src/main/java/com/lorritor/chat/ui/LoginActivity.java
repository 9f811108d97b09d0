/*
 * Collects an ID and a password and rejects either one being empty with a toast. It saves both to
 * the private "UserInfo" preferences, starts IntroActivity and finishes itself, so Back does not
 * return here.
 */
package com.lorritor.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lorritor.chat.R;

/**
 * Plain stand-in for the sign-in service: an ID and a password, stored for IntroActivity, which
 * signs in with them.
 */
public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		final EditText w_etId = (EditText) findViewById(R.id.login_et_id);
		final EditText w_etPw = (EditText) findViewById(R.id.login_et_pw);
		findViewById(R.id.login_btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the ID is trimmed; the password keeps its spaces, so "  " counts as a
				// non-empty password.
				String w_Id = w_etId.getText().toString().trim();
				String w_Pw = w_etPw.getText().toString();
				if (w_Id.isEmpty() || w_Pw.isEmpty()) {
					Toast.makeText(LoginActivity.this, getString(R.string.login_empty), Toast.LENGTH_LONG).show();
					return;
				}
				SharedPreferences.Editor w_editor = getSharedPreferences("UserInfo", MODE_PRIVATE).edit();
				w_editor.putString("Signup", "0");
				w_editor.putString("Id", w_Id);
				w_editor.putString("Pw", w_Pw);
				// commit() writes synchronously, so the values are stored before IntroActivity
				// starts and reads them.
				w_editor.commit();
				startActivity(new Intent(LoginActivity.this, IntroActivity.class));
				finish();
			}
		});
	}
}
