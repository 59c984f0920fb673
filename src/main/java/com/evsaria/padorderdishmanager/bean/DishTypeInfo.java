/*
 * Holds one row of the DishTypeInfo table for afinal. Every field other than id is a String,
 * including totalNum and needChooseNum, so any arithmetic on them needs parsing first.
 */
package com.evsaria.padorderdishmanager.bean;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 套餐分组
 */
@Table(name = "DishTypeInfo")
public class DishTypeInfo implements Serializable {

    /**
     * No accessor reads or writes this field here.
     */
    private int id;
    /**
     * A String here although DishInfo keeps its dishId as an int, so comparing the two needs a
     * conversion.
     */
    private String dishId;
    private String groupId;
    private String groupName;
    private String totalNum;
    private String needChooseNum;

    public String getDishId() {
        return dishId;
    }

    public void setDishId(String dishId) {
        this.dishId = dishId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(String totalNum) {
        this.totalNum = totalNum;
    }

    public String getNeedChooseNum() {
        return needChooseNum;
    }

    public void setNeedChooseNum(String needChooseNum) {
        this.needChooseNum = needChooseNum;
    }
}
