/*
 * Second registration page: takes the six-digit validation code and controls the resend button.
 * The activity writes the countdown and the username into the page. Pressing next submits the
 * trimmed code as step 2. Resend puts the button into a disabled sending state and asks the
 * activity for a new code, whose reply restarts the countdown.
 */
package com.selravan.kids.extra.register;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selravan.kids.extra.pedometer.BasePage;
import com.selravan.kids.yc.R;

public class ValidCodePage extends BasePage   implements View.OnClickListener {
	private EditText validCodeEdit;
	private TextView usernameText;
	private Button getValidCodeButton;
	private View nextButton;

	public ValidCodePage(Context context) {
		super(context);
	}

	@Override
	public View createView() {
		View view = View.inflate(this.context,
				R.layout.pager_register_step2, null);
		this.nextButton = view.findViewById(R.id.next_step_btn);
		this.nextButton.setOnClickListener(this);

		this.getValidCodeButton = ((Button) view
				.findViewById(R.id.get_validcode_btn));
		this.getValidCodeButton.setOnClickListener(this);

		this.usernameText = ((TextView) view
				.findViewById(R.id.username_tv));
		this.validCodeEdit = ((EditText) view
				.findViewById(R.id.register_validcode_et));
		this.validCodeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Exactly six digits after trimming: "123456" enables next, while "12345" or
				// "12a456" disables it.
				if (s.toString().trim().matches("\\d{6}")) {
					ValidCodePage.this.nextButton.setEnabled(true);
				} else {
					ValidCodePage.this.nextButton.setEnabled(false);
				}
			}
		});

		return view;
	}

	/**
	 * Positive values show the resend label followed by the seconds, for example the label then
	 * "(45)", and leave the button disabled. Zero or less restores the plain label and enables the
	 * button.
	 */
	public void setCountdown(int countdown) {
		if (countdown > 0) {
			this.getValidCodeButton.setText(this.context
					.getString(R.string.re_send) + "(" + countdown + ")");
		} else {
			this.getValidCodeButton.setText(this.context
					.getString(R.string.re_send));
			this.getValidCodeButton.setEnabled(true);
		}
	}

	public void setUsername(String username) {
		this.usernameText.setText(username);
	}

	@Override
	public void reset() {
		this.validCodeEdit.setText("");
		this.getValidCodeButton.setText(this.context.getString(R.string.sending));
		this.getValidCodeButton.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_step_btn:
			String validCode = this.validCodeEdit.getText().toString().trim();
			((RegisterActivity) this.context).goToStep(2, validCode);
			break;
		case R.id.get_validcode_btn:
			this.getValidCodeButton.setText(this.context
					.getString(R.string.sending));
			// Disabled here and re-enabled only when setCountdown reaches zero, which blocks
			// repeated requests during the wait.
			this.getValidCodeButton.setEnabled(false);
			((RegisterActivity) this.context).requestValidCode();
		default:
		}
	}
}
