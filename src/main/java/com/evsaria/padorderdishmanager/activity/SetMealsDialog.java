/*
 * Lets the user pick the dishes of a set meal and its number of portions, then returns the updated
 * SelectedDishInfo to the caller. A meal ordered for the first time has its groups and dishes
 * loaded from DBHelper on a background task, while one already configured reuses the lists stored
 * on it. Rows are kept in one flat list in which each group header (no group dish id) is followed
 * by that group's dishes. MealsAdapter draws these rows and toggles choices in place in the shared
 * lists. Before confirm lets the result through, isDishEnough checks the total chosen against the
 * groups' required counts.
 */
package com.evsaria.padorderdishmanager.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evsaria.padorderdishmanager.R;
import com.evsaria.padorderdishmanager.bean.DishTypeInfo;
import com.evsaria.padorderdishmanager.bean.GroupDishInfo;
import com.evsaria.padorderdishmanager.bean.SelectedDishInfo;
import com.evsaria.padorderdishmanager.common.OtherUtil;
import com.evsaria.padorderdishmanager.db.DBHelper;

import java.util.ArrayList;

public class SetMealsDialog extends BaseActivity implements android.view.View.OnClickListener {
	private Button btnPlus, btnReduce, btnOk, btnCancle, btnReset;
	private TextView tvMealsName,tvDishNumber;
	private ListView lvContent;
	private MealsAdapter adapter;
	private Context context;
	/**
	 * Flat row list shared with MealsAdapter: one header entry per group followed by its dishes.
	 * Adapter clicks write choose flags and tastes straight into these objects.
	 */
	private ArrayList<GroupDishInfo> listGroupDishInfos = new ArrayList<GroupDishInfo>();
	/**
	 * One entry per group, holding as strings how many dishes must be chosen and how many the
	 * group has.
	 */
	private ArrayList<DishTypeInfo> listDishTypeInfos = new ArrayList<DishTypeInfo>();
	private SelectedDishInfo info = null;
	private DBHelper dbHelper;
	/**
	 * Meal id used by the background task to query the meal's groups.
	 */
	private int dishId;

	private void initView() {
		btnPlus = findViewById(R.id.btn_plus);
		btnReduce = findViewById(R.id.btn_reduce);
		btnOk = findViewById(R.id.confirm_btn);
		btnCancle = findViewById(R.id.cancel_btn);
		btnReset = findViewById(R.id.btn_zero);
		tvMealsName = findViewById(R.id.tv_meals_name);
		tvDishNumber = findViewById(R.id.tv_number);
		lvContent = findViewById(R.id.lv_set_meals);
		// Must run after lvContent is found, and the cast of its layout params requires the list's
		// parent to be a LinearLayout.
		setListViewHeightAndWidth();
		// Created here so it exists before onCreate may start InitDataAsync, which queries it.
		dbHelper = new DBHelper(this);

		btnOk.setOnClickListener(this);
		btnCancle.setOnClickListener(this);
		btnPlus.setOnClickListener(this);
		btnReduce.setOnClickListener(this);
		btnReset.setOnClickListener(this);
	}

	private void setListViewHeightAndWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ViewGroup.LayoutParams params = lvContent.getLayoutParams();
		// The list is half the screen width and the full screen height, in pixels, with 20 px side
		// margins.
		params.width = dm.widthPixels / 2;
		params.height = dm.heightPixels;
		((LinearLayout.LayoutParams) params).leftMargin = 20;
		((LinearLayout.LayoutParams) params).rightMargin = 20;
		lvContent.setLayoutParams(params);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_set_meals);
		context = this;
		info = (SelectedDishInfo) getIntent().getSerializableExtra("selectedDishInfos");
		initView();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		if (info != null) {
			dishId = info.getDishId();
			tvMealsName.setText(info.getName());
			// A count of 0 marks a meal not yet configured, so its groups come from the database;
			// otherwise the lists saved on it by an earlier confirm are shown again. This check
			// runs before the count is raised to 1 below, so it sees the caller's value.
			if (info.getCount()==0) {
				new InitDataAsync().execute();
			} else {
 				listGroupDishInfos = info.getListGroupDishInfos();
				listDishTypeInfos = info.getListDishTypeInfos();
				adapter = new MealsAdapter(context, listGroupDishInfos, listDishTypeInfos);
				lvContent.setAdapter(adapter);
			}
			// A non-positive count is replaced by 1 on the info object itself, so the display
			// starts at 1 or more portions.
			if (info.getCount()>0) {
				tvDishNumber.setText("份数：" + OtherUtil.doubleCut0ToStr(info.getCount()));
			} else {
				info.setCount(1);
				tvDishNumber.setText("份数：" + OtherUtil.doubleCut0ToStr(info.getCount()));
			}
		}
	}

	/**
	 * Sums the required counts of all groups and compares the total with the number of chosen dish
	 * rows; header rows are skipped because their id is empty. The two must be equal, e.g. groups
	 * needing 2 and 1 pass only with exactly 3 dishes chosen. Integer.parseInt throws on a
	 * non-numeric required count.
	 */
	public boolean isDishEnough() {
		int numberDish = 0;
		for (int m = 0; m < listDishTypeInfos.size(); m++) {
			numberDish += Integer.parseInt(listDishTypeInfos.get(m).getNeedChooseNum());
		}
		int choiceDishNumber = 0;
		for (int n = 0; n < listGroupDishInfos.size(); n++) {
			if (listGroupDishInfos.get(n).getGroupDishId() != null && !listGroupDishInfos.get(n).getGroupDishId().equals("")) {
				if (listGroupDishInfos.get(n).isChoose()) {
					choiceDishNumber++;
				}
			}
		}
		if (numberDish == choiceDishNumber) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.confirm_btn:
			// Confirm is refused and the dialog stays open while the chosen total differs from the
			// required total.
			if (!isDishEnough()) {
				Toast.makeText(this, "套餐菜品没有选够，请继续添加菜品", Toast.LENGTH_LONG).show();
				return;
			}
			intent = new Intent(context, OrderDishActivity.class);
			// The lists, with their choose flags and tastes, are stored on info so that reopening
			// a meal with a non-zero count shows the same choices. The result goes back with code
			// 0 under "selectedDish".
			info.setListDishTypeInfos(listDishTypeInfos);
 			info.setListGroupDishInfos(listGroupDishInfos);
			intent.putExtra("selectedDish", info);
			setResult(0, intent);
			finish();
			break;
		case R.id.cancel_btn:
			finish();
			break;
		case R.id.btn_zero:
			// Zero portions are allowed; confirm checks only the dish choices.
			info.setCount(0);
			tvDishNumber.setText("份数："+ OtherUtil.doubleCut0ToStr(info.getCount()));
			break;
		case R.id.btn_plus:
			// The count is truncated to int before stepping, e.g. 2.5 becomes 3 after plus and 1
			// after minus.
			int number = (int) info.getCount();
			number++;
			info.setCount(number);
			tvDishNumber.setText("份数："+ OtherUtil.doubleCut0ToStr(info.getCount()));
			break;
		case R.id.btn_reduce:
			number = (int) info.getCount();
			// Minus stops at 0, so the count never goes negative.
			if (number < 1) {
				return;
			} else {
				number--;
				info.setCount(number);
				tvDishNumber.setText("份数："+ OtherUtil.doubleCut0ToStr(info.getCount()));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Renders the flat list as group headers and selectable dish rows, working on the same list
	 * objects the activity holds, so edits made here are what confirm returns.
	 */
	class MealsAdapter extends BaseAdapter {
		private ArrayList<GroupDishInfo> groupDishInfos;
		private ArrayList<DishTypeInfo> dishTypeInfos;
		private Context context;

		public MealsAdapter(Context context, ArrayList<GroupDishInfo> groupDishInfos,
				ArrayList<DishTypeInfo> dishTypeInfos) {
			this.context = context;
			this.groupDishInfos = groupDishInfos;
			this.dishTypeInfos = dishTypeInfos;
		}

		@Override
		public int getCount() {
			return groupDishInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		final class ViewHolder {
            LinearLayout llytTitle;
            RelativeLayout rlytContent;
            TextView tvTitle;
            TextView tvTitle2;
            CheckBox chkDish;
            TextView tvName;
            TextView tvNumber;
            RadioGroup rgroupKouWei;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_list_set_meals, null);
				vh.llytTitle = convertView.findViewById(R.id.title);
				vh.rlytContent = convertView.findViewById(R.id.content);
				vh.rgroupKouWei = convertView.findViewById(R.id.group_kou_wei);
				vh.chkDish = convertView.findViewById(R.id.dish_check_box);
				vh.tvName = convertView.findViewById(R.id.dish_name);
				vh.tvTitle = convertView.findViewById(R.id.title_name);
				vh.tvTitle2 = convertView.findViewById(R.id.title_name2);
				vh.tvNumber = convertView.findViewById(R.id.number);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// A null group dish id marks a header row, which hides the dish content and shows the
			// group name.
			if (groupDishInfos.get(position).getGroupDishId() == null) {
				vh.llytTitle.setVisibility(View.VISIBLE);
				vh.rlytContent.setVisibility(View.GONE);
				vh.tvTitle.setText(groupDishInfos.get(position).getGroupDishName());
				// Header rows carry the required count in their num field and the group's total in
				// their unit name field (see InitDataAsync). When the two are equal the whole
				// group must be taken, so every other row of that group is marked chosen while the
				// header is drawn.
				if (groupDishInfos.get(position).getGroupDishNum().equals(groupDishInfos.get(position).getGroupDishUnitName())) {
					vh.tvTitle2.setText("(已选菜且不可更改)");
					for (int t = 0; t < groupDishInfos.size(); t++) {
						if  (groupDishInfos.get(t).getGroupId().equals(groupDishInfos.get(position).getGroupId()) && position != t) {
							groupDishInfos.get(t).setChoose(true);
						}
					}
				} else {
					vh.tvTitle2.setText("（可选" + groupDishInfos.get(position).getGroupDishNum() + "份）");
				}
			} else {
				vh.llytTitle.setVisibility(View.GONE);
				vh.rlytContent.setVisibility(View.VISIBLE);
				vh.tvName.setText(groupDishInfos.get(position).getGroupDishName());
				vh.tvNumber.setText("x" + groupDishInfos.get(position).getGroupDishNum());
				// Clears radio buttons left over from the recycled row, also for a dish without
				// tastes, before adding this dish's tastes.
				vh.rgroupKouWei.removeAllViews();
				if (groupDishInfos.get(position).getGroupDishTastes()!=null && !groupDishInfos.get(position).getGroupDishTastes().equals("")) {
					String[] tasteArray = groupDishInfos.get(position).getGroupDishTastes().split(",");
					for (int i = 0; i < tasteArray.length; i++) {
						final RadioButton radioButton = new RadioButton(context);
						radioButton.setText(tasteArray[i]);
						radioButton.setTextColor(Color.BLACK);
						radioButton.setTextSize(14);
						Drawable drawable = getResources().getDrawable(R.drawable.radio_button_selset);
						radioButton.setButtonDrawable(drawable);
						vh.rgroupKouWei.addView(radioButton);
						// The saved taste is checked before the listener is attached, so restoring
						// it does not write back into the row.
						if (groupDishInfos.get(position).getTaste()!=null && radioButton.getText().equals(groupDishInfos.get(position).getTaste())) {
							radioButton.setChecked(true);
						}
						RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
								RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
						layoutParams.setMargins(0, 3, 13, 3);
						radioButton.setLayoutParams(layoutParams);
						// A newly checked button stores its text as this row's taste. Unchecking
						// writes nothing, because it happens only when another button in the group
						// becomes checked.
						radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								if (isChecked) {
									groupDishInfos.get(position).setTaste(radioButton.getText().toString());
								}
							}
						});
					}
				}
				// Dish rows then get their chosen look, click toggling and enabled state.
				judgment(position, vh.chkDish, convertView, vh.rgroupKouWei, vh.rlytContent);
			}
			return convertView;
		}

		/**
		 * Draws a dish row's chosen state, toggles it on click, and disables unchosen dishes once
		 * the row's group is full, and every dish of a group that must take them all.
		 */
		public void judgment(final int position, final CheckBox chkDish, View convertView, RadioGroup radioGroup,
				final View view) {

			if (groupDishInfos.get(position).isChoose()) {
				chkDish.setChecked(true);
				Drawable drawable = getResources().getDrawable(R.drawable.check);
				chkDish.setButtonDrawable(drawable);
				view.setBackgroundColor(getResources().getColor(R.color.gainsboro));
			} else {
				chkDish.setChecked(false);
				view.setBackgroundColor(getResources().getColor(R.color.white));
				Drawable drawable = getResources().getDrawable(R.drawable.no_check);
				chkDish.setButtonDrawable(drawable);
			}

			// Each tap flips the row's choose flag and redraws the whole list, so every row of the
			// group recomputes its enabled state; a disabled row receives no taps.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!chkDish.isChecked()) {
						chkDish.setChecked(true);
						groupDishInfos.get(position).setChoose(true);
					} else {
						chkDish.setChecked(false);
						groupDishInfos.get(position).setChoose(false);
					}
					notifyDataSetChanged();
				}
			});

			int max = 0, number = 0;
			boolean fixed = false;

			// Takes the required count from the first group entry with this row's group id. With
			// no match, max stays 0, so an unchosen row is disabled.
			for (int i = 0; i < dishTypeInfos.size(); i++) {
				if (groupDishInfos.get(position).getGroupId().equals(dishTypeInfos.get(i).getGroupId())) {
					max = Integer.parseInt(dishTypeInfos.get(i).getNeedChooseNum());
					// A group that must take all of its dishes is shown as fixed (see getView).
					fixed = dishTypeInfos.get(i).getNeedChooseNum().equals(dishTypeInfos.get(i).getTotalNum());
					break;
				}
			}

			// Every row with this group id counts when its choose flag is set, the header row
			// included.
			for (int m = 0; m < groupDishInfos.size(); m++) {
				if (groupDishInfos.get(position).getGroupId().equals(groupDishInfos.get(m).getGroupId())) {
					if (groupDishInfos.get(m).isChoose()) {
						number++;
					}
				}

			}

			// 分组已选满时，未选中的菜品不可再选. A fixed group's chosen dishes can't be dropped
			// either, and any other row is enabled again, whatever a recycled view showed before.
			if (max < number + 1 && (fixed || !groupDishInfos.get(position).isChoose())) {
				// E.g. in a group needing 2 with 2 chosen, max 2 < 3, so an unchosen row is
				// disabled, while a chosen one stays enabled unless the group is fixed.
				chkDish.setEnabled(false);
				convertView.setEnabled(false);
			} else {
				chkDish.setEnabled(true);
				convertView.setEnabled(true);
			}
		}
	}

	/**
	 * Loads the meal's groups and their dishes from the database off the UI thread and flattens
	 * them into the row list.
	 */
	class InitDataAsync extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Replaces the type list but appends to listGroupDishInfos, which starts empty for a
			// meal whose count is 0.
			listDishTypeInfos = (ArrayList<DishTypeInfo>) dbHelper.getDishMealsType(dishId + "");
			if (listDishTypeInfos != null && listDishTypeInfos.size() > 0) {
				for (int i = 0; i < listDishTypeInfos.size(); i++) {
					// Header entry holding the name, the required count in num, the total count in
					// unit name and the group id. It has no group dish id, which is how getView
					// and isDishEnough recognise it.
					GroupDishInfo info = new GroupDishInfo();
					info.setGroupDishName(listDishTypeInfos.get(i).getGroupName());
					info.setGroupDishNum(listDishTypeInfos.get(i).getNeedChooseNum());
					info.setGroupDishUnitName(listDishTypeInfos.get(i).getTotalNum());
					info.setGroupId(listDishTypeInfos.get(i).getGroupId());
					listGroupDishInfos.add(info);
					// The group's dishes follow their header directly, so the list reads group by
					// group.
					ArrayList<GroupDishInfo> infos = (ArrayList<GroupDishInfo>) dbHelper.getTaoCanCaiPing(listDishTypeInfos.get(i).getGroupId());
					if (infos != null && infos.size() > 0) {
						listGroupDishInfos.addAll(infos);
					}
				}
			}
			return null;
		} 

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread once loading ends; until then no adapter is attached and the
			// list shows nothing.
			adapter = new MealsAdapter(context, listGroupDishInfos, listDishTypeInfos);
			lvContent.setAdapter(adapter);
		}
	}

}
