/*
 * Carries what the confirm step gathers for an order (desks, waiter, guest count, remark, member
 * and phone) between screens as a Serializable Intent extra. The tests read it back from
 * ConfirmDialog's result under "submitOrdersInfo". Setters store values without checks and getters
 * return them unchanged.
 */
package com.evsaria.padorderdishmanager.bean;

import java.io.Serializable;

/**
 * 下单信息
 */
public class SubmitOrdersInfo implements Serializable {

    private String tableIds;
    private String tableName;
    private int waiterId;
    private String waiterName;
    private String remark;
    /**
     * In the tests this is 0 when no member was attached, and mName is then empty.
     */
    private int mid;
    /**
     * The accessors are named getpCount and setpCount. In the tests it holds the number typed in
     * people_count_et and stays 0 when nothing was typed.
     */
    private int pCount;
    private String mName;
    private String tel;

    public String getTableIds() {
        return tableIds;
    }

    public void setTableIds(String tableIds) {
        this.tableIds = tableIds;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public int getWaiterId() {
        return waiterId;
    }

    public void setWaiterId(int waiterId) {
        this.waiterId = waiterId;
    }

    public String getWaiterName() {
        return waiterName;
    }

    public void setWaiterName(String waiterName) {
        this.waiterName = waiterName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public int getpCount() {
        return pCount;
    }

    public void setpCount(int pCount) {
        this.pCount = pCount;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
