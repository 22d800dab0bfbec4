/*
 * Final registration page: shows the new account's username and password and a button whose
 * caption comes from the activity. The caption is sent back as the step-4 value, and the activity
 * uses it to choose which result to finish with.
 */
package com.selravan.kids.extra.register;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selravan.kids.extra.pedometer.BasePage;
import com.selravan.kids.yc.R;

public class FinishPage extends BasePage implements View.OnClickListener {

	private TextView usernameText;
	private TextView passwordText;

	private Button hintButton;

	public FinishPage(Context context) {
		super(context);
	}

	@Override
	public View createView() {
		View view = View.inflate(context, R.layout.pager_register_step4, null);
		hintButton = (Button) view.findViewById(R.id.next_step_btn);
		hintButton.setOnClickListener(this);

		usernameText = (TextView) view.findViewById(R.id.register_username_tv);
		passwordText = (TextView) view.findViewById(R.id.register_password_tv);

		return view;
	}

	/**
	 * Prefixes each credential with its localized label. The widgets are created in createView, so
	 * that must have run before this is called.
	 */
	public void setAccountInfo(String hint, String username, String password) {
		hintButton.setText(hint);
		usernameText.setText(this.context.getString(R.string.your_account) + username);
		passwordText.setText(this.context.getString(R.string.your_password) + password);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The button's current text is passed instead of a fixed code, so goToStep(4) can compare
		// it with the add-watch caption.
		case R.id.next_step_btn:
			((RegisterActivity) this.context).goToStep(4, hintButton.getText().toString());
			break;
		}
	}
}
