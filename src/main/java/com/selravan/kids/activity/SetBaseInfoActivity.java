/*
 * Collects a nickname and phone number for the watch named by the "imei" extra and hands them back
 * to the calling activity. onCreate reads the extra before any click can echo it back. The commit
 * click checks both fields and only then sets RESULT_OK with name, phone and imei.
 */
package com.selravan.kids.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selravan.kids.extra.ToastUtil;
import com.selravan.kids.extra.widget.CharacterInputFilter;
import com.selravan.kids.yc.R;

public class SetBaseInfoActivity extends BaseActivity implements View.OnClickListener {

    private EditText nameEt;
    private EditText phoneEt;
    private String imei;

    private void initViews() {
        ((TextView) findViewById(R.id.title_bar_title_tv)).setText("添加手表");
        findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
        findViewById(R.id.commit_btn).setOnClickListener(this);
        nameEt = (EditText) findViewById(R.id.base_info_name);
        nameEt.requestFocus();
        phoneEt = (EditText) findViewById(R.id.base_info_phone);
        nameEt.setFilters(new InputFilter[]{new CharacterInputFilter()});
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_left_iv:
                // Finishing without setResult leaves the caller with RESULT_CANCELED.
                finish();
                break;
            case R.id.commit_btn:
                String name = nameEt.getText().toString().trim();
                String phone = phoneEt.getText().toString().trim();
                // The name is trimmed first, so a name made only of spaces is rejected here.
                if("".equals(name)){
                    ToastUtil.show(getApplicationContext(), "昵称不能为空");
                    return;
                }
                // matches needs the whole trimmed string to be 3 to 16 digits: "123" passes, while
                // "12" or a number with a leading "+" fails.
                if((!phone.matches("\\d{3,16}"))){
                    ToastUtil.show(getApplicationContext(), "手机号码格式不正确");
                    return;
                }
                Intent data = new Intent();
                data.putExtra("name", name);
                data.putExtra("phone", phone);
                data.putExtra("imei", imei);
                setResult(RESULT_OK,data);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_setbaseinfo);
        // If the extra is absent, imei is null and is still put into the result intent.
        imei = getIntent().getStringExtra("imei");
        initViews();
    }
}
