package com.selravan.kids.extra.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.RadioGroup;

import com.selravan.kids.yc.R;

/**
 * The choice of the map's look: 2D, 3D or satellite. A choice is handed on and closes the dialog.
 */
public class MapTypeDialog extends Dialog {

	public MapTypeDialog(Context context, int checkedId, final RadioGroup.OnCheckedChangeListener listener) {
		super(context);
		setContentView(R.layout.map_type_dialog);
		setTitle(R.string.map_type);
		RadioGroup group = (RadioGroup) findViewById(R.id.map_type_group);
		group.check(checkedId);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				listener.onCheckedChanged(group, checkedId);
				dismiss();
			}
		});
	}
}
