/*
 * Third registration page: collects the password and enables the next button only once the trimmed
 * input has more than five characters. Pressing next hides the soft keyboard and hands the trimmed
 * password to the activity as step 3, which sends the registration request.
 */
package com.selravan.kids.extra.register;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.selravan.kids.extra.pedometer.BasePage;
import com.selravan.kids.yc.R;

public class PasswordPage extends BasePage   implements View.OnClickListener {
	private EditText passwordEdit;
	private View nextButton;

	public PasswordPage(Context context) {
		super(context);
	}

	@Override
	public View createView() {
		View view = View.inflate(this.context,
				R.layout.pager_register_step3, null);

		this.nextButton = view.findViewById(R.id.next_step_btn);
		this.nextButton.setOnClickListener(this);

		this.passwordEdit = ((EditText) view
				.findViewById(R.id.register_password_et));
		this.passwordEdit.addTextChangedListener(new TextWatcher() {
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
				// More than five means at least six characters, not counting spaces at either end:
				// "abc12" keeps the button disabled and "abc123" enables it.
				if (s.toString().trim().length() > 5) {
					PasswordPage.this.nextButton.setEnabled(true);
				} else {
					PasswordPage.this.nextButton.setEnabled(false);
				}
			}
		});

		return view;
	}

	@Override
	public void reset() {
		// Clearing the text also fires the watcher, which disables next again.
		this.passwordEdit.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_step_btn:
			// Trimmed the same way the watcher measured it, so the password sent is the one that
			// passed the length check.
			String password = this.passwordEdit.getText().toString().trim();
			((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);  
			((RegisterActivity) this.context).goToStep(3, password);
		default:
		}
	}
}
