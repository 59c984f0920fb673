/*
 * Backs a grid of dishes and marks the ones already in the order. For each cell it fills the name
 * and price/unit, and clears the quantity and colours. It then scans the shared selected-dish
 * list, and when an entry has the same dish id, it shows that entry's count and paints all three
 * text views with the highlight colour and white text. Both lists are held by reference. Changes
 * made elsewhere to the selected list appear once refresh() calls notifyDataSetChanged, and
 * refresh(lists) swaps in a new dish list the same way.
 */
package com.evsaria.padorderdishmanager.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsaria.padorderdishmanager.R;
import com.evsaria.padorderdishmanager.bean.DishInfo;
import com.evsaria.padorderdishmanager.bean.SelectedDishInfo;
import com.evsaria.padorderdishmanager.common.OtherUtil;

import java.util.ArrayList;

public class SelectGridAdapter extends BaseAdapter {
	private LayoutInflater inflater; // 装载器
	private ArrayList<DishInfo> dishInfos;
	private ArrayList<SelectedDishInfo> selectedDishInfos;

	public SelectGridAdapter(Context context,
			ArrayList<DishInfo> lists,
			ArrayList<SelectedDishInfo> selectedDishInfos) {
		inflater = LayoutInflater.from(context);
		dishInfos = lists;
		// Kept by reference: getView reads it on every call, so callers must change this same list
		// and then call refresh() for counts and highlights to update.
		this.selectedDishInfos = selectedDishInfos;

	}

	@Override
	public int getCount() {
		return dishInfos.size();
	}

	/** 替换数据并刷新 */
	public void refresh(ArrayList<DishInfo> lists) {
		// The old list object is emptied, not just dropped, so any other holder of it sees it
		// empty. The caller's own list, handed in again, is kept.
		if (dishInfos != lists) {
			dishInfos.clear();
		}
		dishInfos = lists;
		// Notifying after the swap makes the grid call getCount and getView against the new list.
		this.notifyDataSetChanged();
	}

	/** 刷新当前数据 */
	public void refresh() {
		this.notifyDataSetChanged();
	}

	@Override
	public DishInfo getItem(int position) {
		return dishInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so a dish's id changes whenever the list is replaced or
		// reordered.
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_grid, /* GridItem */
					null);
			viewHolder.nameTv = convertView.findViewById(R.id.dish_name_tv);
			viewHolder.priceTv = convertView.findViewById(R.id.dish_price_tv);
			viewHolder.quantityTv = convertView.findViewById(R.id.dish_quantity_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		DishInfo dishInfo = dishInfos.get(position);
		viewHolder.nameTv.setText(dishInfo.getName());
		viewHolder.priceTv.setText(dishInfo.getPrice()+"/"+dishInfo.getUnitCodename());
		// Text and colours are reset first because convertView may come from a highlighted cell.
		// Without this, a recycled cell would keep another dish's count and colours.
		viewHolder.quantityTv.setText("");
		viewHolder.nameTv.setBackgroundColor(Color.TRANSPARENT);
		viewHolder.nameTv.setTextColor(Color.BLACK);
		viewHolder.priceTv.setBackgroundColor(Color.TRANSPARENT);
		viewHolder.priceTv.setTextColor(Color.BLACK);
		viewHolder.quantityTv.setBackgroundColor(Color.TRANSPARENT);
		// Scans every selected entry for each cell. If several entries share a dish id, the last
		// one's count is what shows. For example, a dish with id 7 and a selected entry for id 7
		// with count 2.0 gets a highlighted cell showing doubleCut0ToStr(2.0).
		for (SelectedDishInfo info : selectedDishInfos) {
			if (info.getDishId() == dishInfo.getDishId()) {
				viewHolder.quantityTv.setText(OtherUtil
						.doubleCut0ToStr(info.getCount()));
				viewHolder.nameTv.setBackgroundColor(Color.parseColor("#E9967A"));
				viewHolder.nameTv.setTextColor(Color.WHITE);
				viewHolder.priceTv.setBackgroundColor(Color.parseColor("#E9967A"));
				viewHolder.priceTv.setTextColor(Color.WHITE);
				viewHolder.quantityTv.setBackgroundColor(Color.parseColor("#E9967A"));
				viewHolder.quantityTv.setTextColor(Color.WHITE);
			}
		}

		return convertView;
	}

	class ViewHolder {
		private TextView nameTv, priceTv, quantityTv;
	}
}
