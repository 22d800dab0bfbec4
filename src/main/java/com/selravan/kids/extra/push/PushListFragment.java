/*
 * Shows push messages for the hosting SecurityActivity in a pull-to-refresh list grouped by day.
 * setData runs groupByDate, which copies the messages into items, inserts a type-8 date header
 * before each day and records each day's last row in groupEndIndexes. ItemAdapter draws those
 * rows. A tap on a type 6, 7 or 9 row opens PushMsgDetailActivity. A long press opens
 * DeleteDialog, which removes the message through SecurityActivity and patches items and
 * groupEndIndexes in place. A pull calls SecurityActivity.refreshAfterSync with a RefreshCallback
 * that posts message 1 to refreshHandler to end the refresh. The fragment casts getActivity() to
 * SecurityActivity throughout, so it must be hosted by one.
 */
package com.selravan.kids.extra.push;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selravan.kids.activity.PushMsgDetailActivity;
import com.selravan.kids.activity.SecurityActivity;
import com.selravan.kids.activity.SecurityActivity.MessageItem;
import com.selravan.kids.extra.AppConfig;
import com.selravan.kids.extra.DensityUtil;
import com.selravan.kids.extra.NetClient;
import com.selravan.kids.extra.SafeHandler;
import com.selravan.kids.extra.ToastUtil;
import com.selravan.kids.extra.view.PullRefreshListView;
import com.selravan.kids.yc.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PushListFragment extends Fragment {
	/**
	 * Display list: the messages from setData with header rows inserted; adapter positions index
	 * straight into it.
	 */
	private List<MessageItem> items = new ArrayList<MessageItem>();
	/**
	 * Indexes in items of the last row of each day; getView hides the row divider at exactly these
	 * positions.
	 */
	private List<Integer> groupEndIndexes = new ArrayList<Integer>();
	private PullRefreshListView listView;
	private ItemAdapter adapter;
	private MessageItem currentItem;
	private int pendingType;
	/**
	 * Handles replies on the UI thread: what 1 ends a pull refresh, and 1035 carries the server's
	 * answer to an authorization decision.
	 */
	private SafeHandler refreshHandler = new SafeHandler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1045:
				((SecurityActivity) getActivity()).dismissWaitDialog();
				String content = (String) msg.obj;
				if (content != null) {
					int ack = NetClient.getState(content);
					if (ack == 0) {
						ToastUtil.show(getActivity(), "操作成功");
						getActivity().getContentResolver().delete(MyContentProvider.authPhoneUri, "_id = ?", new String[] { itemToDelete.id });
						items.remove(itemToDelete);
						adapter.notifyDataSetChanged();
					}

				} else {
					ToastUtil.show(getActivity(), "请检查网络连接");
				}
				break;

			case 1035:
				((SecurityActivity) getActivity()).dismissWaitDialog();
				String authAnswer = (String) msg.obj;
				// A null reply shows only the connection toast and leaves the auth state
				// unchanged.
				if (authAnswer != null) {
					// NetClient.getState reads the status code: 0 records pendingType, while 7 and
					// any other nonzero code both record state 3, and only 7 shows the timeout
					// toast.
					int ack = NetClient.getState(authAnswer);
					if (ack == 0) {
						ToastUtil.show(getActivity(), "操作成功");
						((SecurityActivity) getActivity()).updateAuthState(currentItem.logId, currentItem.imei, currentItem.phone, pendingType);
					} else if (ack == 7) {
						ToastUtil.show(getActivity(), "操作失败,该消息已超时");
						((SecurityActivity) getActivity()).updateAuthState(currentItem.logId, currentItem.imei, currentItem.phone, 3);
					} else {
						((SecurityActivity) getActivity()).updateAuthState(currentItem.logId, currentItem.imei, currentItem.phone, 3);
					}

				} else {
					ToastUtil.show(getActivity(), "请检查网络连接");
				}

				break;

			case 1:
				// Ends the pull animation with the finish time, in the same MM-dd HH:mm:ss pattern
				// that setRefreshTime uses.
				String date = getString(R.string.refresh_time) + new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date());
				listView.onRefreshComplete(date);
				break;

			default:
				break;
			}
		}
	};
	private MessageItem itemToDelete;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reset for each new view because onDestroyView sets it; left true, the refresh callback
		// would never post message 1.
		refreshHandler.destroyed = false;
		listView = new PullRefreshListView(getActivity());
		listView.setCanRefresh(true);
		listView.setDividerHeight(0);
		listView.setPullRefreshListener(new PullRefreshListView.RefreshListener() {

			@Override
			public void onRefresh() {
				((SecurityActivity) getActivity()).refreshAfterSync(new RefreshCallback() {

					@Override
					public void onRefresh() {
						// Skips the post once onDestroyView has run, so a late sync result never
						// touches a discarded listView.
						if (refreshHandler != null && !refreshHandler.destroyed)
							refreshHandler.sendEmptyMessage(1);
					}
				});
			}

			@Override
			public void onLoadMore() {

			}
		});
		// Initial refresh-time label, shown before any pull has completed.
		String date = getString(R.string.refresh_time) + new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date());
		listView.setRefreshTime(date);
		return listView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter is created only here, so a setData call made earlier just fills items, and
		// the adapter reads them once attached.
		adapter = new ItemAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The code treats position 1 as items.get(0), so both click listeners subtract
				// one.
				MessageItem item = items.get(position - 1);
				// date header rows (type 8) cannot be deleted
				if (item.type != 8) {
					new DeleteDialog(getActivity(), item).show();
				}
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MessageItem item = items.get(position - 1);
				// Only types 6, 7 and 9 open PushMsgDetailActivity; headers and the other message
				// types ignore taps.
				switch (item.type) {
				case 6:
					// Type 6 is split for the detail screen: arrivedFlag 1 is sent as type 61 and
					// any other flag as 62; only type 6 also passes fencingid.
					if (item.arrivedFlag == 1) {
						Intent intent = new Intent(getActivity(), PushMsgDetailActivity.class);
						intent.putExtra("terminalid", ((SecurityActivity) getActivity()).getTerminalId());
						intent.putExtra("type", 61);
						intent.putExtra("time", item.time);
						intent.putExtra("origilng", item.originLng);
						intent.putExtra("origilat", item.originLat);
						intent.putExtra("fencingid", item.fencingId);
						intent.putExtra("desc", item.text);
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(), PushMsgDetailActivity.class);
						intent.putExtra("terminalid", ((SecurityActivity) getActivity()).getTerminalId());
						intent.putExtra("type", 62);
						intent.putExtra("time", item.time);
						intent.putExtra("origilng", item.originLng);
						intent.putExtra("origilat", item.originLat);
						intent.putExtra("fencingid", item.fencingId);
						intent.putExtra("desc", item.text);
						startActivity(intent);
					}
					break;
				case 7:
					Intent intent = new Intent(getActivity(), PushMsgDetailActivity.class);
					intent.putExtra("terminalid", ((SecurityActivity) getActivity()).getTerminalId());
					intent.putExtra("type", 7);
					intent.putExtra("time", item.time);
					intent.putExtra("origilng", item.originLng);
					intent.putExtra("origilat", item.originLat);
					intent.putExtra("desc", item.text);
					startActivity(intent);
					break;
				case 9:
					Intent i = new Intent(getActivity(), PushMsgDetailActivity.class);
					i.putExtra("terminalid", ((SecurityActivity) getActivity()).getTerminalId());
					i.putExtra("type", 9);
					i.putExtra("time", item.time);
					i.putExtra("origilng", item.originLng);
					i.putExtra("origilat", item.originLat);
					i.putExtra("desc", item.text);
					startActivity(i);
					break;
				default:
					break;
				}

			}
		});
	}

	/**
	 * Renders items directly: headers become a plain TextView, and every other row uses
	 * security_lv_item through a ViewHolder.
	 */
	private class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are not used; every row reports 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			final MessageItem item = items.get(position);
			if (item.type == 8) {
				// Header views are built fresh each time, never recycled, at a fixed 25dp height;
				// their text is the label from formatDateLabel.
				TextView time = new TextView(getActivity());
				time.setText(item.time);
				time.setBackgroundColor(getResources().getColor(R.color.security_time));
				time.setPadding(DensityUtil.dip2px(getActivity(), 7), 0, 0, 0);
				time.setGravity(Gravity.CENTER_VERTICAL);
				time.setTextColor(getResources().getColor(R.color.text1));
				time.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getActivity(), 25)));
				view = time;

			} else {
				ViewHolder holder;
				// A recycled header is a bare TextView with no ViewHolder tag, so it is replaced
				// by a freshly inflated row instead of being reused.
				if (view == null || view instanceof TextView) {
					view = View.inflate(getActivity(), R.layout.security_lv_item, null);
					holder = new ViewHolder();
					holder.titleView = (TextView) view.findViewById(R.id.title_tv);
					holder.contentView = (TextView) view.findViewById(R.id.content_tv);
					holder.okButton = (Button) view.findViewById(R.id.ok_btn);
					holder.cancelButton = (Button) view.findViewById(R.id.cancel_btn);
					holder.iconView = (ImageView) view.findViewById(R.id.title_icon);
					holder.dividerView = view.findViewById(R.id.lv_divider);
					holder.arrowView = view.findViewById(R.id.right_image);
					view.setTag(holder);
				} else {
					holder = (ViewHolder) view.getTag();
				}

				if (groupEndIndexes.contains(position)) {
					holder.dividerView.setVisibility(View.INVISIBLE);
				} else {
					holder.dividerView.setVisibility(View.VISIBLE);
				}

				// Sets the title and icon per type; types 6, 7 and 9 show the arrow because only
				// they respond to taps.
				switch (item.type) {
				case 1:
					holder.titleView.setText(getString(R.string.apply_result));
					holder.iconView.setBackgroundResource(R.drawable.authpass);
					holder.arrowView.setVisibility(View.GONE);
					break;
				case 2:
					holder.titleView.setText(getString(R.string.follow_notice));
					holder.iconView.setBackgroundResource(R.drawable.authphone_untreated);
					holder.arrowView.setVisibility(View.GONE);
					break;
				case 3:
					holder.titleView.setText(getString(R.string.transfer_admin));
					holder.iconView.setBackgroundResource(R.drawable.ownerchange);
					holder.arrowView.setVisibility(View.GONE);
					break;
				case 4:
					holder.titleView.setText(getString(R.string.chager_notice));
					holder.iconView.setBackgroundResource(R.drawable.ischager);
					holder.arrowView.setVisibility(View.GONE);
					break;
				case 5:
					holder.titleView.setText(getString(R.string.low_battery_notice));
					holder.iconView.setBackgroundResource(R.drawable.islowbat);
					holder.arrowView.setVisibility(View.GONE);
					break;
				case 6:
					if (item.arrivedFlag == 1) {
						holder.titleView.setText(getString(R.string.arrived_notice));
						holder.iconView.setBackgroundResource(R.drawable.pushfencing_come);
					} else {
						holder.titleView.setText(getString(R.string.leave_notice));
						holder.iconView.setBackgroundResource(R.drawable.pushfencing_gone);
					}
					holder.arrowView.setVisibility(View.VISIBLE);
					break;
				case 7:
					holder.titleView.setText(getString(R.string.sos_notice));
					holder.iconView.setBackgroundResource(R.drawable.sosmsg);
					holder.arrowView.setVisibility(View.VISIBLE);
					break;
				case 9:
					holder.titleView.setText(R.string.detach_notice);
					holder.iconView.setBackgroundResource(R.drawable.push_antioff);
					holder.arrowView.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}

				// Takes the clock part of "date time" and drops the seconds: 14:05:33 becomes
				// 14:05, so the content reads "14:05  " followed by the text.
				String timeStr = item.time.split(" ")[1];
				String hm = timeStr.substring(0, timeStr.lastIndexOf(":"));
				String content = hm + "  " + item.text;
				SpannableStringBuilder spannable = new SpannableStringBuilder(content);
				// Colours the first five characters, the HH:mm prefix, dark; this relies on the
				// hour always having two digits.
				spannable.setSpan(new ForegroundColorSpan(Color.rgb(3, 3, 3)), 0, 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.contentView.setText(spannable);
			}

			return view;
		}
	}

	/**
	 * Caches the child views of security_lv_item in the row's tag, so recycled rows skip
	 * findViewById.
	 */
	static class ViewHolder {
		public TextView titleView;
		public ImageView iconView;
		public TextView contentView;
		public Button okButton;
		public Button cancelButton;
		public View dividerView;
		public View arrowView;
	}

	/**
	 * Confirmation dialog for one long-pressed message; confirming deletes it and fixes up the
	 * list without regrouping from scratch.
	 */
	private class DeleteDialog extends Dialog {
		private MessageItem message;

		public DeleteDialog(Context context, MessageItem message) {
			super(context);
			this.message = message;
		}

		/**
		 * Centres the window at AppConfig.contentWidth and makes its background transparent, so
		 * only the layout's own drawing is visible.
		 */
		public void setupWindow() {
			Window window = getWindow();
			window.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = AppConfig.contentWidth;
			window.setAttributes(params);
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}

		public void bindButtons() {
			TextView tv = (TextView) findViewById(R.id.myTerminal);
			tv.setText(getString(R.string.delete));
			tv = (TextView) findViewById(R.id.dialog_msg_tv);
			tv.setText(getString(R.string.confirm_delete));
			// Acts on ACTION_UP and returns false, leaving the touch unconsumed.
			findViewById(R.id.sureBtn).setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						dismiss();
						// Maps type to provider table: 1 auth pass, 2 auth phone, 3 owner change,
						// 4 charger, 5 low battery, 6 fencing, 7 SOS; any other type, such as 9,
						// goes to detachNoticeUri.
						Uri uri = message.type == 1 ? MyContentProvider.authPassUri : (message.type == 2 ? MyContentProvider.authPhoneUri
								: (message.type == 3 ? MyContentProvider.ownerChangeUri : (message.type == 4 ? MyContentProvider.chargerUri
										: (message.type == 5 ? MyContentProvider.lowBatteryUri : (message.type == 6 ? MyContentProvider.pushFencingUri
												: (message.type == 7 ? MyContentProvider.sosMsgUri : MyContentProvider.detachNoticeUri))))));
						((SecurityActivity) getActivity()).removeMessage(uri, message.id, message);
						// drop the date header too when this was the only entry of its day
						int index = items.indexOf(message);
						// A header is dropped when its message is followed by another header or is
						// the last row. Example: deleting A from [H1, A, H2, B] removes H1 and
						// then A, leaving [H2, B]; deleting B from [H1, A, B] keeps H1.
						if (index > 0) {
							MessageItem before = items.get(index - 1);
							if (index < items.size() - 1) {
								MessageItem after = items.get(index + 1);
								if (before.type == 8 && after.type == 8) {
									items.remove(before);
								}
							} else {
								if (before.type == 8) {
									items.remove(before);
								}
							}
						}

						items.remove(message);
						// the rows after it moved up: each day ends before a header or at the end
						groupEndIndexes.clear();
						// Continuing the example, [H2, B] yields ends [1]: index 0 is followed by
						// B, a message, and index 1 is last.
						for (int i = 0; i < items.size(); i++) {
							if (i == items.size() - 1 || items.get(i + 1).type == 8) {
								groupEndIndexes.add(i);
							}
						}

						adapter.notifyDataSetChanged();
					}
					return false;
				}

			});
			findViewById(R.id.cancelBtn).setOnTouchListener(new View.OnTouchListener() {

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
			// The no-title feature must be requested before setContentView; the window and buttons
			// are set up afterwards because findViewById needs the content view.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_cancelterminal);
			setupWindow();
			bindButtons();
		}
	}

	/**
	 * Compares the text before the first space of each time string and returns the current item's
	 * date part when it differs; two items with equal date parts and clock times 09:00:00 and
	 * 18:30:00 give null.
	 */
	private String getDateIfChanged(MessageItem currentItem, MessageItem beforeItem) {
		String time = currentItem.time.split(" ")[0];
		String beforeTime = beforeItem.time.split(" ")[0];

		if (time.equals(beforeTime)) {
			return null;
		}

		return time;
	}

	/**
	 * Expects "year-month-day" numbers. Month "03" becomes 2 because Calendar months start at 0.
	 */
	public String formatDateLabel(String time) {
		String[] data = time.split("-");
		String weekday = "";
		Calendar cal = Calendar.getInstance();
		cal.set(Integer.parseInt(data[0]), Integer.parseInt(data[1]) - 1, Integer.parseInt(data[2]));
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		switch (dayOfWeek) {
		case Calendar.SUNDAY:
			weekday = getString(R.string.week_sunday);
			break;
		case Calendar.MONDAY:
			weekday = getString(R.string.week_monday);
			break;
		case Calendar.TUESDAY:
			weekday = getString(R.string.week_tuesday);
			break;
		case Calendar.WEDNESDAY:
			weekday = getString(R.string.week_wednesday);
			break;
		case Calendar.THURSDAY:
			weekday = getString(R.string.week_thursday);
			break;
		case Calendar.FRIDAY:
			weekday = getString(R.string.week_firday);
			break;
		case Calendar.SATURDAY:
			weekday = getString(R.string.week_saturday);
			break;
		default:
			break;
		}
		// cal.set keeps the current clock time, so isToday checks the day alone. If adding one day
		// lands on today, the date was yesterday. In either case the date text is replaced before
		// the weekday is appended.
		if (DateUtils.isToday(cal.getTimeInMillis())) {
			time = getString(R.string.today);
		} else if (DateUtils.isToday(cal.getTimeInMillis() + DateUtils.DAY_IN_MILLIS)) {
			time = getString(R.string.yesterday);
		}
		return time + weekday;
	}

	// inserts a date header (type 8) before each new day and records the last index of every day
	public void groupByDate(List<MessageItem> list) {
		groupEndIndexes.clear();
		items.clear();
		// Only neighbours are compared, so list must be sorted by time, or one day gets several
		// headers. Example: A and B on day one and C on day two give items [H1, A, B, H2, C] and
		// ends [2, 4].
		for (int i = 0; i < list.size(); i++) {
			String date = "";
			MessageItem currentItem = list.get(i);
			if (i == 0) {
				String dateLabel = formatDateLabel(currentItem.time.split(" ")[0]);
				MessageItem divider = new MessageItem();
				divider.type = 8;
				divider.time = dateLabel;
				items.add(divider);
			} else {
				MessageItem beforeItem = list.get(i - 1);
				date = getDateIfChanged(currentItem, beforeItem);
				if (date != null) {
					// Before the new header goes in, the current last row, items.size() - 1,
					// closes the previous day.
					groupEndIndexes.add(items.size() - 1);
					String dateLabel = formatDateLabel(date);
					MessageItem divider = new MessageItem();
					divider.type = 8;
					divider.time = dateLabel;
					items.add(divider);
				}
			}
			items.add(currentItem);
		}

		// Closes the final day; on an empty list items stays empty and -1 is stored, which matches
		// no position.
		groupEndIndexes.add(items.size() - 1);
	}

	/**
	 * Always regroups; the adapter is notified only once the view exists, and otherwise it reads
	 * items when onActivityCreated attaches it.
	 */
	public void setData(List<MessageItem> list) {
		groupByDate(list);
		if (listView != null && adapter != null) {
			adapter.notifyDataSetChanged();
			String date = getString(R.string.refresh_time) + new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date());
			listView.setRefreshTime(date);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the refresh callback from posting to this handler after the view is gone.
		refreshHandler.destroyed = true;
	}
}
