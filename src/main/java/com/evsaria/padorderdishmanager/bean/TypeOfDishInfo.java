/*
 * One dish category row for afinal's TypeOfDishInfo table. Unlike DishInfo, it is not
 * Serializable, so it cannot go into an Intent as a Serializable extra.
 */
package com.evsaria.padorderdishmanager.bean;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 菜品分类
 */
@Table(name = "TypeOfDishInfo")
public class TypeOfDishInfo {

    /**
     * No accessor reads or writes this field here.
     */
    private int id;
    private int classifyId;
    private String name;

    public int getClassifyId() {
        return classifyId;
    }

    public void setClassifyId(int classifyId) {
        this.classifyId = classifyId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
