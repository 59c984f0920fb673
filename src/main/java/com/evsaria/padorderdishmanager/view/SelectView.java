/*
 * Inflates item_select_view with no parent and keeps its grid and type title for callers to fill
 * in; unlike Menu2ItemView, it leaves the classify header as the layout defines it.
 */
package com.evsaria.padorderdishmanager.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evsaria.padorderdishmanager.R;

public class SelectView {
	private View view;
	private Context mContext;
	private MyGridView myGridView;
	private TextView title;

	public SelectView(Context context) {
		this.mContext = context;
		init();
	}

	private void init() {
		view = LayoutInflater.from(mContext).inflate(R.layout.item_select_view, null);
		myGridView = view.findViewById(R.id.grid_view);
		title = view.findViewById(R.id.select_dishtype);
	}
	public MyGridView getMyGridView() {
		return myGridView;
	}
	public View getSelectView() {
		return view;
	}
	public TextView getTitle() {
		return title;
	}

}
