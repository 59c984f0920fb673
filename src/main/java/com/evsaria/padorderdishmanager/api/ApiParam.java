/*
 * Builds the request description for each server call the app makes, without sending anything
 * itself. Every method creates a fresh TaskInfo with cacheOpened set to false and adds the form
 * parameters that endpoint takes with addParam under fixed keys. It then sets the request action
 * to the address a newly built Urls resolves for one of its constants. Some parameters are added
 * only when a value is present or the operation type calls for it.
 */
package com.evsaria.padorderdishmanager.api;

import android.content.Context;

import com.evsaria.padorderdishmanager.bean.SubmitOrdersInfo;
import com.evsaria.padorderdishmanager.bean.TaskInfo;
import com.evsaria.padorderdishmanager.common.GetMac;
import com.evsaria.padorderdishmanager.common.MD5;

import org.json.JSONArray;

/**
 * 构造各接口请求任务的参数类
 */
public class ApiParam {
    /**
     * Only getDishClassify uses this prefix, giving the key electronicMenu_menuType, although that
     * task also sets cacheOpened to false.
     */
    private static String CACHE_KEY = "electronicMenu_";

    // 获取餐品分类
    public static TaskInfo getDishClassify(Context context) {
        TaskInfo taskinfo = new TaskInfo();
        taskinfo.cacheOpened = false;
        taskinfo.cacheKey = CACHE_KEY + "menuType";
        taskinfo.setRequestAction(new Urls(context)
                .getUrl(Urls.GET_MENU_CATALOG));
        return taskinfo;
    }

    // 获取当前设备的服务员设置
    public static TaskInfo getWaiterUserPsw(Context context) {
        TaskInfo taskinfo = new TaskInfo();
        taskinfo.cacheOpened = false;
        // The device is identified by whatever GetMac.getLMacOrIp returns, sent as mac.
        taskinfo.addParam("mac", GetMac.getLMacOrIp(true, context));
        taskinfo.setRequestAction(new Urls(context)
                .getUrl(Urls.WAITER_SET));
        return taskinfo;
    }

    // 获取餐品列表
    public static TaskInfo getDish(Context context, int dtId) {
        TaskInfo taskinfo = new TaskInfo();
        taskinfo.cacheOpened = false;
        taskinfo.addParam("cid", dtId);
        taskinfo.setRequestAction(new Urls(context).getUrl(Urls.GET_MENU));
        return taskinfo;
    }

    public static TaskInfo searchCustomer(String searchkey, Context context) {
        TaskInfo taskinfo = new TaskInfo();
        taskinfo.cacheOpened = false;
        taskinfo.addParam("key", searchkey);
        taskinfo.setRequestAction(new Urls(context)
                .getUrl(Urls.SEARCH_CUSTOMER));
        return taskinfo;
    }

    public static TaskInfo reviseDish(Context context, int orderId,
                                      String orderCode, JSONArray dishArray, String price, int operateType,
                                      String deskName, SubmitOrdersInfo submitOrdersInfo) {
        TaskInfo taskinfo = new TaskInfo();
        taskinfo.cacheOpened = false;
        // totalPrice is added only for operateType 1; for every other type the price argument is
        // ignored.
        if (operateType == 1) {
            taskinfo.addParam("totalPrice", price);
        }

        // 操作类型 3 为催菜，其余为修改订单
        if (operateType == 3) {
            // The urge request carries only dish and deskName. orderId, orderCode and
            // submitOrdersInfo are unused on this path, so submitOrdersInfo may be null here.
            // dishArray is read on every path and must not be null.
            taskinfo.addParam("dish", dishArray.toString());
            taskinfo.addParam("deskName", deskName);
            taskinfo.setRequestAction(new Urls(context)
                    .getUrl(Urls.URGES_DISH));
        } else {
            taskinfo.addParam("orderId", orderId);
            // orderCode is optional; when it is null the key is left out rather than sent empty.
            if (orderCode != null) {
                taskinfo.addParam("orderCode", orderCode);
            }
            taskinfo.addParam("menu", dishArray.toString());
            // The type is sent as text. For example, operateType 1 gives operation=1 together with
            // the totalPrice added above, while operateType 2 gives operation=2 and no totalPrice.
            taskinfo.addParam("operation", String.valueOf(operateType));
            taskinfo.addParam("realName", submitOrdersInfo.getWaiterName());
            taskinfo.addParam("manager", submitOrdersInfo.getWaiterId());
            taskinfo.setRequestAction(new Urls(context)
                    .getUrl(Urls.REVISE_Dish));
        }
        return taskinfo;
    }

    public static TaskInfo orderDish(Context context, JSONArray dishArray,
                                     String price, SubmitOrdersInfo submitOrdersInfo, int isMerge) {
        TaskInfo taskinfo = new TaskInfo();
        taskinfo.cacheOpened = false;
        // Table, waiter and customer details all come from submitOrdersInfo, which must not be
        // null.
        taskinfo.addParam("deskId", submitOrdersInfo.getTableIds());
        taskinfo.addParam("deskName", submitOrdersInfo.getTableName());
        taskinfo.addParam("realName", submitOrdersInfo.getWaiterName());
        taskinfo.addParam("manager", submitOrdersInfo.getWaiterId());
        // The timestamp is the device clock in milliseconds, written as a decimal string.
        taskinfo.addParam("timestamp", System.currentTimeMillis() + "");
        // phone is always sent empty; the customer number from submitOrdersInfo goes under tel.
        taskinfo.addParam("phone", "");
        taskinfo.addParam("price", price);
        // The isMerge argument is sent under the key isMerger.
        taskinfo.addParam("isMerger", isMerge);
        taskinfo.addParam("menu", dishArray.toString());
        taskinfo.addParam("remark", submitOrdersInfo.getRemark());
        taskinfo.addParam("mid", submitOrdersInfo.getMid());
        taskinfo.addParam("pCount", submitOrdersInfo.getpCount());
        taskinfo.addParam("mName", submitOrdersInfo.getmName());
        taskinfo.addParam("tel", submitOrdersInfo.getTel());
        taskinfo.setRequestAction(new Urls(context).getUrl(Urls.FOOD_ORDER));
        return taskinfo;
    }

    public static TaskInfo getDesksInfo(Context context) {
        TaskInfo taskinfo = new TaskInfo();
        taskinfo.cacheOpened = false;
        taskinfo.setRequestAction(new Urls(context).getUrl(Urls.GET_DESKS));
        return taskinfo;
    }

    /**
     * 点单详情接口
     *
     * @param orderId
     */
    public static TaskInfo getOrderDetail(Context context, int orderId,
                                          String orderCode) {
        TaskInfo taskinfo = new TaskInfo();
        taskinfo.cacheOpened = false;
        taskinfo.addParam("orderId", orderId);
        // As in reviseDish, orderCode is left out of the request when it is null.
        if (orderCode != null) {
            taskinfo.addParam("orderCode", orderCode);
        }
        taskinfo.setRequestAction(new Urls(context)
                .getUrl(Urls.GET_ORDER_DETAIL));
        return taskinfo;
    }

    /**
     * 登录请求验证
     *
     * @param userName
     * @param pwd
     */
    public static TaskInfo confirmationWaiter(String userName, String pwd,
                                              Context context) {
        TaskInfo taskinfo = new TaskInfo();
        taskinfo.cacheOpened = false;
        taskinfo.addParam("loginName", userName);
        // Only the value MD5.getMD5 returns for pwd is sent, never pwd itself. evsariaType is a
        // fixed 3.
        taskinfo.addParam("loginPass", MD5.getMD5(pwd,context));
        taskinfo.addParam("evsariaType", "3");
        taskinfo.setRequestAction(new Urls(context).getUrl(Urls.LOGIN_URL));
        return taskinfo;
    }

    /**
     * 获取所有服务员
     */
    public static TaskInfo getAllWaiter(Context context) {
        TaskInfo taskinfo = new TaskInfo();
        taskinfo.cacheOpened = false;
        // Sends empty login fields with the same evsariaType as a login, so this call carries no
        // credentials.
        taskinfo.addParam("loginName", "");
        taskinfo.addParam("loginPass", "");
        taskinfo.addParam("evsariaType", "3");
        taskinfo.setRequestAction(new Urls(context)
                .getUrl(Urls.GET_ALL_WAITER_URL));
        return taskinfo;
    }

}
