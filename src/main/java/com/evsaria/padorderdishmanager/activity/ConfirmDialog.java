/*
 * Dialog-style activity that gathers the waiter, head count and an optional member before an order
 * is submitted. It hands them back to the caller as a SubmitOrdersInfo extra with result code 1.
 * The "use_psw" preference picks the path: 0 shows account and password fields that
 * confirmationWaiter checks on the server, and any other value fills a spinner through
 * getAllWaiter, after which backResult builds the result from the chosen waiter. getCustomer and
 * the member cancel button set or clear the member fields, and both result paths copy them. A
 * nonzero orderId hides the member section.
 */
package com.evsaria.padorderdishmanager.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evsaria.padorderdishmanager.AppConfig;
import com.evsaria.padorderdishmanager.R;
import com.evsaria.padorderdishmanager.api.ApiParam;
import com.evsaria.padorderdishmanager.api.Constants;
import com.evsaria.padorderdishmanager.api.RequestAction;
import com.evsaria.padorderdishmanager.bean.DishInfo;
import com.evsaria.padorderdishmanager.bean.SubmitOrdersInfo;
import com.evsaria.padorderdishmanager.bean.TaskInfo;
import com.evsaria.padorderdishmanager.bean.Waiter;
import com.evsaria.padorderdishmanager.common.OtherUtil;
import com.evsaria.padorderdishmanager.common.StringUtils;
import com.evsaria.padorderdishmanager.db.DBHelper;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下单前确认业务员信息及会员信息
 * 
 * 
 */

@ContentView(R.layout.dialog_order_confirm)
public class ConfirmDialog extends BaseActivity {
	@ViewInject(R.id.waiter_name)
	private Spinner waiterSpinner;
	@ViewInject(R.id.people_count_et)
	private EditText peopleCountEt;

	@ViewInject(R.id.use_pssw)
	private LinearLayout usePsw;
	@ViewInject(R.id.dont_use_pwd)
	private LinearLayout chooseWaiter;
	@ViewInject(R.id.waiter_account)
	private EditText waiterAccountEt;
	@ViewInject(R.id.waiter_pwd)
	private EditText waiterPwdEt;
	private SharedPreferences sharedPreferences;
	private Context context;
	/**
	 * Defaults to 0 when the caller passes no "orderId" extra.
	 */
	private int orderId;
	@ViewInject(R.id.customer_key)
	private EditText customerKeyEt;
	@ViewInject(R.id.customer_msg)
	private TextView customerMsg;
	@ViewInject(R.id.customer_msg_ll)
	private LinearLayout customerMsgLl;
	/**
	 * 0 means password mode; any other value means spinner mode.
	 */
	private int useModel;
	/**
	 * A mid of 0 with empty name and tel means no member is attached to the order.
	 */
	private int customerMid=0;
	private String customerTel="";
	private String customerName="";
	private List<Waiter> waiterList;
	/**
	 * Stays null until the spinner has a selection; in spinner mode, confirm refuses to go on
	 * while it is null.
	 */
	private Waiter selectedWaiterInfo;
	@ViewInject(R.id.taste_ll)
	private LinearLayout tasteLl;
	private DishInfo dishInfo;
	@ViewInject(R.id.dish_remark_et)
	private EditText dishRemarkEt;
	@ViewInject(R.id.linear_layout)
	private LinearLayout linearLayout;
	private String numStr = "1";
	private DBHelper dbHelper;
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the @ViewInject fields and wires the @OnClick handler; the view fields are null
		// before this call.
		ViewUtils.inject(this);
		context = ConfirmDialog.this;
		// Touching outside the dialog does not close it, so only confirm or cancel ends it.
		setFinishOnTouchOutside(false);
		Intent intent = getIntent();
		orderId = intent.getIntExtra("orderId", 0);
		if (orderId != 0) {
			findViewById(R.id.customer).setVisibility(View.GONE);
		}
		dbHelper = new DBHelper(this);
		sharedPreferences = getSharedPreferences("electronic_menu_sp", Context.MODE_PRIVATE);
		// Default 1, so a device with no stored setting uses the waiter spinner.
		useModel = sharedPreferences.getInt("use_psw", 1);
		if (useModel == 0) {
			chooseWaiter.setVisibility(View.GONE);
			usePsw.setVisibility(View.VISIBLE);
			// Prefills the last credentials kept in the static Constants fields.
			waiterAccountEt.setText(Constants.userName);
			waiterPwdEt.setText(Constants.pwdStr);
		} else {
			chooseWaiter.setVisibility(View.VISIBLE);
			usePsw.setVisibility(View.GONE);
			getAllWaiter();
		}
		linearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					InputMethodManager inputMethodManager = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// When no view has focus, getCurrentFocus returns null and the resulting
					// exception is caught and printed.
					inputMethodManager.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}
	
	@OnClick( { R.id.confirm_btn, R.id.cancel_btn,
			R.id.customer_search_btn, R.id.customer_cancel_btn })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.confirm_btn:

			if (useModel == 0) {
				// The typed credentials are stored in Constants before any check, so the next
				// opening shows them even if they are empty or rejected.
				Constants.userName = waiterAccountEt.getText().toString();
				Constants.pwdStr = waiterPwdEt.getText().toString();
				if (Constants.userName.equals("") || Constants.pwdStr.equals("")) {
					Toast.makeText(context, "请输入正确的服务员信息", Toast.LENGTH_LONG)
							.show();
				} else {
					// 登录验证
					confirmationWaiter(Constants.userName, Constants.pwdStr);
				}
			}else if (selectedWaiterInfo == null) {
				// Reached in spinner mode when the list was empty, failed to load, or nothing has
				// been selected yet.
				Toast.makeText(context, "没有服务员", Toast.LENGTH_SHORT).show();
			}else{
				backResult();
			}
			break;
		case R.id.cancel_btn:
			finish();
			break;
		case R.id.customer_search_btn:
			String customerKeyStr = customerKeyEt.getText().toString();
			if (StringUtils.isEmpty(customerKeyStr)) {
				Toast.makeText(context, "请输入电话或卡号", Toast.LENGTH_LONG).show();
			} else {
				getCustomer(customerKeyStr);
			}

			break;
		case R.id.customer_cancel_btn:
			// Hides the member panel and resets the member to the "none" values.
			customerMsgLl.setVisibility(View.GONE);
			customerName="";
			customerTel="";
			customerMid=0;
			break;
		default:
			break;
		}
	}
	/**
	 * Builds the result in spinner mode. Empty head-count text becomes 0; other text is parsed, so
	 * "4" gives pCount 4.
	 */
	private void backResult() {
		Intent intent = new Intent(context, OrderActivity.class);
		SubmitOrdersInfo submitOrdersInfo = new SubmitOrdersInfo();
		submitOrdersInfo.setWaiterId(selectedWaiterInfo.getManagerId());
		submitOrdersInfo.setWaiterName(selectedWaiterInfo.getRealName());
		submitOrdersInfo.setMid(customerMid);
		submitOrdersInfo.setmName(customerName);
		submitOrdersInfo.setTel(customerTel);
		String peopleCount = peopleCountEt.getText().toString();
		if (peopleCount.equals("")) {
			submitOrdersInfo.setpCount(0);
		} else {
			submitOrdersInfo.setpCount(Integer.parseInt(peopleCount));
		}
		intent.putExtra("submitOrdersInfo", submitOrdersInfo);
		// Result code 1 together with the "submitOrdersInfo" extra is what the caller receives;
		// finish then closes the dialog.
		setResult(1, intent);
		finish();
	}
	public void getCustomer(String customerKeyStr) {
		// The key is sent as-is, whether it is a phone number or a card number.
		TaskInfo taskinfo = ApiParam.searchCustomer(customerKeyStr, context);
		Request(taskinfo, new RequestAction.IJSONtoObjectUtil() {

			@Override
			public void onStart() {
				OtherUtil.creatPD(context, "正在查找会员");
			}

			@Override
			public void onClientError() {
				OtherUtil.stopPD();
			}

			@Override
			public void Response(JSONObject jsonObject) {
				// The panel is shown before parsing so that either the member line or the
				// not-found text becomes visible.
				customerMsgLl.setVisibility(View.VISIBLE);
				OtherUtil.stopPD();
				try {
					int code = jsonObject.getInt("code");
					// Only code 1 stores a member. Other codes drop any earlier member, so the
					// order carries none.
					if (code == AppConfig.STATE_SUCCESS) {
						JSONObject customer = jsonObject
								.getJSONObject("result");
						customerName=customer.getString("userName");
						customerTel=customer.getString("tel");
						customerMid=customer.getInt("mid");
						customerMsg.setText(customerName
								+ " "
								+ customerTel);
					} else {
						customerName="";
						customerTel="";
						customerMid=0;
						customerMsg.setText("该会员不存在");
					}
				} catch (JSONException e) {
					OtherUtil.stopPD();
					e.printStackTrace();
					StatService.reportException(context, e);
				}

			}

		});
	}

	/**
	 * Password-mode confirm. On success the waiter id and name come from the server reply rather
	 * than the spinner; the rest is assembled as in backResult. On any other code the server's
	 * "msg" is shown and the dialog stays open.
	 */
	public void confirmationWaiter(String userName, String pwd) {
		TaskInfo taskinfo = ApiParam.confirmationWaiter(userName, pwd, context);
		Request(taskinfo, new RequestAction.IJSONtoObjectUtil() {

			@Override
			public void onStart() {
				OtherUtil.creatPD(context, "正在验证服务员信息");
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
						Intent intent = new Intent(context, OrderActivity.class);
						JSONObject waiter = jsonobj.getJSONObject("result");
						SubmitOrdersInfo submitOrdersInfo = new SubmitOrdersInfo();
						submitOrdersInfo.setWaiterId(waiter
								.getInt("managerId"));
						submitOrdersInfo.setWaiterName(waiter
								.getString("realName"));
						submitOrdersInfo.setMid(customerMid);
						submitOrdersInfo.setmName(customerName);
						submitOrdersInfo.setTel(customerTel);
						String peopleCount = peopleCountEt.getText()
								.toString();
						// Same head-count rule as backResult: empty text gives 0.
						if (peopleCount.equals("")) {
							submitOrdersInfo.setpCount(0);
						} else {
							submitOrdersInfo
									.setpCount(Integer.parseInt(peopleCount));
						}
						intent.putExtra("submitOrdersInfo", submitOrdersInfo);
						setResult(1, intent);
						finish();
					} else {
						Toast.makeText(context, jsonobj.getString("msg"),
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					StatService.reportException(context, e);
				}
			}

		});
	}
	/**
	 * Loads the waiters for the spinner and preselects the one saved under "default_waiter_id". A
	 * non-success code leaves the spinner empty and shows nothing.
	 */
	private void getAllWaiter() {
		TaskInfo taskInfo = ApiParam.getAllWaiter(context);
		Request(taskInfo, new RequestAction.IJSONtoObjectUtil() {

			@Override
			public void onStart() {
				OtherUtil.creatPD(context, "正在获取..");
			}

			@Override
			public void Response(JSONObject jsonobj) {
				OtherUtil.stopPD();
				try {
					int state = jsonobj.getInt("code");
					if (state == AppConfig.STATE_SUCCESS) {
						Log.i("json waiter", jsonobj.getJSONArray("result")
								.toString());
						waiterList = JSON.parseArray(jsonobj
								.getJSONArray("result").toString(),
								Waiter.class);
						// With an empty list the spinner stays empty and selectedWaiterInfo stays
						// null, so confirm shows the same toast.
						if (waiterList.isEmpty()) {
							Toast.makeText(context, "没有服务员", Toast.LENGTH_SHORT)
									.show();
						} else {
							ArrayList<String> names = new ArrayList<String>();
							// -1 is used when nothing was saved. The loop keeps overwriting the
							// match, so if two entries share the saved id, the later position
							// wins; for example, ids 3, 7, 7 with saved 7 select position 2.
							int defaultWaiterId=sharedPreferences.getInt("default_waiter_id", -1);
							int selectNnum=-1;
							int num=0;
							// 找出上次选中的服务员的位置
							for (Waiter item : waiterList) {
								if(item.getId()==defaultWaiterId){
									selectNnum=num;
								}
								num++;
								names.add(item.getRealName());
							}
							ArrayAdapter<String> adpter = new ArrayAdapter<String>(
									ConfirmDialog.this,
									android.R.layout.simple_spinner_item, names);
							waiterSpinner.setAdapter(adpter);
							// The match is applied and stored directly because the listener is
							// attached only afterwards. With no match, selectedWaiterInfo waits
							// for the listener to report a selection.
							if(selectNnum!=-1){
								waiterSpinner.setSelection(selectNnum,true);
								selectedWaiterInfo = waiterList.get(selectNnum);
							}
							waiterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								@Override
								public void onItemSelected(
										AdapterView<?> parent, View view,
										int position, long id) {
									// Spinner positions line up with waiterList because names were
									// added in list order.
									selectedWaiterInfo = waiterList
											.get(position);
									SharedPreferences.Editor editor = sharedPreferences.edit();
									editor.putInt("default_waiter_id",selectedWaiterInfo.getId());
									// Saves the choice synchronously so the next opening
									// preselects this waiter.
									editor.commit();

								}

								@Override
								public void onNothingSelected(
										AdapterView<?> parent) {

								}
							});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					StatService.reportException(context, e);
				}

			}

			@Override
			public void onClientError() {
				// Only the progress dialog is closed; the spinner stays empty and no message is
				// shown.
				OtherUtil.stopPD();
			}
		});
	}

}
