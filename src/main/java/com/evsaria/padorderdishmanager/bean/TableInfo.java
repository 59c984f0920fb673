/*
 * One desk as the tables screen lists it: id, name, state and the order on it, plus a selected
 * flag. It is Serializable, so a list of desks can be put in an Intent, as the order tests do with
 * the "tables" extra. count and useTime have setters but no getters here.
 */
package com.evsaria.padorderdishmanager.bean;

import java.io.Serializable;

/**
 * 餐桌
 */
public class TableInfo implements Serializable {

    private int deskId;
    private String name;
    private int count;
    /**
     * In the tests, state 1 is the value a desk reaches once another pad has opened an order on
     * it.
     */
    private int state;
    private int orderId;
    /**
     * Can hold several codes joined by commas when orders share a desk, for example
     * "DD1001,DD1002" in the tests.
     */
    private String orderCode;
    private int orderType;
    private String useTime;
    /**
     * Changed only through setSelected; nothing in this class clears it.
     */
    private boolean selected;
    private String facingOrderCode;

    public int getDeskId() {
        return deskId;
    }

    public void setDeskId(int deskId) {
        this.deskId = deskId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setUseTime(String useTime) {
        this.useTime = useTime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getFacingOrderCode() {
        return facingOrderCode;
    }

    public void setFacingOrderCode(String facingOrderCode) {
        this.facingOrderCode = facingOrderCode;
    }
}
