/*
 * Lists phone numbers recharged before for the owner phone, loaded once in a background thread
 * into maps with "phone" and "name" keys. A Handler created with the activity switches between the
 * loading, list and empty-tip views by message code, so the worker never touches views. Tapping a
 * row hands that phone back to the caller and finishes. Tapping a row's image opens an edit screen
 * with request code 1556, and its result either deletes the entry or renames it in place. The list
 * is filled by the worker and read by the adapter and click handlers by position.
 */
package com.fenvetix.cashier.ui.phone.mobilecharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.net.ApiResult;
import com.fenvetix.cashier.network.api.BusinessApi;
import com.fenvetix.cashier.util.CommonUtils2;
import com.fenvetix.cashier.ui.BaseActivity;
import com.fenvetix.cashier.ui.component.ListViewBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 手机充值历史
 */
public class FenvetixRechargeHistoryActivity extends BaseActivity {
	private ListView listView;
	private TextView tipsText;
	private RelativeLayout loadingLayout;
	private LinearLayout listLayout;
	private DataAdapter adapter = null;
	/**
	 * Each entry holds "phone" and "name"; list positions serve as row indexes for the adapter,
	 * the tags and the edit results.
	 */
	private List<Map<String, String>> lists;
	/**
	 * Holds the server message from the last load, shown by the ERROR_MSG case.
	 */
	private String info = "";

	/**
	 * Message codes that the worker thread sends to defaultHandler.
	 */
	private final int DIALOG_SHOW = 0;
	private final int DIALOG_CANCEL = 1;
	private final int UPDATE_UI = 2;
	private final int ERROR_MSG = 3;

	/**
	 * Created with the activity, so its messages are handled on the thread that owns the views.
	 */
	private Handler defaultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DIALOG_SHOW:
				loadingLayout.setVisibility(View.VISIBLE);
				break;
			case DIALOG_CANCEL:
				loadingLayout.setVisibility(View.GONE);
				break;
			// The adapter is created only when entries exist; with an empty list it stays null and
			// the tip text is shown.
			case UPDATE_UI:
				loadingLayout.setVisibility(View.GONE);
				if (lists.size() > 0) {
					tipsText.setVisibility(View.GONE);
					listLayout.setVisibility(View.VISIBLE);
					adapter = new DataAdapter(FenvetixRechargeHistoryActivity.this);
					listView.setAdapter(adapter);
				} else {
					tipsText.setVisibility(View.VISIBLE);
					listLayout.setVisibility(View.GONE);
				}
				break;
			case ERROR_MSG:
				loadingLayout.setVisibility(View.GONE);
				// Shows the message saved by the worker for a non-"0000" code.
				showToast(info);
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(this
				.getLayout("fenvetix_activity_shoudan_mobile_recharge_history"));
		this.initUI();
		// initUI must run first because it creates lists, which the worker appends to.
		this.getHistoryData();
	}

	@Override
	protected void initUI() {
		this.initNavigation();
		this.showNavigationBack();
		this.setTitle("历史充值");
		loadingLayout = (RelativeLayout) this.findViewById(this.getId("dialog_layout"));
		listView = (ListView) this.findViewById(this.getId("data_list"));
		listView.setOnItemClickListener(onItemClick);
		tipsText = (TextView) this.findViewById(this.getId("tips_text"));
		listLayout = (LinearLayout) this.findViewById(this.getId("list_layout"));
		listLayout.setVisibility(View.GONE);
		lists = new ArrayList<Map<String, String>>();
	}

	private void getHistoryData() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Every view change is sent as a message rather than done on this thread.
					defaultHandler.sendEmptyMessage(DIALOG_SHOW);
					ApiResult apiResult = BusinessApi.getInstance()
							.queryRechargeMobile(AppConfig.TransType.ownerPhone);

					String code = apiResult.code;
					Object obj = apiResult.payload;
					info = apiResult.message;

					if (code.equals("0000")) {

						// With "0000" and a payload that is not an array, nothing is added and the
						// empty tip appears.
						if (obj instanceof JSONArray) {
							JSONArray data = (JSONArray) obj;

							for (int i = 0; i < data.length(); i++) {
								JSONObject resultsJson = data.getJSONObject(i);
								String mobileNo = resultsJson.getString("mobileNo");
								String mobileMark = resultsJson.getString("mobileMark");
								// A JSON null read with getString arrives as the text "null", so
								// it is normalised to an empty name.
								if (mobileMark == null || mobileMark.equals("null")) {
									mobileMark = "";
								}
								Map<String, String> map = new HashMap<String, String>();
								map.put("phone", mobileNo);
								map.put("name", mobileMark);
								lists.add(map);
							}
						}
						defaultHandler.sendEmptyMessage(UPDATE_UI);
					} else {
						defaultHandler.sendEmptyMessage(ERROR_MSG);
					}
				} catch (Exception e) {
					// An exception only hides the loading view; neither a toast nor the empty tip
					// is shown.
					defaultHandler.sendEmptyMessage(DIALOG_CANCEL);
					Log.e("getHistoryData", e.toString());
				}
			}
		}).start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Stays -1 when "position" is missing or does not parse.
		int lastPosition = -1;
		if (data != null) {
			// Only results from the edit screen started with 1556 and finished with RESULT_OK are
			// handled.
			if (requestCode == 1556 && resultCode == RESULT_OK) {

				boolean deleteFlag = data.getBooleanExtra("isdelete", false);
				try {
					lastPosition = Integer.parseInt(data
							.getStringExtra("position"));
				} catch (Exception e) {
					Log.e("onActivityResult", e.toString());
				}

				// A deleted entry is removed by position; when none remain, the tip replaces the
				// list.
				if (deleteFlag) {// 删除
					lists.remove(lastPosition);
					adapter.notifyDataSetChanged();
					if (lists.size() == 0) {
						tipsText.setVisibility(View.VISIBLE);
						listLayout.setVisibility(View.GONE);
					}
				} else {
					String name = data.getStringExtra("name");
					// The rename is skipped when no position could be parsed, but the adapter is
					// still refreshed.
					if (lastPosition != -1)
						lists.get(lastPosition).put("name", name);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * setResult hands the intent, with the chosen phone in "phone", back to the caller; the class
	 * set on the intent is not started here.
	 */
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(FenvetixRechargeHistoryActivity.this,
					FenvetixRechargeOrderInputActivity.class);
			intent.putExtra("phone", lists.get(position).get("phone"));
			FenvetixRechargeHistoryActivity.this.setResult(
					RESULT_OK, intent);
			FenvetixRechargeHistoryActivity.this.finish();
		}
	};

	/**
	 * Reads the outer lists directly, so the row count follows every add or remove once
	 * notifyDataSetChanged is called.
	 */
	public class DataAdapter extends ListViewBaseAdapter {
		private Context context;

		public class Holder {
			private TextView nameText;
			private TextView phoneText;
			private ImageView imageView;
		}

		public DataAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the map at that position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			View view = convertView;
			// New rows are inflated once and keep their child views in a Holder tag; recycled rows
			// reuse it.
			if (view == null) {
				view = LinearLayout
						.inflate(
								context,
								getLayout("fenvetix_history_mobilenumber_list_item"),
								null);
				holder = new Holder();
				holder.nameText = (TextView) (view
						.findViewById(getId("id_combination_left_text")));
				holder.phoneText = (TextView) (view
						.findViewById(getId("id_combination_middle_text")));
				holder.imageView = (ImageView) (view
						.findViewById(getId("id_combination_right_image")));
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			setViewStyle(position, view, getCount());

			String nameOld = lists.get(position).get("name");
			String name = nameOld;
			// Names longer than six characters are cut and marked, for example "ABCDEFGHI" becomes
			// "ABCDEF..."; empty or null names are set as they are.
			if (!CommonUtils2.isEmpty(nameOld)) {
				if (nameOld.length() > 6) {
					name = nameOld.substring(0, 6);
					name = name.concat("...");
				}
			}
			holder.nameText.setText(name);
			holder.phoneText.setText(lists.get(position).get("phone"));
			// The position tag is read back by OnClick to find the entry to edit.
			holder.imageView.setTag(position);
			holder.imageView.setOnClickListener(OnClick);
			holder.nameText.setTag(position);
			holder.phoneText.setTag(position);
			return view;
		}

		public View.OnClickListener OnClick = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context,
						RechargeEditHistoryDataActivity.class);
				// A tag of 3 becomes the string "3", which is sent as "position" and comes back
				// for onActivityResult to parse with Integer.parseInt.
				String position = view.getTag() + "";
				intent.putExtra("position", position);
				intent.putExtra("phone", lists.get(Integer.parseInt(position)).get("phone"));
				intent.putExtra("name", lists.get(Integer.parseInt(position)).get("name"));
				// The edit result returns to this activity's onActivityResult under request code
				// 1556.
				startActivityForResult(intent, 1556);
			}
		};

	}
}
