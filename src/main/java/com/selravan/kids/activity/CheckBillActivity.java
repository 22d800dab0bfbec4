/*
 * Shows a list of bill query replies for one terminal, lets the user send a query, and polls for
 * the answers. Stored rows are loaded from BillDbHelper into the parallel messages and times
 * lists, which BillAdapter renders. A query button sends a command, appends a placeholder row and
 * starts a ten-second poll through refreshHandler. Each poll reply goes to showBillResult, which
 * swaps placeholders for SMS bodies and queues the filled rows in savedBills; onStop writes them
 * to the database. DeleteDialog removes one row or all rows from the lists, and from either
 * savedBills or the database.
 */
package com.selravan.kids.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selravan.kids.entity.AllBillResult;
import com.selravan.kids.entity.BillMessage;
import com.selravan.kids.extra.AppConfig;
import com.selravan.kids.extra.SafeHandler;
import com.selravan.kids.extra.TerminalUtil;
import com.selravan.kids.extra.ToastUtil;
import com.selravan.kids.extra.chooseterminalgallery.TerminalGallery;
import com.selravan.kids.extra.db.BillDbHelper;
import com.selravan.kids.extra.net.GetBillcmdingParams;
import com.selravan.kids.extra.net.GetCheckBillCmdParams;
import com.selravan.kids.network.GsonFactory;
import com.selravan.kids.network.NetWorkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.response.BasicResult;
import com.selravan.kids.yc.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CheckBillActivity extends BaseActivity implements
		OnClickListener, OnLongClickListener {

	private String terminalId;
	private ListView billListView;
	private BillDbHelper billDb;
	private int queryType;
	private String phone;
	/**
	 * Number of query commands the server accepted during this activity instance; showBillResult
	 * uses it to decide when polling can stop.
	 */
	private int queryCount = 0;
	/**
	 * Row text, index-aligned with times: every add and remove changes both lists, so position i
	 * means the same row in each.
	 */
	private List<String> messages = new ArrayList<String>();
	private List<String> times = new ArrayList<String>();
	BillAdapter adapter = null;
	/**
	 * Set once a query of that kind succeeds and never cleared in this class, so after that the
	 * matching button only shows the too-frequent toast for the rest of this activity's life.
	 */
	private boolean highQuerySent = false;
	private boolean lowQuerySent = false;
	private TextView titleTv;
	private ImageView titleLeftIcon;
	private TextView terminalNameTv;
	private ImageView terminalIcon;
	/**
	 * Self-rescheduling poll: message 1 fetches results and queues another message 1, so polling
	 * continues until removeMessages(1) is called.
	 */
	private SafeHandler refreshHandler = new SafeHandler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				requestBill();
				// 1000 * 10 ms gives 10 s between polls, whether or not the last request
				// succeeded.
				sendEmptyMessageDelayed(1, 1000 * 10);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkbill_activity);
		Intent intent = getIntent();
		terminalId = intent.getStringExtra("terminalid");
		phone = intent.getStringExtra("phone");
		billDb = new BillDbHelper(this);
		adapter = new BillAdapter();
		initTitleBar();
		loadBills();
	}

	private void loadBills() {
		Button highTrafficBill = (Button) findViewById(R.id.bill_hbt);
		Button lowTrafficBill = (Button) findViewById(R.id.bill_lbt);
		highTrafficBill.setOnClickListener(this);
		lowTrafficBill.setOnClickListener(this);
		billListView = (ListView) findViewById(R.id.checkbill_listview);
		billListView.setAdapter(adapter);
		// Captured once when the screen opens; getView compares the first row's date against it,
		// so that row's header choice is fixed at this moment.
		today = (new SimpleDateFormat("yyyy-MM-dd"))
				.format(new Date());
		// Each stored entry is a BillMessage JSON string, split into the two parallel lists in
		// stored order.
		List<String> bills = billDb.getBills(terminalId);
		if (bills != null) {
			for (String bill : bills) {
				BillMessage billMessage = GsonFactory.newInstance().fromJson(
						bill, BillMessage.class);
				messages.add(billMessage.message);
				times.add(billMessage.datetime);
			}
		}
	}

	/**
	 * Rows filled in during this visit and not yet written. onStop persists and clears them, and
	 * DeleteDialog checks membership here to tell unsaved rows from stored ones.
	 */
	List<String> savedBills = new ArrayList<String>();

	/**
	 * smsCount is the number of SMS bodies in billResult. Each body replaces one pending
	 * placeholder.
	 */
	private void showBillResult(int smsCount, AllBillResult billResult) {
		// The scan fills the earliest pending row first. With placeholders at rows 3 and 4 and one
		// SMS, row 3 gets the body and row 4 keeps waiting.
		if (smsCount != 0) {
			int last = messages.size();
			for (int i = 0; i < smsCount; i++) {
				String msg = billResult.result.sms.get(i).smsbody;
				for (int j = 0; j < last; j++) {
					// Matching needs the exact placeholder text that addPendingMessage appends; a
					// replaced row no longer matches, so it cannot be filled twice.
					if (messages.get(j).equals("查询信息已发出,请稍等")) {
						messages.set(j, msg);
						BillMessage billMessage = new BillMessage();
						billMessage.message = msg;
						// The filled row keeps the time the query was sent, not the time the reply
						// arrived.
						billMessage.datetime = times.get(j);
						String content = GsonFactory.newInstance().toJson(
								billMessage);
						savedBills.add(content);
						break;
					}
				}
			}
			if (adapter == null) {
				adapter = new BillAdapter();
				billListView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
				billListView.smoothScrollToPosition(messages.size() - 1);
			}
			// Polling stops when two bodies arrive in one reply, or when one arrives and only one
			// query was sent. After both buttons were used and only one reply came back, it keeps
			// running.
			if (smsCount == 2 || (smsCount == 1 && queryCount == 1)) {
				refreshHandler.removeMessages(1);
			}
		}
	}

	private void initTitleBar() {
		titleTv = ((TextView) findViewById(R.id.title_bar_title_tv));
		titleLeftIcon = (ImageView) findViewById(R.id.title_bar_left_iv);
		terminalNameTv = (TextView) findViewById(R.id.title_bar_terminal_name_tv);
		terminalIcon = (ImageView) findViewById(R.id.title_bar_terminal_icon_iv);
		titleLeftIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTv.setText(R.string.check_bill);
		// 设置名字
		terminalNameTv.setVisibility(View.VISIBLE);
		terminalNameTv.setText(TerminalUtil.getName(terminalId));
		// 设置头像
		terminalIcon.setVisibility(View.VISIBLE);
		Bitmap bitmap = TerminalGallery.loadIcon(this,
				TerminalUtil.getTerminalIconId(terminalId), TerminalUtil.getGender(terminalId));
		terminalIcon.setImageBitmap(bitmap);
		/* 设置账单查询的右上角按钮功能 */
		findViewById(R.id.title_bar_right_iv).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CheckBillActivity.this,
								CheckBillSettingActivity.class);
						intent.putExtra("terminalid", terminalId);
						startActivity(intent);
					}
				});
		// The title-bar delete icon goes through onClick, which opens the dialog in delete-all
		// mode.
		findViewById(R.id.title_bar_delete_sms_iv).setOnClickListener(this);

	}

	@Override
	protected void onStop() {
		// Writing and then clearing means each unsaved row is persisted once, even if the activity
		// stops again later.
		billDb.saveBills(terminalId, savedBills);
		savedBills.clear();
		// Stops the poll while the screen is hidden; only another accepted query restarts it.
		refreshHandler.removeMessages(1);
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_delete_sms_iv:
			// Delete-all mode; the position argument is ignored in this case.
			new DeleteDialog(this, true, 0).show();
			return;
		case R.id.bill_hbt:// 0
			if (highQuerySent) {
				ToastUtil.show(this,"查询过于频繁,请稍后再试");
				return;
			}
			queryType = 0;
			break;
		case R.id.bill_lbt:// 1
			if (lowQuerySent) {
				ToastUtil.show(this,"查询过于频繁,请稍后再试");
				return;
			}
			queryType = 1;
			break;
		}
		// queryType is 0 from the high button and 1 from the low button.
		GetCheckBillCmdParams params = new GetCheckBillCmdParams(
				AppConfig.userKey, AppConfig.userId, terminalId, phone,
				queryType);
		sendRequest(new SocketRequest(params,
				new NetWorkListener<BasicResult>() {

					@Override
					public void onError(VolleyError error) {
						ToastUtil.show(CheckBillActivity.this, getString(R.string.app_no_connection));
					}

					@Override
					public void onSuccess(BasicResult result) {
						if (result.code != 0) {
							ToastUtil.show(CheckBillActivity.this, "查询失败");
							return;
						}
						// Branches on the traffic value of the params that were sent, marking the
						// matching button as used.
						if (params.getTraffic() == 0) {
							highQuerySent = true;
						} else {
							lowQuerySent = true;
						}
						// The counter, the placeholder and the poll restart happen only after the
						// server accepts the command with code 0.
						queryCount++;
						addPendingMessage();
						// Removing the pending message first keeps a single poll chain, even if
						// one is already running.
						refreshHandler.removeMessages(1);
						refreshHandler.sendEmptyMessageDelayed(1,
								1000 * 10);
					}

				}));
	}
	
	/**
	 * Appends a waiting row stamped with the current local time as yyyy-MM-dd HH:mm:ss, the layout
	 * that getView slices by character position.
	 */
	private void addPendingMessage() {
		messages.add("查询信息已发出,请稍等");
		String datetime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());
		times.add(datetime);
		if (adapter == null) {
			adapter = new BillAdapter();
			billListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		billListView.smoothScrollToPosition(messages.size() - 1);
	}

	/**
	 * Fetches pending SMS replies for this terminal. Errors are ignored, and the next scheduled
	 * poll simply tries again.
	 */
	private void requestBill() {
		GetBillcmdingParams params = new GetBillcmdingParams(
				AppConfig.userKey, AppConfig.userId, terminalId);
		sendRequest(new SocketRequest(params,
				new NetWorkListener<AllBillResult>() {
					@Override
					public void onError(VolleyError error) {
					}

					@Override
					public void onSuccess(AllBillResult result) {
						// The size of the reply's SMS list is passed as the count, so
						// showBillResult reads exactly that many bodies.
						int msgCount = result.result.sms.size();
						showBillResult(msgCount, result);
					}
				}));
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	class ViewHolder {
		public LinearLayout lineLayout;
		public TextView timeTv;
		public TextView contentTv;
		public TextView currentTimeTv;
	}
	
	String today;
	/**
	 * Date of the row before the one being bound, set by getView, which compares each row against
	 * it to choose header or time-only.
	 */
	String lastDate = null;
	
	/**
	 * Renders each index of messages and times as one row, in list order.
	 */
	class BillAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Header variant: shows the whole datetime in the line layout and the HH:mm:ss part
		 * (characters 11 to 18) beside the text. The datetime needs at least 19 characters.
		 */
		void bindFullItem(String datetime, ViewHolder holder, int position) {
			holder.lineLayout.setVisibility(View.VISIBLE);
			holder.currentTimeTv.setText(datetime);
			lastDate = datetime.substring(0, 10);
			String time = datetime.substring(11, 19);
			holder.timeTv.setText(time);
			holder.contentTv.setText(messages.get(position));
		}

		/**
		 * Time-only variant. It must set GONE explicitly, because a recycled view may still show a
		 * header from an earlier row.
		 */
		void bindTimeItem(String datetime, ViewHolder holder, int position) {
			holder.lineLayout.setVisibility(View.GONE);
			lastDate = datetime.substring(0, 10);
			String time = datetime.substring(11, 19);
			holder.timeTv.setText(time);
			holder.contentTv.setText(messages.get(position));
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled views keep their ViewHolder in the tag, so the view lookups run only on
			// first inflation.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.checkbill_listview_item, null);
				holder.lineLayout = (LinearLayout) convertView.findViewById(R.id.line);
				holder.timeTv = (TextView) convertView.findViewById(R.id.time);
				holder.contentTv = (TextView) convertView.findViewById(R.id.content);
				holder.currentTimeTv = (TextView) convertView.findViewById(R.id.current_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String datetime = times.get(position);
			// Recomputed from the previous row on every call, because rows can be bound in any
			// order while scrolling. The value the bind helpers leave in lastDate is overwritten
			// here before it is read.
			lastDate = position > 0 ? times.get(position - 1).substring(0, 10) : null;
			// A different date from the row before gets a full header. The same date shows
			// time only. With no previous row, a date other than today gets a header and today
			// gets time only.
			if (lastDate != null && !datetime.substring(0, 10).equals(lastDate)) {
				bindFullItem(datetime, holder, position);
			} else {
				if (lastDate != null && datetime.substring(0, 10).equals(lastDate)) {
					// 只显示时间
					bindTimeItem(datetime, holder, position);
				} else {
					if (!today.equals(datetime.substring(0, 10))) {
						// 显示年月日
						bindFullItem(datetime, holder, position);
					} else {//等于今天
						if (lastDate == null) {//第一条等于今天
							bindTimeItem(datetime, holder, position);
						}
					}
				}
			}
			// A new long-click listener is attached on every bind, so a recycled view deletes the
			// row it now shows rather than the row it was created for.
			holder.contentTv.setFocusable(true);
			holder.contentTv.setOnLongClickListener(new OnLongClickListener(){
				@Override
				public boolean onLongClick(View v) {
					new DeleteDialog(CheckBillActivity.this,false,position).show();
					return false;
				}});
			return convertView;
		}
	}
	/**
	 * Confirmation dialog for deletes. deleteAll true clears every row for the terminal; false
	 * removes only the row at position.
	 */
	private class DeleteDialog extends Dialog {
		boolean deleteAll=false;
		int position;
		public DeleteDialog(Context context,boolean delete,int pos) {
			super(context);
			deleteAll=delete;
			position=pos;
		}
		public void setupWindow() {
			Window dialogWindow = getWindow();
			dialogWindow.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = AppConfig.contentWidth; // 宽度
			dialogWindow.setAttributes(lp);
			// Color 0 is fully transparent, so only the layout's own background shows. Width comes
			// from AppConfig.contentWidth.
			dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		
		public void initButtons() {
			((TextView) findViewById(R.id.myTerminal)).setText(getString(R.string.delete));
			((TextView) findViewById(R.id.dialog_msg_tv)).setText(getString(R.string.confirm_clear_message));
			// Acts only on ACTION_UP and returns false, so the button's normal touch handling
			// still runs.
			findViewById(R.id.sureBtn).setOnTouchListener(
					new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_UP) {
								dismiss();
								if(deleteAll){
									// Delete-all empties the database entries, both lists and
									// savedBills, so onStop has nothing to re-save.
									billDb.clearBills(terminalId);
									messages.clear();
									times.clear();
									savedBills.clear();
								}
								else{
									BillMessage billMessage = new BillMessage();
									billMessage.message = messages.get(position);
									billMessage.datetime=times.get(position);
									// Rebuilds the row's JSON the same way showBillResult does, so
									// an unsaved row matches its savedBills entry by string
									// equality.
									String billJson = GsonFactory.newInstance().toJson(billMessage);
									if (savedBills.contains(billJson)) {
										savedBills.remove(billJson);
										messages.remove(position);
										times.remove(position);
									} else {
										messages.remove(position);
										times.remove(position);
										billDb.deleteBill(terminalId, billJson);
									}
								}
								// Refreshes after either branch so the list shows the shortened
								// data.
								adapter.notifyDataSetChanged();
								
							}
							return false;
						}
					});
			findViewById(R.id.cancelBtn).setOnTouchListener(
					new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_UP) {
								dismiss();
							}
							return false;
						}
					});
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// A window feature has to be requested before setContentView, so this call comes
			// first.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.dialog_cancelterminal);
			// Window setup and button wiring follow setContentView, because initButtons looks up
			// views in that layout.
			setupWindow();
			initButtons();
		}
	}
}
