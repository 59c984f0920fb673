/*
 * Lists the dishes picked for an order, grouped under category header rows. An entry whose unit
 * name is null is treated as a header and drawn with the title layout, which shows a total count
 * and price. Any other entry is a dish row showing price/unit, count, taste and remark.
 * getViewTypeCount and getItemViewType declare these two kinds, so the list view hands a recycled
 * view back only to a row of the same kind, and that is what keeps the tag casts in getView valid.
 */
package com.evsaria.padorderdishmanager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsaria.padorderdishmanager.R;
import com.evsaria.padorderdishmanager.bean.SelectedDishInfo;
import com.evsaria.padorderdishmanager.common.OtherUtil;

import java.util.List;

public class ListSelectedDishesAdapter extends BaseAdapter {

	private Context context;
	private List<SelectedDishInfo> infos;

	public ListSelectedDishesAdapter(Context context,
			List<SelectedDishInfo> infos) {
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
		// The id is the entry's dish id, not its position.
		return infos.get(position).getDishId();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// 区分条目是分类标题还是餐品
		SelectedDishInfo info = infos.get(position);
		// A null unit name is the only marker of a header. The same test in getView must stay in
		// step with this one, or a header view could reach a dish row and the ViewHolder cast
		// would fail.
		if (info.getUnitCodename() == null) {
			return 0;
		} else {
			return 1;
		}
	}

	/** 分类标题条目 */
	class ViewHolderTitle {
		TextView titleName;
		TextView dishTotalNumber, dishTotalPrice;
	}

	/** 餐品条目 */
	class ViewHolder {
		TextView dishName, dishPrice, dishCount, dishTaste, dishRemark;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SelectedDishInfo info = infos.get(position);
		if (info.getUnitCodename() == null) {
			ViewHolderTitle vht;
			// A fresh title view gets its holder built and stored as the tag. A recycled one
			// already carries the ViewHolderTitle set here, because only type-0 views come back
			// for type-0 rows.
			if (convertView == null) {
				vht = new ViewHolderTitle();
				convertView = View.inflate(context,
						R.layout.item_classify_title, null);
				vht.titleName = convertView.findViewById(R.id.classify_title_tv);
				vht.dishTotalNumber = convertView.findViewById(R.id.number);
				vht.dishTotalPrice = convertView.findViewById(R.id.price);
				convertView.setTag(vht);
			} else {
				vht = (ViewHolderTitle) convertView.getTag();
			}
			vht.titleName.setText(info.getName());
			// The count keeps its fraction and the price shows two decimals: a count of 2.5 shows
			// as "2.5份" and a price of 12.5 as "12.50元".
			vht.dishTotalNumber.setText(OtherUtil.doubleCut0ToStr(info.getCount()) + "份");
			vht.dishTotalPrice.setText(String.format("%.2f元", info.getPrice()));
		} else {
			ViewHolder vh;
			// Same pattern for dish rows: build and tag the ViewHolder once, then reuse it from
			// the tag when the view is recycled.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.item_list_selected_dish, null);
				vh = new ViewHolder();
				vh.dishName = convertView.findViewById(R.id.dish_name_tv);
				vh.dishPrice = convertView.findViewById(R.id.dish_price_tv);
				vh.dishCount = convertView.findViewById(R.id.dish_count_tv);
				vh.dishTaste = convertView.findViewById(R.id.dish_taste_tv);
				vh.dishRemark = convertView.findViewById(R.id.dish_remark_tv);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.dishName.setText("" + info.getName());
			vh.dishPrice.setText(info.getPrice() +"/"+ info.getUnitCodename());
			// The count uses the same formatting as the header total, so a count of 2.5 shows as
			// 2.5.
			vh.dishCount.setText("" + OtherUtil.doubleCut0ToStr(info.getCount()));
			vh.dishTaste.setText("" + info.getTaste());
			vh.dishRemark.setText("" + info.getRemark());
		}
		// When a view was given, the same recycled view is returned, now filled with this entry's
		// data.
		return convertView;
	}
}
