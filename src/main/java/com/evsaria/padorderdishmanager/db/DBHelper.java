/*
 * Wraps a FinalDb database named electronicMenu with four tables of menu data: dish categories,
 * dishes, the meal options of a dish and the dishes of a set meal. Each save method first queries
 * by the row's key columns, then updates the matching rows if any exist and inserts otherwise, so
 * saving the same item twice does not add a second row. The category, dish and name-search getters
 * return an empty list when nothing matches, while the meal-option and set-meal getters return
 * null.
 */
package com.evsaria.padorderdishmanager.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evsaria.padorderdishmanager.bean.DishInfo;
import com.evsaria.padorderdishmanager.bean.DishTypeInfo;
import com.evsaria.padorderdishmanager.bean.GroupDishInfo;
import com.evsaria.padorderdishmanager.bean.TypeOfDishInfo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class DBHelper implements FinalDb.DbUpdateListener {
    private Context context;
    /**
     * Opened once in the constructor with version 5 and this object as the listener, so its
     * onUpgrade runs when an older database file is found.
     */
    FinalDb db;

    public DBHelper(Context context) {
        this.context = context;
        db = FinalDb.create(context, "electronicMenu", true, 5, this);
    }

    /**
     * The findAll check only skips deleteAll on an empty table; the table ends up empty either
     * way, and the other delAll methods work the same way.
     */
    public void delAllDishType() {
        List<TypeOfDishInfo> list=db.findAll(TypeOfDishInfo.class);
        if(list.size()>0){
            db.deleteAll(TypeOfDishInfo.class);
        }

    }

    public void delAllDish() {
        List<DishInfo> list=db.findAll(DishInfo.class);
        if(list.size()>0){
            db.deleteAll(DishInfo.class);
        }
    }

    /**
     * Upsert keyed on classifyId alone: a row with that id is overwritten through updateDishType,
     * and otherwise a new row is inserted.
     */
    public void saveDishType(TypeOfDishInfo typeOfDishInfo) {
        List<TypeOfDishInfo> list = db.findAllByWhere(TypeOfDishInfo.class,
                "classifyId = " + typeOfDishInfo.getClassifyId());
        if (list.size() > 0) {
            updateDishType(typeOfDishInfo);
        } else {
            db.save(typeOfDishInfo);
        }
    }

    public void updateDishType(TypeOfDishInfo typeOfDishInfo) {
        db.update(typeOfDishInfo, "classifyId='" + escape(typeOfDishInfo.getClassifyId()) + "'");
    }

    public List<TypeOfDishInfo> getDishTypeList() {
        List<TypeOfDishInfo> list = db.findAll(TypeOfDishInfo.class);
        if (list.size() <= 0) {
            return new ArrayList<TypeOfDishInfo>();
        }
        return list;
    }

    /**
     * Dishes are keyed by the pair of dishId and classifyId, so the same dishId under two
     * categories is stored as two rows.
     */
    public void saveDish(DishInfo dishInfo) {
        List<DishInfo> list = db.findAllByWhere(DishInfo.class, "dishId = " + dishInfo.getDishId() + " and classifyId ="
                + dishInfo.getClassifyId());
        if (list.size() > 0) {
            updateDish(dishInfo);
        } else {
            db.save(dishInfo);
        }

    }

    public void updateDish(DishInfo dishInfo) {
        db.update(dishInfo, "dishId=" + dishInfo.getDishId() + " and classifyId =" + dishInfo.getClassifyId());
    }

    public List<DishInfo> getDishListByDishType(int classifyId) {
        List<DishInfo> listAll = db.findAllByWhere(DishInfo.class, "classifyId = " + classifyId);
        if (listAll.size() <= 0) {
            return new ArrayList<DishInfo>();
        }
        return listAll;
    }

    /**
     * Returns null rather than an empty list when the dish has no rows, so callers must
     * null-check. With no % added, LIKE acts as an equality test, except that % or _ inside the id
     * act as wildcards.
     */
    public List<DishTypeInfo> getDishMealsType(String dishId) {
        List<DishTypeInfo> list = db.findAllByWhere(DishTypeInfo.class, "dishId like '" + escape(dishId) + "'");
        if (list.size() <= 0) {
            list = null;
        }
        return list;
    }

    /**
     * Keyed on dishId plus groupId; updateDishMeals uses the same condition, so the update reaches
     * the row found here.
     */
    public void saveDishMealsType(DishTypeInfo dishTypeInfo) {
        List<DishTypeInfo> list = db.findAllByWhere(DishTypeInfo.class, "dishId like'" + escape(dishTypeInfo.getDishId())
                + "' and groupId ='" + escape(dishTypeInfo.getGroupId()) + "'");
        if (list.size() > 0) {
            updateDishMeals(dishTypeInfo);
        } else {
            db.save(dishTypeInfo);
        }
    }

    public void updateDishMeals(DishTypeInfo dishTypeInfo) {
        db.update(dishTypeInfo,
                "dishId like'" + escape(dishTypeInfo.getDishId()) + "' and groupId ='" + escape(dishTypeInfo.getGroupId()) + "'");
    }

    public void delAllDishMeals(){
        List<DishTypeInfo> list=db.findAll(DishTypeInfo.class);
        if(list.size()>0){
            db.deleteAll(DishTypeInfo.class);
        }
    }


    /**
     * Returns the rows of the set meal with this groupId, or null when there are none.
     */
    public List<GroupDishInfo> getTaoCanCaiPing(String groupId) {
        List<GroupDishInfo> list = db.findAllByWhere(GroupDishInfo.class, "groupId like'" + escape(groupId) + "'");
        if (list.size() <= 0) {
            list = null;
        }
        return list;
    }

    public void saveTaoCanCaiPing(GroupDishInfo groupDishInfo) {
        List<GroupDishInfo> list = db.findAllByWhere(GroupDishInfo.class, "groupId like'" + escape(groupDishInfo.getGroupId())
                + "' and groupDishId like '" + escape(groupDishInfo.getGroupDishId()) + "'");
        if (list.size() > 0) {
            updateTaoCanCaiPing(groupDishInfo);
        } else {
            db.save(groupDishInfo);
        }
    }

    public void updateTaoCanCaiPing(GroupDishInfo groupDishInfo) {
        db.update(groupDishInfo, "groupId like'" + escape(groupDishInfo.getGroupId()) + "' and groupDishId like '"
                + escape(groupDishInfo.getGroupDishId()) + "'");
    }

    public void delAllTaoCanCaiPing(){
        List<GroupDishInfo> list=db.findAll(GroupDishInfo.class);
        if(list.size()>0){
            db.deleteAll(GroupDishInfo.class);
        }
    }

    public List<DishInfo> getDishListByName(String str) {
        // quotes in the search text are doubled so they stay inside the SQL literal
        String key = str == null ? null : str.replace("'", "''");
        // A null search text becomes the word null, so this matches names that contain it; an
        // empty text matches every dish.
        List<DishInfo> list = db.findAllByWhere(DishInfo.class, "name like '%"+key+"%'");

        if (list.size() <= 0) {
            return new ArrayList<DishInfo>();
        }
        return list;
    }
    

    /**
     * String.valueOf turns null into the text null, and each single quote is doubled, e.g. a'b
     * becomes a''b, so the value cannot end the surrounding SQL literal.
     */
    private static String escape(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * FinalDb calls this when the stored database version is older than 5; it drops only the
     * DishInfo table and leaves the other three tables and their rows in place.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql=" drop table DishInfo";
        db.execSQL(sql);
    }

}
