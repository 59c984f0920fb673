/*
 * Callback receiving a dish category, an item position, its dish list and the grid view.
 */
package com.evsaria.padorderdishmanager.bean;

import com.evsaria.padorderdishmanager.view.MyGridView;

import java.util.ArrayList;

public interface ListenerGridViewItem {
    void listenGridViewItem(TypeOfDishInfo typeOfDishInfo, int position, ArrayList<DishInfo> listDishInfo, MyGridView mGvDish);
}
