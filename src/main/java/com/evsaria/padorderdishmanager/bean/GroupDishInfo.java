/*
 * Plain serializable record for one item inside a set dish. It holds the item's name, unit, taste
 * options and quantity, the ids that link it to its group and dish, a chosen flag and a picked
 * taste. It has no logic; SelectedDishInfo keeps a list of these, and the afinal table annotation
 * lets it be stored as rows of a SQLite table.
 */
package com.evsaria.padorderdishmanager.bean;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * Maps the class to the SQLite table named GroupDishInfo through the afinal annotation.
 */
@Table(name = "GroupDishInfo")
public class GroupDishInfo implements Serializable {

    private int id;
    private String groupDishName;
    private String groupDishUnitName;
    private String groupDishTastes;
    /**
     * Quantity is kept as text, not as a number, so callers must parse it before doing arithmetic.
     */
    private String groupDishNum;
    private String groupId;
    private String groupDishId;
    /**
     * Whether this item is selected; it is false for a new object.
     */
    private boolean choose;
    private String taste;

    public String getTaste() {
        return taste;
    }

    public void setTaste(String taste) {
        this.taste = taste;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGroupDishNum() {
        return groupDishNum;
    }

    public void setGroupDishNum(String groupDishNum) {
        this.groupDishNum = groupDishNum;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }


    public String getGroupDishTastes() {
        return groupDishTastes;
    }

    public void setGroupDishTastes(String groupDishTastes) {
        this.groupDishTastes = groupDishTastes;
    }

    public String getGroupDishName() {
        return groupDishName;
    }

    public void setGroupDishName(String groupDishName) {
        this.groupDishName = groupDishName;
    }

    public String getGroupDishUnitName() {
        return groupDishUnitName;
    }

    public void setGroupDishUnitName(String groupDishUnitName) {
        this.groupDishUnitName = groupDishUnitName;
    }

    public String getGroupDishId() {
        return groupDishId;
    }

    public void setGroupDishId(String groupDishId) {
        this.groupDishId = groupDishId;
    }


}
