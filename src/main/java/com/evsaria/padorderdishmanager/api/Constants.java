/*
 * Holds fixed string keys for values such as selected dishes, order ids and table data. It also
 * has two mutable static fields, for the current user name and password, that any class can read
 * or set.
 */
package com.evsaria.padorderdishmanager.api;

/**
 *  常量类
 */
public class Constants {

    // 密码
    public static String pwdStr;
    // 用户名
    public static String userName;

    // 已选菜品
    public static final String SELECTED_DISH = "selectedDish";
    // 点单菜品
    public static final String ORDERED_DISH = "orderedDish";
    // 餐品类
    public static final String DISH = "dish";
    public static final String SELECTED_DISH_INFOS = "selectedDishInfos";
    public static final String POSITION = "position";
    public static final String SUBMIT_ORDERS_INFOS = "submitOrdersInfo";
    public static final String TABLES = "tables";
    public static final String IS_FROM_TABLE = "isFromTable";

    public static final String ORDER_ID = "orderId";
    public static final String ORDER_CODE = "orderCode";

}
