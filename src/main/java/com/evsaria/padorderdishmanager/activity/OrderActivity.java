/*
 * Reviews a pending order before it is sent: dishes picked in this session and dishes already on
 * the table's order are merged into one list, each group headed by a summary row with its count
 * and price. onCreate and each onActivityResult branch update the shared fields
 * (selectedDishInfos, orderedDishInfos, tables, orderId) and then call setView, which rebuilds the
 * list and the totals. Submitting goes through ConfirmDialog, then dishListToArray, then orderDish
 * or reviseDish, depending on whether orderId is still 0. A successful response ends in
 * returnToTables. Request codes tie the flows together: 1 is confirm, 2 is editing a dish, 3 is
 * continuing to order, and 4 is choosing tables.
 */
package com.evsaria.padorderdishmanager.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evsaria.padorderdishmanager.AppConfig;
import com.evsaria.padorderdishmanager.R;
import com.evsaria.padorderdishmanager.adapter.ListSelectedDishesAdapter;
import com.evsaria.padorderdishmanager.api.ApiParam;
import com.evsaria.padorderdishmanager.api.Constants;
import com.evsaria.padorderdishmanager.api.RequestAction;
import com.evsaria.padorderdishmanager.bean.DishTypeInfo;
import com.evsaria.padorderdishmanager.bean.GroupDishInfo;
import com.evsaria.padorderdishmanager.bean.SelectedDishInfo;
import com.evsaria.padorderdishmanager.bean.SubmitOrdersInfo;
import com.evsaria.padorderdishmanager.bean.TableInfo;
import com.evsaria.padorderdishmanager.bean.TaskInfo;
import com.evsaria.padorderdishmanager.common.DoubleUtil;
import com.evsaria.padorderdishmanager.common.OtherUtil;
import com.evsaria.padorderdishmanager.common.Timer;
import com.tencent.stat.StatService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_order)
public class OrderActivity extends BaseActivity {
	private ListSelectedDishesAdapter adapter;
	private Context context;
	@ViewInject(R.id.total_tv)
	private TextView totalTv;
	@ViewInject(R.id.order_title_tv)
	private TextView orderTitleTv;
	/**
	 * 1 means the screen was opened from the table screen, so back just finishes and continuing to
	 * order starts OrderDishActivity for a result instead of returning to it.
	 */
	private int isFromTable =0;
	@ViewInject(R.id.order_list)
	private ListView orderList; 
	/**
	 * setView sets this to the sum of both groups, but dishListToArray resets it to the new dishes
	 * only, and that smaller value is what gets submitted.
	 */
	private Double totalPrice = 0.0 ;
	private ArrayList<TableInfo> tables ;
	int totalNumber = 0 ;
	/**
	 * Holds the choice index from the existing-order dialog in orderDish. It is set to -1 before
	 * the dialog opens, so confirming without tapping a choice behaves like choice 0.
	 */
	private int addOrMerge = 0;
	/**
	 * Filled by tablesToString as comma-joined desk ids and names, for example "3,7" and "A1,A2"
	 * for two tables starting from empty strings.
	 */
	private String tableIds = "";
	private String tableNames = "";
	private ArrayList<SelectedDishInfo> selectedDishInfos;//从点菜界面点的菜
	private ArrayList<SelectedDishInfo> orderedDishInfos;//已点菜
	private int orderId = 0;
	private ArrayList<SelectedDishInfo> dishViewList = new ArrayList<SelectedDishInfo>();
	private String orderCode;
	private AlertDialog dialog;
	private int timerNumber = 5;
	/**
	 * Each tick lowers timerNumber and rewrites the dialog message. Once it reaches 0, it
	 * dismisses the dialog and finishes the dish screen, the table screen and this one, so both
	 * static instances must be non-null by then.
	 */
	Timer countdownTimer = new Timer(1000, new Runnable() {
		public void run() {
			if(timerNumber>0){
				timerNumber--;
				dialog.setMessage("下单成功,"+ timerNumber+"秒后自动跳转到主界面");
			}else{
				dialog.dismiss();	
				OrderDishActivity.instance.finish();
				TableActivity.instance.finish();
			   	finish();
			}
		}
	});
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		context = this;
		selectedDishInfos = (ArrayList<SelectedDishInfo>) getIntent().getSerializableExtra("selectedDishInfos");
		isFromTable = getIntent().getIntExtra("isFromTable", 0);
		orderId = getIntent().getIntExtra("orderId", 0);
		if(selectedDishInfos==null){
			selectedDishInfos = new ArrayList<SelectedDishInfo>();
		}
		// tables.get(0) requires a non-empty list; the first table supplies the order code used by
		// reviseDish.
		tables = (ArrayList<TableInfo>) getIntent().getSerializableExtra("tables");		
		if(tables!=null){	
			tablesToString(tables);
			orderCode = tables.get(0).getFacingOrderCode();
		}
		orderedDishInfos = (ArrayList<SelectedDishInfo>) getIntent().getSerializableExtra("orderedDish");
		setView();
		
	}

	/**
	 * Rebuilds the list from scratch on every call: the "new dishes" header, then the new dishes,
	 * then the "ordered" header and the ordered dishes. A new adapter and click listener are
	 * installed each time. For example, new dishes 10.0 x 2 and 5.0 x 1 give a header with count 3
	 * and price 25.0.
	 */
	public void setView(){
		totalPrice =  0.0;
		totalNumber = 0 ;
		dishViewList.clear();
    	if(selectedDishInfos != null && selectedDishInfos.size() != 0){  
	    	SelectedDishInfo info = new SelectedDishInfo();
	    	info.setName("新加菜");
	    	double number = 0;
	    	double totalPrices = 0;
	    	for (int i = 0; i < selectedDishInfos.size(); i++) {
				number+=selectedDishInfos.get(i).getCount();
				double count = selectedDishInfos.get(i).getCount();
				totalPrices+=selectedDishInfos.get(i).getPrice()*count;
			}
	    	info.setCount(number);
	    	info.setPrice(totalPrices);
	    	totalPrice = totalPrice + totalPrices;
			// totalNumber is an int, so this compound assignment truncates; a running total of 2
			// plus 1.5 becomes 3.
			totalNumber+=number;
	    	dishViewList.add(0, info);
	    	dishViewList.addAll(selectedDishInfos);
	    	
    	}
    	if(orderedDishInfos != null && orderedDishInfos.size() != 0){  
	    	SelectedDishInfo info = new SelectedDishInfo();
	    	info.setName("已点菜");
	    	double number = 0;
	    	double totalPrices = 0;
	    	for (int i = 0; i < orderedDishInfos.size(); i++) {
				number+=orderedDishInfos.get(i).getCount();
				double count = orderedDishInfos.get(i).getCount();
				totalPrices+=orderedDishInfos.get(i).getPrice()*count;
			}
	    	info.setCount(number);
	    	info.setPrice(totalPrices);
	    	totalPrice = totalPrice + totalPrices;
			totalNumber+=number;
	    	dishViewList.add(info);
	    	dishViewList.addAll(orderedDishInfos);	    	
    	}
		totalTv.setText(Html.fromHtml("数量总计: <font color=red>"+totalNumber+"</font> 份;"+"  价格总计: <font color=red>"+totalPrice +"</font> 元;"));
		adapter = new ListSelectedDishesAdapter(context, dishViewList);
		orderList.setAdapter(adapter);
		orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				SelectedDishInfo info = dishViewList.get(position);
				// Only rows with a unit code name and isOrder 0 open an editor; already ordered
				// rows are read-only here.
				if(info.getUnitCodename()!=null &&info.getIsOrder() == 0){//不是已点菜
					// Set meals ("1") go to SetMealsDialog without a position. Other dishes pass
					// their row index so OrderDishDialog can return it.
					if(info.getDishType()!=null && info.getDishType().equals("1")){//套餐
						Intent intent = new Intent(context, SetMealsDialog.class);
						intent.putExtra("selectedDishInfos", dishViewList.get(position));					
						startActivityForResult(intent, 2);
					}else{
						Intent intent = new Intent(context, OrderDishDialog.class);
						intent.putExtra("selectedDishInfos", dishViewList.get(position));
						intent.putExtra("position", position);
						startActivityForResult(intent, 2);
					}
				}	

			}
		});
	}
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if(requestCode == 2 &&data != null){ 
    		SelectedDishInfo info = (SelectedDishInfo) data
    				.getSerializableExtra("selectedDish");
    		// Defaults to -1 when the dialog sent no position, which skips the in-place row
    		// replacement below.
    		int position = data.getIntExtra("position", -1);
    		if(resultCode == 0){
    			if(position>0){
    				dishViewList.set(position, info);
    			}
    			// Drops every entry with the same dish id. The i-- re-checks the element that
    			// shifts into the removed slot, so adjacent duplicates are all removed. The edited
    			// dish is then re-added only if its count is still above 0, so a count of 0
    			// deletes it.
    			for(int i = 0;i<selectedDishInfos.size();i++){
    				if(info.getDishId() == selectedDishInfos.get(i).getDishId()){
    					selectedDishInfos.remove(i--);
    				} 
    			}
    			if(info.getCount()>0){
    				selectedDishInfos.add(info);
    			}
    			adapter.notifyDataSetChanged();
    		}
    		// Runs for any result code on request 2, so the list is rebuilt even if the dialog was
    		// cancelled.
    		setView();
    	}
    	if(requestCode == 3 &&data != null){//继续点菜返回
			ArrayList<SelectedDishInfo> arrayList = (ArrayList<SelectedDishInfo>)data.getSerializableExtra("selectedDishInfos");
    		// The returned list replaces the selection entirely; a null extra becomes an empty
    		// selection.
    		selectedDishInfos.clear();
    		if(null == arrayList){
    			arrayList = new ArrayList<SelectedDishInfo>();
    		}
    		selectedDishInfos.addAll(arrayList);
    		setView(); 
    	}
    	if(requestCode == 1&&data!=null){
    		if(tables==null){
    			Intent intent = new Intent(context, TableActivity.class);
    			intent.putExtra("isFromTable",1);
    			startActivityForResult(intent, 4);
    		}
			// Fills in the confirmed order with a blank remark and the joined table ids and names.
			// dishListToArray runs before totalPrice is read for the call, so the price sent
			// covers only the new dishes.
			SubmitOrdersInfo info = (SubmitOrdersInfo) data.getSerializableExtra("submitOrdersInfo");
			info.setRemark("");
			info.setTableIds(tableIds);
			info.setTableName(tableNames);
			JSONArray jsonArray = dishListToArray(selectedDishInfos);
			// orderId 0 means no existing order is known: a plain new order is sent with isMerge
			// 0. Otherwise the dishes are added to that order with operateType 1.
			if (orderId == 0) {
				orderDish(jsonArray, totalPrice + "", info, 0);
			} else {
				reviseDish(jsonArray, totalPrice + "", 1, orderId, info);
			}
		}
    	if (requestCode == 4
				&& data != null) {//选择的桌号
			// Results from TableActivity replace tables, ordered dishes and orderId. The list is
			// rebuilt only when ordered dishes came back, and the title and ids come from the new
			// tables.
			tables = (ArrayList<TableInfo>) data
					.getSerializableExtra("tables");
			orderedDishInfos = (ArrayList<SelectedDishInfo>) data
					.getSerializableExtra("orderedDish");
			orderId = data.getIntExtra("orderId", 0);
			if(orderedDishInfos!=null){
				setView();
			}
			if(tables != null){
				orderCode = tables.get(0).getFacingOrderCode();
				tablesToString(tables);
			}
		}
	}
	
	@OnClick({R.id.back_btn,R.id.order_btn,R.id.go_on_order})
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.back_btn:
			// From the table screen there is nothing to hand back, so the activity just closes.
			if(isFromTable == 1){
		 		this.finish();
		 		break;
		 	}
			Intent intent = new Intent(context, OrderDishActivity.class);
			intent.putExtra("selectedDishInfos", selectedDishInfos);
			if(tables!=null){
				intent.putExtra("tables", tables);
			}
			// Result code 2 hands the current selection and tables back to the dish screen that
			// started this activity.
			setResult(2, intent);
			finish();			
			break;
		case R.id.order_btn:
			// Submission order: a non-empty selection is required, then tables (chosen via request
			// 4 if missing), then ConfirmDialog via request 1.
			if(selectedDishInfos == null ||selectedDishInfos.size() == 0){
				Toast.makeText(context, "请选择菜品", Toast.LENGTH_LONG).show();
				return;
			}
			if(tables==null){
				Intent intents = new Intent(context, TableActivity.class);
				intents.putExtra("isFromTable",1);
				startActivityForResult(intents, 4);
				break;
			}
			Intent intentDialog = new Intent(context,ConfirmDialog.class);
			intentDialog.putExtra("orderId", orderId);
			startActivityForResult(intentDialog, 1);
			break;
		case R.id.go_on_order:
			Intent intentAdd = new Intent(context, OrderDishActivity.class);
			if(isFromTable == 1){
				intentAdd.putExtra("selectedDishInfos", selectedDishInfos);
				intentAdd.putExtra("isFromTable", isFromTable);
				startActivityForResult(intentAdd, 3);
			}else{
				intentAdd.putExtra("selectedDishInfos", selectedDishInfos);
				if(tables!=null){
					intentAdd.putExtra("tables", tables);
				}
				setResult(2, intentAdd);
				finish();
			}
			break;
		}
		
	}
	//下单
	public  void orderDish(final JSONArray jsonArray,final String price,final SubmitOrdersInfo info, final int isMerge) {
		// Response codes: STATE_SUCCESS leaves the screen, -3 lists dishes that are short in
		// stock, and STATE_FAILED shows a retry toast. -1 means the table already has an order;
		// the server's orderId is then stored and the user picks between two actions.
		TaskInfo taskInfo = ApiParam.orderDish(context, jsonArray, price, info,isMerge);
		Request(taskInfo, new RequestAction.IJSONtoObjectUtil() {
			
			@Override
			public void onStart() {
				OtherUtil.creatPD(context, "正在提交");			
			}
			
			@Override
			public void onClientError() {
				OtherUtil.stopPD();					
			}
			
			@Override
			public void Response(JSONObject jsonObject) {
				OtherUtil.stopPD();					
				try {
					int state = jsonObject.getInt("code");
					if(state == AppConfig.STATE_SUCCESS){
						returnToTables();
					}
					if(state == -3){
						showShortDishes(jsonObject);
					}
					if(state == AppConfig.STATE_FAILED){
						Toast.makeText(context, "提交失败请重试", Toast.LENGTH_LONG).show();	
					}
					if(state == -1){
						addOrMerge = -1;
						orderId = jsonObject.getInt("orderId");
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("该桌已有订单请选择以下操作");
						final String[] items = {"拼桌","加菜"} ; 						
						builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								addOrMerge = which; 				
							}
						});
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Index 0 or the untouched -1 resends this order with isMerge 1. Index
							// 1 adds the dishes to the existing order returned by the server.
							if(addOrMerge <1){
								orderDish(jsonArray, price, info ,1);
							}else{
								reviseDish(jsonArray, price, 1,orderId,info);
							}
						}
								
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {							
							@Override
							public void onClick(DialogInterface dialog, int which) {}
						});
						builder.create().show();
					}
				} catch (JSONException e) {
					OtherUtil.stopPD();					
					e.printStackTrace();
					StatService.reportException(context, e);
				}
			}
		});
		
	}
	//加菜
		public void reviseDish(JSONArray jsonArray,String price,int operateType,int orderId,SubmitOrdersInfo info) {
			// Sends the dishes against an existing order, using the order code taken from the
			// first table and the joined table names.
			TaskInfo taskInfo = ApiParam.reviseDish(context,orderId,orderCode, jsonArray, price, operateType,tableNames,info);
			Request(taskInfo, new RequestAction.IJSONtoObjectUtil() {
				@Override
				public void onStart() {
					OtherUtil.creatPD(context, "正在提交");			
				}
				
				@Override
				public void onClientError() {
					OtherUtil.stopPD();					
				}
				
				@Override
				public void Response(JSONObject jsonObject) {
					OtherUtil.stopPD();					
					try {
						int state = jsonObject.getInt("code");
						if(state == AppConfig.STATE_SUCCESS){
							Toast.makeText(context, "下单成功", Toast.LENGTH_LONG).show();	
							returnToTables();
						}else if(state == -3){
							showShortDishes(jsonObject);
							StatService.reportError(OrderActivity.this, "加菜退菜催菜下单失败");
						}
					} catch (JSONException e) {
						OtherUtil.stopPD();					
						e.printStackTrace();
						StatService.reportException(OrderActivity.this, e);
					}
				}
			});
			
		}
		/**
		 * Converts each selected dish into the JSON object the order API takes and recomputes
		 * totalPrice along the way. For example, 12.5 x 2 plus 3.0 x 1 leaves totalPrice at 28.0.
		 */
		public  JSONArray dishListToArray(ArrayList<SelectedDishInfo> list){
			JSONArray array = new JSONArray();
			
			totalPrice = 0.0;
			for (SelectedDishInfo info : list) {
				JSONObject object = new JSONObject();
				try {
					object.put("dishId", info.getDishId());
					// Taste and remark are joined without a separator when a remark exists.
					// getTaste must not be null, or trim throws.
					if(TextUtils.isEmpty(info.getRemark())){
						object.put("tastes", info.getTaste().trim());
					}else{
						object.put("tastes", info.getTaste().trim()+info.getRemark().trim());
					}
					object.put("dish_number", info.getCount());
					// The same count is written under both dish_number and nums.
					object.put("nums", info.getCount());
					object.put("unitCodeName", info.getUnitCodename());
					object.put("foodUnits", "");
					object.put("timeMillis", System.currentTimeMillis());
					object.put("price", info.getPrice()+"");
					if(info.getDishType()!=null&&info.getDishType().equals("1")){//套餐
						ArrayList<GroupDishInfo> listGroupDishInfos = info.getListGroupDishInfos();
						ArrayList<DishTypeInfo> listDishTypeInfos = info.getListDishTypeInfos();
						JSONArray comboGroups = new JSONArray();
						// For each group of a set meal, it collects the group dishes that are
						// chosen, have a non-empty id and belong to that group; a group with none
						// chosen is sent with an empty groupDishes array.
						for(int i = 0;i<listDishTypeInfos.size();i++){
							JSONObject comboGroup = new JSONObject();
							String groupId = listDishTypeInfos.get(i).getGroupId();
							comboGroup.put("groupId", groupId);
							JSONArray groupDishes = new JSONArray();
							for(int k = 0;k<listGroupDishInfos.size();k++){
								if(listGroupDishInfos.get(k).getGroupDishId()!=null&&!listGroupDishInfos.get(k).getGroupDishId().equals("")
										&& listGroupDishInfos.get(k).getGroupId().equals(groupId)&&listGroupDishInfos.get(k).isChoose()){
									JSONObject groupDish = new JSONObject();
									groupDish.put("groupDishId", listGroupDishInfos.get(k).getGroupDishId());
									groupDish.put("groupDishName", listGroupDishInfos.get(k).getGroupDishName());
									groupDish.put("groupDishNum", listGroupDishInfos.get(k).getGroupDishNum());
									groupDish.put("groupDishUnitName", listGroupDishInfos.get(k).getGroupDishUnitName());
									groupDish.put("groupDishTastes", listGroupDishInfos.get(k).getTaste());
									groupDishes.put(groupDish);
								}
							}
							comboGroup.put("groupDishes", groupDishes);
							comboGroups.put(comboGroup);
						}
						object.put("comboGroups", comboGroups);
						Log.v("comboGroups", comboGroups.toString());
					}
					array.put(object);
					// The 1 ms pause keeps consecutive timeMillis stamps normally distinct between
					// dishes.
					Thread.sleep(1);
				} catch (JSONException e) {				
					e.printStackTrace();
					StatService.reportException(this, e);
				} catch (InterruptedException e) {
					e.printStackTrace();
					StatService.reportException(this, e);
				}
				// This sits outside the try, so a dish whose JSON failed still counts toward the
				// total.
				totalPrice = DoubleUtil.add(totalPrice, DoubleUtil.mul(info.getPrice(), info.getCount()));
			
			}
	
			return array;
		}
		/**
		 * Expects "result" to be a string holding a JSON array of objects with name and num. If
		 * parsing fails partway, the dialog still shows the rows read so far.
		 */
		private void showShortDishes(JSONObject jsonObject ) {
			ArrayList<String> list = new ArrayList<String>();
			try {
				list.clear();
				String result = jsonObject.getString("result") ;
				JSONArray array = new JSONArray(result);
				for(int i = 0;i<array.length() ;i++){
					JSONObject object = array.getJSONObject(i);
					list.add(object.getString("name")+"    剩余数量："+object.getInt("num"));	
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ListView listView = new ListView(context);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,list );
			listView.setAdapter(adapter);
			listView.setBackgroundColor(getResources().getColor(R.color.gainsboro));
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setTitle("菜品数量不足");
			dialog.setView(listView);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					dialogInterface.dismiss();
				}
			});
			dialog.show();
		}
		/**
		 * Appends to the current tableIds and tableNames, putting commas between tables, and shows
		 * the names as the screen title.
		 */
		public void tablesToString(ArrayList<TableInfo> tables) {
			for (int i = 0; i < tables.size(); i++) {
				if (i != 0) {
					tableIds = tableIds + ",";
					tableNames = tableNames + ",";
				}
				tableIds = tableIds + tables.get(i).getDeskId();
				tableNames = tableNames + tables.get(i).getName();
			}
			orderTitleTv.setText(tableNames);
		}
		
		
		/**
		 * Finishes the dish screen (its static instance must be set) and opens the table screen
		 * only if no instance of it exists. It then clears the stored password and user name
		 * before closing this screen.
		 */
		protected void returnToTables() {
			OrderDishActivity.instance.finish();
			if(TableActivity.instance==null){
				Intent  intent = new Intent(this, TableActivity.class);
				startActivity(intent);
			}
			Constants.pwdStr = "";
			Constants.userName = "";
			finish();
		}
		
		@Override
		public void onPause() {
			super.onPause();
			// Stops the countdown so it does not keep finishing activities while this one is
			// paused.
			countdownTimer.stop();
		}
}
