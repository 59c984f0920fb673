/*
 * Builds a category block from item_select_view: a dish grid under a type title, plus a classify
 * header whose visibility follows a shared-preferences flag that is read once at construction.
 */
package com.evsaria.padorderdishmanager.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsaria.padorderdishmanager.R;
import com.evsaria.padorderdishmanager.common.SharePrefHelper;

public class Menu2ItemView {
	private View view;
	private Context mContext;
	private MyGridView myGridView;
	private TextView title;
	private LinearLayout classifyTitle;
    public SharePrefHelper sharePrefHelper;//SharedPreferences工具类
	public Menu2ItemView(Context context) {
		this.mContext = context;
		init();
	}

	private void init() {
		view = LayoutInflater.from(mContext).inflate(R.layout.item_select_view, null);
		classifyTitle= view.findViewById(R.id.classify_title);
		sharePrefHelper = new SharePrefHelper(mContext, "electronic_menu_sp");
		// A false flag shows the header and a true flag hides it; changing the preference later
		// does not affect a view that is already built.
		if (!sharePrefHelper.getClissifyTitle()) {
			classifyTitle.setVisibility(View.VISIBLE);
		} else {
			classifyTitle.setVisibility(View.GONE);
		}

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
