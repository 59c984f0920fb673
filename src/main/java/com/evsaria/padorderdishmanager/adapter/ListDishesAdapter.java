/*
 * Feeds a list view with dish rows. Each row shows the dish name and a price/unit text. One chosen
 * position gets a highlight background and every other row gets a transparent one.
 */
package com.evsaria.padorderdishmanager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsaria.padorderdishmanager.R;
import com.evsaria.padorderdishmanager.bean.DishInfo;

import java.util.List;

public class ListDishesAdapter extends BaseAdapter {
	private Context context;
	private List<DishInfo> infos;

	public ListDishesAdapter(Context context, List<DishInfo> infos) {
		this.context = context;
		this.infos = infos;
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id comes from the dish's getId, not from its position.
		return infos.get(position).getId();
	}

	/** 选中项的位置 */
	private int selectItem = -1;

	/**
	 * Only stores the position, and it starts at -1, which matches no row. The highlight moves
	 * only when getView runs again for the rows involved.
	 */
	public void setSelectItem(int i) {
		selectItem = i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 每次都重新创建条目视图
		View view = View.inflate(context, R.layout.item_list_dish, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.dishName = view.findViewById(R.id.dish_name_tv);
		viewHolder.dishPrice = view.findViewById(R.id.dish_price_tv);
		view.setTag(viewHolder);
		DishInfo info = infos.get(position);
		viewHolder.dishName.setText(info.getName());
		// The price and unit are joined by string concatenation, so a price of 12.5 with unit 份
		// reads "12.5/份".
		viewHolder.dishPrice.setText(info.getPrice() +"/"+ info.getUnitCodename());
		// Both branches set the background, so a row that lost the selection is painted
		// transparent instead of keeping the highlight.
		if (position == selectItem) {
			view.setBackgroundColor(context.getResources().getColor(
					R.color.select_bg));
		} else {
			view.setBackgroundColor(context.getResources().getColor(
					R.color.transparent));
		}
		return view;
	}

	static class ViewHolder {
		TextView dishName;
		TextView dishPrice;
	}

}
