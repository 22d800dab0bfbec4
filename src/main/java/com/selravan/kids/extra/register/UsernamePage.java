/*
 * First registration page: the next button is enabled only when the trimmed username matches a
 * regex from the string resources and the agreement box is checked. The text watcher and the
 * checkbox listener share usernameValid, so a change in either one can enable the button. Pressing
 * next sends the trimmed username to the activity as step 1, and tapping the agreement text opens
 * the agreement screen.
 */
package com.selravan.kids.extra.register;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.selravan.kids.activity.AgreementActivity;
import com.selravan.kids.extra.AppConfig;
import com.selravan.kids.extra.pedometer.BasePage;
import com.selravan.kids.yc.R;

public class UsernamePage extends BasePage implements View.OnClickListener {
	/**
	 * Result of the latest regex check, which the checkbox listener reads so that ticking the box
	 * enables next only for a valid name.
	 */
	private boolean usernameValid;
	private EditText usernameEdit;
	private CheckBox agreementCheck;
	private View nextButton;

	public UsernamePage(Context context) {
		super(context);
	}

	@Override
	public View createView() {
		View view = View.inflate(this.context, R.layout.pager_register_step1,
				null);
		this.nextButton = view.findViewById(R.id.next_step_btn);
		this.nextButton.setOnClickListener(this);
		view.findViewById(R.id.agreement_tv).setOnClickListener(this);
		this.usernameEdit = ((EditText) view
				.findViewById(R.id.register_username_et));
		this.usernameEdit.addTextChangedListener(new TextWatcher() {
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
				// Matches the whole trimmed text against the resource pattern. A failed match
				// always disables next; a match enables it only if the box is already ticked.
				if (s.toString().trim()
						.matches(context.getString(R.string.regex_username))) {
					UsernamePage.this.usernameValid = true;
					if (UsernamePage.this.agreementCheck.isChecked()) {
						UsernamePage.this.nextButton.setEnabled(true);
					}
				} else {
					UsernamePage.this.usernameValid = false;
					UsernamePage.this.nextButton.setEnabled(false);
				}
			}
		});
		this.agreementCheck = ((CheckBox) view.findViewById(R.id.agreement_cb));
		// For these custom versions the agreement row is hidden and the checkbox gets no listener.
		// Enabling then rests on the watcher and on whatever checked state the box has from the
		// layout.
		if ("中性".equals(AppConfig.customVersion)
                || "中性长连接-在哪儿".equals(AppConfig.customVersion)
                || "富士康-Wcare".equals(AppConfig.customVersion)
                || "奇新智能_儿童卫士".equals(AppConfig.customVersion)) {
			view.findViewById(R.id.agreement_ll).setVisibility(
					View.INVISIBLE);
		} else {
			this.agreementCheck
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// While the username is valid, unchecking disables next and checking
							// enables it; with an invalid name the box has no effect.
							if (UsernamePage.this.usernameValid) {
								UsernamePage.this.nextButton
										.setEnabled(isChecked);
							}
						}
					});
		}
		return view;
	}

	@Override
	public void reset() {
		this.usernameEdit.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_step_btn:
			// Trimmed the same way as the watcher's check, so the name sent is the one that
			// matched.
			String username = this.usernameEdit.getText().toString().trim();
			((RegisterActivity) this.context).goToStep(1, username);
			break;
		case R.id.agreement_tv:
			this.context.startActivity(new Intent(this.context,
					AgreementActivity.class));
		default:
		}
	}
}
