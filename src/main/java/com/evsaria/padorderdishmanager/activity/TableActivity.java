/*
 * Shows the restaurant's tables in a grid and lets staff pick one or more of them, then either
 * starts a new order or loads the existing order for them. The table list is fetched again on
 * every resume, which also clears the selection. Tapping a table goes through a booked-table check
 * and an optional order-code choice, then into deskOnClick, which keeps every selected table
 * matched to the first pick's state and order code. Confirm then either opens the dish screen,
 * returns the tables to the caller as a result, or fetches the order detail first and passes the
 * parsed dishes on.
 */
package com.evsaria.padorderdishmanager.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evsaria.padorderdishmanager.AppConfig;
import com.evsaria.padorderdishmanager.R;
import com.evsaria.padorderdishmanager.api.ApiParam;
import com.evsaria.padorderdishmanager.api.RequestAction;
import com.evsaria.padorderdishmanager.bean.SelectedDishInfo;
import com.evsaria.padorderdishmanager.bean.TableInfo;
import com.evsaria.padorderdishmanager.bean.TaskInfo;
import com.evsaria.padorderdishmanager.common.OtherUtil;
import com.evsaria.padorderdishmanager.common.StringUtils;
import com.evsaria.update.Check_Self;
import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout is attached by the xUtils annotation, so onCreate does not call setContentView.
 */
@ContentView(R.layout.activity_table)
public class TableActivity extends BaseActivity {
	@ViewInject(R.id.table_grid_view)
	private GridView					mDeskGrid;

	/**
	 * Shares the desksInfos list object, so clearing or filling desksInfos changes what the grid
	 * shows once notifyDataSetChanged is called.
	 */
	private SetTablesAdapter			deskAdapter;
	private Context						context;

	/**
	 * Points to the most recently created instance, and is null once that one is destroyed.
	 */
	public static TableActivity			instance				= null;

	// 选的桌子
	private ArrayList<TableInfo>		chooseList				= new ArrayList<TableInfo>();
	// 桌子详情
	private ArrayList<TableInfo>		desksInfos				= new ArrayList<TableInfo>();
	/** 第一次选中桌子的状态 */
	private int							firstChosenState		= -1;
	/** 第一次选中桌子的订单号 */
	private String						firstChosenOrderCode	= "";
	/** 该点餐的桌子详情界面是从哪里跳进来的 */
	private int							isChoseTable			= 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must run before initView, which uses mDeskGrid; the adapter is also built
		// before initView sets it on the grid.
		ViewUtils.inject(this);
		context = this;
		instance = this;
		deskAdapter = new SetTablesAdapter(context, desksInfos);
		// A value of 0, which is also the default when the extra is missing, means confirm starts
		// a new screen; any other value means the tables are returned to the caller through
		// setResult and this screen finishes.
		isChoseTable = getIntent().getIntExtra("isFromTable", 0);
		initView();
		initMTAConfig(true);
		Check_Self check = new Check_Self(this);
		check.update(false, false, TableActivity.class);
	}

	/** 初始化stat service配置 */
	private void initMTAConfig(Boolean debug) {
		// 开启统计服务
		StatConfig.setEnableStatService(debug);
		// 打印调试信息
		StatConfig.setDebugEnable(debug);
		try {
			// A failed start is only logged, so the screen keeps working without statistics.
			StatService.startStatService(this, "YOUR_MTA_APP_KEY", "2.0.2");
		} catch (MtaSDkException e) {
			Log.e("失败！", "MTA start failed.");
			Log.e("e", e + "");
		}
	}

	@OnClick({ R.id.back_btn, R.id.fresh_btn, R.id.confirm_btn })
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn: {
				Intent intents = new Intent(context, SystemSettingActivity.class);
				startActivity(intents);
				finish();
				break;
			}
			case R.id.fresh_btn:
				getDesksInfo();
				break;
			// Every selected table shares the first one's order code and state (see deskOnClick),
			// so checking chooseList.get(0) covers the whole selection.
			case R.id.confirm_btn: {
				if (chooseList.size() > 0) {
					String orderCode = chooseList.get(0).getOrderCode();
					// A non-empty order code means the tables already have an order, so its dishes
					// are loaded before moving on. Otherwise a new order is started with the
					// chosen tables.
					if ((orderCode != null) && !orderCode.equals("")) {
						getOrderDetail(chooseList.get(0).getOrderId(), chooseList.get(0).getFacingOrderCode());
					} else {
						if (isChoseTable == 0) {
							Intent intent = new Intent(this, OrderDishActivity.class);
							intent.putExtra("tables", chooseList);
							intent.putExtra("orderCode", chooseList.get(0).getFacingOrderCode());
							intent.putExtra("isFromTable", 0);
							startActivity(intent);
						} else {
							Intent intent = new Intent(this, OrderActivity.class);
							intent.putExtra("tables", chooseList);
							setResult(0, intent);
							finish();
						}
					}
				} else {
					Toast.makeText(context, "请选择餐桌", Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer table screen may already have taken the field.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading here also empties chooseList, so coming back from another screen always starts
		// with no tables selected.
		getDesksInfo();
	}

	private void initView() {
		mDeskGrid.setAdapter(deskAdapter);
		mDeskGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long arg3) {
				TableInfo info = desksInfos.get(position);
				// A table with orderType 1 and state 1 is booked and cannot be selected.
				if ((info.getOrderType() == 1) && (info.getState() == 1)) {
					Toast.makeText(context, "该桌已经被预定", Toast.LENGTH_SHORT).show();
				} else {
					String orderCodeStr = info.getOrderCode();
					if (StringUtils.isEmpty(orderCodeStr))
						orderCodeStr = "";
					// A table can hold several order codes separated by commas. For example,
					// "A1,A2" splits into two codes and opens a chooser, while an empty code
					// splits into one empty entry and goes straight to deskOnClick.
					String[] orderCodes = orderCodeStr.split(",");
					int count = orderCodes.length;
					// A table that is already selected skips the chooser, so tapping it again just
					// deselects it.
					if ((count > 1) && !chooseList.contains(info)) {
						showOrderCodeDialog(orderCodes, info, position);
					} else {
						deskOnClick(info);
					}
				}
			}
		});
	}

	private void showOrderCodeDialog(final String[] mItems, final TableInfo info, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请点击要选择的订单");

		builder.setItems(mItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The picked code is stored as the facing order code, which confirm sends when it
				// loads the order detail.
				info.setFacingOrderCode(mItems[which]);
				Log.i("order code", mItems[which]);
				deskOnClick(info);
			}
		});
		builder.show();
	}

	public void deskOnClick(TableInfo info) {
		String orderCode;
		if (info.getOrderCode() == null) {
			orderCode = "";
		} else {
			orderCode = info.getOrderCode();
		}
		// The first selected table fixes the state and order code that every later pick must
		// match. For example, after picking an idle table (state 0, code ""), tapping an open
		// table with code "X" is silently ignored. Once every table is deselected, the next pick
		// sets both values again.
		if (chooseList.size() == 0) {
			firstChosenState = info.getState();
			firstChosenOrderCode = orderCode;
		} else {
			if (!firstChosenOrderCode.equals(orderCode) || (firstChosenState != info.getState())) {
				return;
			}
		}
		// Tapping a selected table removes it and tapping an unselected one adds it; the grid is
		// redrawn so the highlight follows.
		if (info.isSelected()) {
			chooseList.remove(info);
			info.setSelected(false);
			deskAdapter.notifyDataSetChanged();
		} else {
			chooseList.add(info);
			info.setSelected(true);
			deskAdapter.notifyDataSetChanged();
		}

	}

	public void getDesksInfo() {
		TaskInfo taskinfo = ApiParam.getDesksInfo(context);
		Request(taskinfo, new RequestAction.IJSONtoObjectUtil() {
			@Override
			public void onStart() {
				OtherUtil.creatPD(context, "正在加载餐桌信息");

			}

			@Override
			public void onClientError() {
				OtherUtil.stopPD();
			}

			@Override
			public void Response(JSONObject jsonobj) {
				OtherUtil.stopPD();
				try {
					int state = jsonobj.getInt("code");
					if (state == AppConfig.STATE_SUCCESS) {
						// Both lists are cleared only after a success code, so a failed reply
						// keeps the current grid and selection.
						desksInfos.clear();
						chooseList.clear();
						JSONArray jsonArray = jsonobj.getJSONArray("result");
						for (int i = 0; i < jsonArray.length(); i++) {
							TableInfo info = new TableInfo();
							JSONObject obj = jsonArray.getJSONObject(i);
							info.setDeskId(obj.getInt("deskId"));
							info.setName(obj.getString("deskName"));
							info.setCount(obj.getInt("seatNum"));
							info.setState(obj.getInt("useState"));
							info.setOrderId(obj.getInt("relOrderId"));
							// The order code is read only for tables whose use state is 1; other
							// tables keep the TableInfo default, which deskOnClick treats as ""
							// when it is null.
							if (info.getState() == 1)
								info.setOrderCode(obj.getString("orderCode"));
							info.setOrderType(obj.getInt("relOrderType"));
							info.setUseTime(obj.getString("relUseTime"));
							info.setSelected(false);
							desksInfos.add(info);
						}
						deskAdapter.notifyDataSetChanged();
					} else {
						// Any other code shows the server's msg text.
						Toast.makeText(context, jsonobj.getString("msg"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					OtherUtil.stopPD();
					e.printStackTrace();
					StatService.reportException(TableActivity.this, e);
				}
			}
		});
	}

	/**
	 * orderId is final because the response callback uses it when building the intent.
	 */
	public void getOrderDetail(final int orderId, String orderCode) {
		TaskInfo taskinfo = ApiParam.getOrderDetail(context, orderId, orderCode);
		Request(taskinfo, new RequestAction.IJSONtoObjectUtil() {
			@Override
			public void onStart() {
				OtherUtil.creatPD(context, "正在加载");
			}

			@Override
			public void onClientError() {
				OtherUtil.stopPD();
			}

			@Override
			public void Response(JSONObject jsonobj) {
				OtherUtil.stopPD();
				int state;
				try {
					state = jsonobj.getInt("code");
					if (state == AppConfig.STATE_SUCCESS) {
						ArrayList<SelectedDishInfo> infos = parseDish(jsonobj.toString());
						// Both branches send the parsed dishes, the selected tables and the order
						// id. The first starts the order screen with isFromTable set to 1, and the
						// second returns them to the caller and finishes.
						if (isChoseTable == 0) {
							Intent intent = new Intent(TableActivity.this, OrderActivity.class);
							intent.putExtra("orderedDish", infos);
							intent.putExtra("tables", chooseList);
							intent.putExtra("orderId", orderId);
							intent.putExtra("isFromTable", 1);
							startActivity(intent);
						} else {
							Intent intent = new Intent(TableActivity.this, OrderActivity.class);
							intent.putExtra("tables", chooseList);
							intent.putExtra("orderedDish", infos);
							intent.putExtra("orderId", orderId);
							setResult(0, intent);
							finish();
						}
					} else {
						Toast.makeText(context, "请求失败", Toast.LENGTH_LONG).show();
						StatService.reportError(TableActivity.this, "餐桌请求失败");
					}
				} catch (JSONException e) {
					OtherUtil.stopPD();
					e.printStackTrace();
					StatService.reportException(TableActivity.this, e);
				}
			}
		});
	}

	/**
	 * The dishes come from the menu array inside the result object. If the code is not a success,
	 * an empty list is returned. If result is not a JSON object, the exception is reported and an
	 * empty list is returned.
	 */
	private ArrayList<SelectedDishInfo> parseDish(String json) throws JSONException {
		ArrayList<SelectedDishInfo> dishes = new ArrayList<SelectedDishInfo>();
		JSONObject jsonObject = new JSONObject(json);
		int code = jsonObject.getInt("code");
		if (AppConfig.STATE_SUCCESS == code) {
			try {
				if (jsonObject.getJSONObject("result").equals("")) {
					return dishes;
				} else {
					if (jsonObject.getJSONObject("result").equals("[]")) {
						return dishes;
					}
				}
			} catch (JSONException e) {
				StatService.reportException(TableActivity.this, e);
				return dishes;
			}
			JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("menu");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				SelectedDishInfo d = new SelectedDishInfo();
				d.setName(obj.getString("menuName"));
				d.setCount(obj.getInt("dishCountNum"));
				d.setDishId(obj.getInt("id"));
				d.setUnitCodename(obj.getString("unitCodename"));
				d.setPrice(obj.getDouble("price"));
				d.setTaste(obj.getString("tastes"));
				d.setRemark(obj.getString("remark"));
				// Each parsed dish is marked as already ordered (isOrder 1).
				d.setIsOrder(1);
				dishes.add(d);
			}
		}
		return dishes;
	}

	public class SetTablesAdapter extends BaseAdapter {
		private ArrayList<TableInfo>	list;
		private LayoutInflater			inflater;
		private TableInfo				d		= null;
		private Context					context	= null;

		public SetTablesAdapter(Context context, ArrayList<TableInfo> lists) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.list = lists;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		public void refresh(ArrayList<TableInfo> lists) {
			// If a different list is passed, the old one (the activity's desksInfos) is emptied
			// before the adapter switches to the new list.
			if (list != lists) {
				list.clear();
			}
			list = lists;
			this.notifyDataSetChanged();
		};

		@Override
		public TableInfo getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = new ViewHolder();
			// A new row is inflated on every call and convertView is not reused, so the ViewHolder
			// set as the tag is never read back.
			View view = inflater.inflate(R.layout.item_table_gridview, null);
			vh.tableStateBgView = view.findViewById(R.id.table_state_bg);
			vh.tableName = view.findViewById(R.id.table_name);
			vh.selectView = view.findViewById(R.id.select_view);
			view.setTag(vh);
			d = this.getItem(position);
			// Backgrounds are chosen by state, then booking, then selection. A state 1 table with
			// orderType 1 always shows as booked, even if selected. Other state 1 tables show as
			// opened, and every other state shows as idle; each has a highlighted variant when
			// selected.
			if (d.getState() == 1) {
				if (d.getOrderType() == 1) {// 1为预定
					vh.tableStateBgView.setBackgroundResource(R.drawable.table_booked);
				} else {
					if (d.isSelected()) {
						vh.tableStateBgView.setBackgroundResource(R.drawable.select_table_opened);
					} else {
						vh.tableStateBgView.setBackgroundResource(R.drawable.table_opened);
					}
				}
			} else {
				if (d.isSelected()) {
					vh.tableStateBgView.setBackgroundResource(R.drawable.select_table_idle);
				} else {
					vh.tableStateBgView.setBackgroundResource(R.drawable.table_idle);
				}
			}

			vh.tableName.setText(d.getName());
			return view;
		}

		private class ViewHolder {
			ImageView	tableStateBgView;
			TextView	tableName;
			View		selectView;

		}
	}
}
