/*
 * Serializable record of one dish picked for an order. It holds quantity, price, id, unit, cooking
 * and taste choices, a remark and a flag, plus the sub-items of a set dish or of a multi-type
 * dish. It has no logic, and nothing here checks that the list that is filled matches dishType.
 */
package com.evsaria.padorderdishmanager.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SelectedDishInfo implements Serializable {
    /**
     * Fixed at 1, so serialized copies stay readable only while the field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Held as a double, so fractional quantities such as 0.5 can be stored.
     */
    private double count;// 数量
    private String name;// 菜品名称
    private double price;// 菜品价格
    private int dishId;// 菜品编号
    private String unitCodename;// 菜品规格
    private String tastes;// 菜品做法
    private String taste;//菜品口味口味
    private String remark;// 菜品备注
    /**
     * An int flag rather than a boolean; the values it takes are set by callers.
     */
    private int isOrder;// 此菜品是否是二次上菜的菜品
    /**
     * Both lists stay null until set, and the setters keep the list passed in rather than a copy,
     * so later changes to it show through.
     */
    private ArrayList<GroupDishInfo> listGroupDishInfos;//套菜的小菜
    private ArrayList<DishTypeInfo> listDishTypeInfos;//多型菜的小菜
    private String dishType;//多型菜还是套菜

    public String getDishType() {
        return dishType;
    }

    public void setDishType(String dishType) {
        this.dishType = dishType;
    }

    public ArrayList<GroupDishInfo> getListGroupDishInfos() {
        return listGroupDishInfos;
    }

    public void setListGroupDishInfos(ArrayList<GroupDishInfo> listGroupDishInfos) {
        this.listGroupDishInfos = listGroupDishInfos;
    }

    public ArrayList<DishTypeInfo> getListDishTypeInfos() {
        return listDishTypeInfos;
    }

    public void setListDishTypeInfos(ArrayList<DishTypeInfo> listDishTypeInfos) {
        this.listDishTypeInfos = listDishTypeInfos;
    }

    /**
     * Static accessor for the fixed version number, independent of any instance.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public double getCount() {
        return count;
    }

    public void setCount(double count) {
        this.count = count;
    }

    public String getTaste() {
        return taste;
    }

    public void setTaste(String taste) {
        this.taste = taste;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDishId() {
        return dishId;
    }

    public void setDishId(int dishId) {
        this.dishId = dishId;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getUnitCodename() {
        return unitCodename;
    }

    public void setUnitCodename(String unitCodename) {
        this.unitCodename = unitCodename;
    }

    public String getTastes() {
        return tastes;
    }

    public void setTastes(String tastes) {
        this.tastes = tastes;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getIsOrder() {
        return isOrder;
    }

    public void setIsOrder(int isOrder) {
        this.isOrder = isOrder;
    }


}
