/*
 * Shows one dish for ordering or editing and returns the result to the calling activity. onCreate
 * fills the labels from the intent extras and builds a grid of taste check boxes. onClick2 edits
 * the quantity text through an on-screen keypad. On confirm, onClick reads that text, the checked
 * tastes and the remark back into a SelectedDishInfo. Between these steps the quantity exists only
 * as the text of dishQuantityTv, and tasteCBList, filled by initTaste, is the list onClick later
 * reads to build the taste string.
 */
package com.evsaria.padorderdishmanager.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evsaria.padorderdishmanager.R;
import com.evsaria.padorderdishmanager.bean.DishInfo;
import com.evsaria.padorderdishmanager.bean.SelectedDishInfo;
import com.evsaria.padorderdishmanager.common.OtherUtil;

import java.util.ArrayList;

@ContentView(R.layout.dialog_order_dish)
public class OrderDishDialog extends BaseActivity {

    @ViewInject(R.id.dish_name_tv)
    private TextView dishNameTv;
    @ViewInject(R.id.dish_price_tv)
    private TextView dishPriceTv;
    @ViewInject(R.id.dish_quantity_tv)
    private TextView dishQuantityTv;
    @ViewInject(R.id.dish_unit_tv)
    private TextView dishUnitTv;
    @ViewInject(R.id.dish_remark_et)
    private EditText dishRemarkEt;
    @ViewInject(R.id.taste_ll)
    private LinearLayout tasteLl;

    private Context context;
    private DishInfo dishInfo;
    /**
     * Last keypad key as a one-character code: a digit, "p" for the decimal point or "d" for
     * delete.
     */
    private String numStr = "1";
    /**
     * True until the first keypad press. That first press replaces the preset quantity if it is a
     * digit or delete, while a decimal point keeps the preset and appends to it.
     */
    private boolean firstClick = true;
    private ArrayList<CheckBox> tasteCBList;
    private SelectedDishInfo selectedDishInfo;
    /**
     * Row index passed in by the caller and handed back unchanged in the result; 0 when the extra
     * is absent.
     */
    private int position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        context = this;

        dishInfo = (DishInfo) getIntent().getSerializableExtra("dish");
        selectedDishInfo = (SelectedDishInfo) getIntent().getSerializableExtra("selectedDishInfos");
        position = getIntent().getIntExtra("position", 0);

        // A new dish starts at quantity 1 with no taste checked.
        if (dishInfo != null) {
            dishNameTv.setText(dishInfo.getName());
            dishPriceTv.setText(dishInfo.getPrice() + "");
            dishQuantityTv.setText("1");
            dishUnitTv.setText(dishInfo.getUnitCodename());

            initTaste(dishInfo.getTaste(), "");
        }

        // An already ordered dish restores its saved quantity, remark and checked tastes, and
        // these values are written last so they win over any dish extra.
        if (selectedDishInfo != null) {
            dishNameTv.setText(selectedDishInfo.getName());
            dishPriceTv.setText(selectedDishInfo.getPrice() + "");
            dishQuantityTv.setText(OtherUtil.doubleCut0ToStr(selectedDishInfo.getCount()));
            dishUnitTv.setText(selectedDishInfo.getUnitCodename());
            dishRemarkEt.setText(selectedDishInfo.getRemark());

            initTaste(selectedDishInfo.getTastes(), selectedDishInfo.getTaste());
        }
    }

    @OnClick({R.id.confirm_btn, R.id.cancel_btn, R.id.btn_zero})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_btn:
                int resultKey = -1; //默认为-1是添加菜品通知进入购物车
                Intent intent;
                SelectedDishInfo temp;
                // Without a saved selection, a fresh SelectedDishInfo is built from the menu dish
                // and returned with code -1. Otherwise the saved object itself is updated and
                // returned with code 0, so the caller tells adding from editing by the result
                // code.
                if (selectedDishInfo == null) {
                    intent = new Intent(context, OrderDishActivity.class);
                    temp = new SelectedDishInfo();
                    temp.setDishId(dishInfo.getDishId());
                    temp.setName(dishInfo.getName());
                    temp.setPrice(dishInfo.getPrice());
                    temp.setTastes(dishInfo.getTaste());
                    temp.setUnitCodename(dishInfo.getUnitCodename());
                } else {
                    intent = new Intent(context, OrderActivity.class);
                    resultKey = 0; //子界面返回数据如果为0,修改订单或订单菜品
                    temp = selectedDishInfo;
                }
                // Empty quantity text counts as 0. The keypad only produces digits with at most
                // one point, and a trailing point still parses, e.g. "2." gives 2.0.
                double count = 0.0d;
                String countStr = dishQuantityTv.getText().toString();
                if (!countStr.equals("")) {
                    count = Double.parseDouble(countStr);
                }
                temp.setCount(count);

                // Joins the checked tastes with commas in on-screen order, e.g. checking the first
                // and third of "a,b,c" gives "a,c", the same format initTaste matches against when
                // the dish is edited again.
                String tasteStr = "";
                for (int i = 0; i < tasteCBList.size(); i++) {
                    if (tasteCBList.get(i).isChecked()) {
                        if (!tasteStr.equals("")) {
                            tasteStr += ",";
                        }
                        tasteStr += tasteCBList.get(i).getText().toString();
                    }
                }
                temp.setTaste(tasteStr);
                temp.setRemark(dishRemarkEt.getText().toString());
                intent.putExtra("selectedDish", temp);
                intent.putExtra("position", position);
                // setResult only hands the intent back to the activity that started this one; the
                // class named in the intent is not launched.
                setResult(resultKey, intent);
                finish();
                break;
            case R.id.cancel_btn:
                finish();
                break;
            case R.id.btn_zero:
                // A digit typed after this replaces the lone "0" rather than appending to it.
                dishQuantityTv.setText("0");
                break;
        }
    }

    @OnClick({R.id.keyboard_0, R.id.keyboard_1, R.id.keyboard_2, R.id.keyboard_3, R.id.keyboard_4, R.id.keyboard_5
            , R.id.keyboard_6, R.id.keyboard_7, R.id.keyboard_8, R.id.keyboard_9, R.id.keyboard_p, R.id.keyboard_d})
    public void onClick2(View v) {
        switch (v.getId()) {
            case R.id.keyboard_1:
                numStr = "1";
                break;
            case R.id.keyboard_2:
                numStr = "2";
                break;
            case R.id.keyboard_3:
                numStr = "3";
                break;
            case R.id.keyboard_4:
                numStr = "4";
                break;
            case R.id.keyboard_5:
                numStr = "5";
                break;
            case R.id.keyboard_6:
                numStr = "6";
                break;
            case R.id.keyboard_7:
                numStr = "7";
                break;
            case R.id.keyboard_8:
                numStr = "8";
                break;
            case R.id.keyboard_9:
                numStr = "9";
                break;
            case R.id.keyboard_0:
                numStr = "0";
                break;
            case R.id.keyboard_p:
                numStr = "p";
                break;
            case R.id.keyboard_d:
                numStr = "d";
                break;
        }

        String s = dishQuantityTv.getText().toString();

        // A point is added only if the text has none, and on empty text it becomes "0." so the
        // result still parses. It also ends the first-press state, so the preset "1" followed by
        // point and 5 gives "1.5".
        if (numStr.equals("p")) {//点击小数点
            if (s.indexOf(".") == -1) {
                firstClick = false;
                if (s.length() > 0) {
                    dishQuantityTv.setText(s + ".");
                } else {
                    dishQuantityTv.setText("0.");
                }
            }
        } else {
            if (firstClick) {
                s = "";
                firstClick = false;
            }

            // Delete removes the last character, e.g. "12.5" becomes "12."; as the first press it
            // clears the preset value entirely.
            if (numStr.equals("d")) {//点击删除
                if (s.length() > 0) {
                    s = s.substring(0, s.length() - 1);
                    dishQuantityTv.setText(s);
                } else {
                    dishQuantityTv.setText("");
                }
            } else {
                // Appends only while the text has at most five characters, capping input at six,
                // so after "123456" further digits are ignored. A lone "0" is replaced, so "0"
                // then 7 gives "7", while "0." then 7 gives "0.7".
                if (s.length() <= 5) {//最多输入6位
                    if (s.equals("0")) {
                        s = "";
                    }
                    dishQuantityTv.setText(s + numStr);
                }
            }
        }
    }

    /**
     * Builds check boxes from the comma-separated list of offered tastes and checks those named in
     * the comma-separated saved taste string. When the offered list is empty, tasteCBList stays
     * empty and no rows are added.
     */
    private void initTaste(String tastes, String taste) {
        tasteCBList = new ArrayList<CheckBox>();
        if (!tastes.equals("")) {
            String[] tasteArrary = tastes.split(",");
            android.widget.LinearLayout.LayoutParams lParams = new android.widget.LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lParams.setMargins(1, 1, 1, 1);
            int size = tasteArrary.length;
            // The row count is size divided by 5, rounded up, e.g. 7 tastes give 1 row plus 1 for
            // the remainder: 2 rows holding items 0–4 and 5–6.
            int count = size / 5;
            if (size > count * 5) {
                count++;
            }
            int index;
            LinearLayout.LayoutParams lhParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            for (int h = 0; h < count; h++) {
                LinearLayout lh = new LinearLayout(context);
                lh.setOrientation(LinearLayout.HORIZONTAL);
                lh.setLayoutParams(lhParams);
                for (int i = 0; i < 5; i++) {
                    index = i + h * 5;
                    // Ends the last row early once every taste has a box.
                    if (index >= size) {
                        break;
                    }

                    CheckBox mcBox = new CheckBox(context);
                    mcBox.setTextColor(getResources().getColor(R.color.black));
                    mcBox.setLayoutParams(lParams);
                    // Matching is by whole comma-separated item of the saved taste string, so
                    // "微辣" saved does not check a "辣" that stands beside it.
                    if (("," + taste + ",").indexOf("," + tasteArrary[index] + ",") != -1) {
                        mcBox.setChecked(true);
                    } else {
                        mcBox.setChecked(false);
                    }
                    mcBox.setText(tasteArrary[index]);
                    mcBox.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    lh.addView(mcBox);

                    // Collected here so onClick can read the checked states later without walking
                    // the layout.
                    tasteCBList.add(mcBox);
                }
                tasteLl.addView(lh);
            }
        }
    }
}
