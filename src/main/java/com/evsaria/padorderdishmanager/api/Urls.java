/*
 * Builds the addresses of the food API server. The constructor reads a stored host from the
 * "electronic_menu_sp" preferences and, when one is present, sets a static prefix. getUrl then
 * puts that prefix in front of an endpoint name, so an instance must be constructed before getUrl
 * gives a full address.
 */
package com.evsaria.padorderdishmanager.api;

import android.content.Context;
import android.content.SharedPreferences;

public class Urls {
    /**
     * Static, so one prefix is shared by every instance; it stays empty until a constructor finds
     * a stored host.
     */
    private static String ipStrLocal = "";
    private SharedPreferences sharedPreferences;
    public static final String SP_IP = "login_ip";
    /**
     * These constants are set once when the class loads, while the prefix is still empty, so each
     * holds only the endpoint name and must be passed through getUrl.
     */
    public final static String GET_DESKS = ipStrLocal + "getdesks.ashx";
    public final static String GET_MENU_CATALOG = ipStrLocal + "getmenucatalog.ashx";
    public final static String GET_MENU = ipStrLocal + "getmenu.ashx";
    public final static String FOOD_ORDER = ipStrLocal + "foodorder.ashx";
    public final static String REVISE_Dish = ipStrLocal + "menuchange.ashx";
    public static final String LOGIN_URL = ipStrLocal + "login.ashx";
    public static final String IS_USE_PSW = "use_psw";
    public final static String GET_ALL_WAITER_URL = ipStrLocal + "getManager.ashx";
    public final static String GET_ORDER_DETAIL = ipStrLocal + "getorderdetail.ashx";
    public final static String SEARCH_CUSTOMER = ipStrLocal+"getCustomer.ashx";
    public final static String DEFAULT_WAITER_ID = "default_waiter_id";
    public final static String URGES_DISH = ipStrLocal + "urgesDish.ashx";
    public final static String CHANGE_TABLE = ipStrLocal + "ChangeTable.ashx";
    public final static String BOOK_FINISH = ipStrLocal + "bookfinish.ashx";
    public final static String GET_ORDER_REMARK = ipStrLocal + "getorderremark.ashx";
    public final static String GET_RESTAURANT_INFO = ipStrLocal + "getrestaurantinfo.ashx";
    public final static String FOOD_ADD = ipStrLocal + "foodadd.ashx";
    public final static String BOOK_ADD = ipStrLocal + "bookadd.ashx";
    public final static String MERGER_ORDER = ipStrLocal + "mergerDesks.ashx";
    public final static String WAITER_SET = ipStrLocal + "isElectronic.ashx";


    public Urls(Context context) {
        sharedPreferences = context.getSharedPreferences("electronic_menu_sp",
                Context.MODE_PRIVATE);
        // An empty or missing host leaves the prefix as it was, so an earlier value is kept.
        if (!sharedPreferences.getString(SP_IP, "").equals("")) {
            ipStrLocal = "http://" + sharedPreferences.getString(SP_IP, "") + ":50050/api/food/";
        }
    }

    public String getUrl(String url) {
        return ipStrLocal + url;
    }

}
