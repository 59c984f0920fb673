/*
 * Holds one dish as a row of the DishInfo table that afinal maps through the annotation. It is
 * Serializable, so it can be put in an Intent or Bundle as a Serializable extra. The accessors are
 * uneven: id has only a getter, while unitCode, imgUrl and t9key have only setters, so other code
 * can store those three values but cannot read them back through this class.
 */
package com.evsaria.padorderdishmanager.bean;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 菜品
 */
@Table(name = "DishInfo")
public class DishInfo implements Serializable {

    /**
     * Separate from dishId, and nothing in this class sets it.
     */
    private int id;
    private int dishId;
    private String name;
    private double price;
    /**
     * unitCodename has a getter and a setter, but the unitCode below has only a setter.
     */
    private String unitCodename;
    private String unitCode;
    private String imgUrl;
    /**
     * imgUrlBig can be read back, but the imgUrl above cannot.
     */
    private String imgUrlBig;
    private String taste;
    private String dishType;
    private String t9key;
    private int classifyId;

    public int getId() {
        return id;
    }

    public int getDishId() {
        return dishId;
    }

    public void setDishId(int dishId) {
        this.dishId = dishId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public void setUnitCode(String unitCode) {
        this.unitCode = unitCode;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgUrlBig() {
        return imgUrlBig;
    }

    public void setImgUrlBig(String imgUrlBig) {
        this.imgUrlBig = imgUrlBig;
    }

    public String getTaste() {
        return taste;
    }

    public void setTaste(String taste) {
        this.taste = taste;
    }

    public String getDishType() {
        return dishType;
    }

    public void setDishType(String dishType) {
        this.dishType = dishType;
    }

    public void setT9key(String t9key) {
        this.t9key = t9key;
    }

    public int getClassifyId() {
        return classifyId;
    }

    public void setClassifyId(int classifyId) {
        this.classifyId = classifyId;
    }
}
