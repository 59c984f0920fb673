/*
 * Tests DBHelper's local tables on the Robolectric application. Each kind of record is keyed by
 * its ids, so saving a known key again replaces its values instead of adding a row, and each
 * delAll empties its table. Dish lookups answer an empty list when nothing matches, while set-meal
 * lookups answer null.
 */
package com.evsaria.padorderdishmanager.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evsaria.padorderdishmanager.bean.DishInfo;
import com.evsaria.padorderdishmanager.bean.DishTypeInfo;
import com.evsaria.padorderdishmanager.bean.GroupDishInfo;
import com.evsaria.padorderdishmanager.bean.TypeOfDishInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    private final DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());

    /**
     * Fills only the fields that the dish lookups and keys use.
     */
    private static DishInfo dish(int dishId, int classifyId, String name, double price) {
        DishInfo d = new DishInfo();
        d.setDishId(dishId);
        d.setClassifyId(classifyId);
        d.setName(name);
        d.setPrice(price);
        return d;
    }

    @Test
    public void dishesAreUpsertedPerDishAndCategory() {
        // These four saves leave three rows: the second save replaces the first one's price of 20
        // with 22.5, while dish 1 under category 11 is a row of its own.
        db.saveDish(dish(1, 10, "鱼香肉丝", 20));
        db.saveDish(dish(1, 10, "鱼香肉丝", 22.5));
        db.saveDish(dish(1, 11, "鱼香肉丝", 20));
        db.saveDish(dish(2, 10, "老板's 炒饭", 15));
        assertEquals(2, db.getDishListByDishType(10).size());
        assertEquals(22.5, db.getDishListByDishType(10).get(0).getPrice(), 0);
        assertEquals(1, db.getDishListByDishType(11).size());
        assertEquals(0, db.getDishListByDishType(12).size());

        // Name search matches part of a name: 肉丝 finds dish 1 in both categories, and 's, quote
        // included, finds dish 2.
        assertEquals(2, db.getDishListByName("肉丝").size());
        assertEquals(2, db.getDishListByName("'s").get(0).getDishId());
        assertTrue(db.getDishListByName("宫保").isEmpty());

        db.delAllDish();
        assertEquals(0, db.getDishListByDishType(10).size());
    }

    @Test
    public void categoriesAreUpsertedByClassifyId() {
        TypeOfDishInfo hot = new TypeOfDishInfo();
        hot.setClassifyId(1);
        hot.setName("热菜");
        db.saveDishType(hot);
        hot.setName("热菜类");
        db.saveDishType(hot);
        assertEquals(1, db.getDishTypeList().size());
        assertEquals("热菜类", db.getDishTypeList().get(0).getName());
        db.delAllDishType();
        assertEquals(0, db.getDishTypeList().size());
    }

    @Test
    public void setMealGroupsAndTheirDishesAreKeyedByIds() {
        // Before any save, the set-meal lookups give null, not an empty list.
        assertNull(db.getDishMealsType("201"));
        assertNull(db.getTaoCanCaiPing("11"));
        DishTypeInfo group = new DishTypeInfo();
        group.setDishId("201");
        group.setGroupId("11");
        group.setNeedChooseNum("1");
        db.saveDishMealsType(group);
        group.setNeedChooseNum("2");
        db.saveDishMealsType(group);
        assertEquals(1, db.getDishMealsType("201").size());
        assertEquals("2", db.getDishMealsType("201").get(0).getNeedChooseNum());
        // "20" is a prefix of "201" yet finds nothing, so the dish id must match whole.
        assertNull(db.getDishMealsType("20"));

        GroupDishInfo rice = new GroupDishInfo();
        rice.setGroupId("11");
        rice.setGroupDishId("1202");
        rice.setGroupDishName("米饭");
        db.saveTaoCanCaiPing(rice);
        // Saving the same group and group dish again replaces the count instead of adding a second
        // row.
        rice.setGroupDishNum("2");
        db.saveTaoCanCaiPing(rice);
        assertEquals(1, db.getTaoCanCaiPing("11").size());
        assertEquals("2", db.getTaoCanCaiPing("11").get(0).getGroupDishNum());

        db.delAllDishMeals();
        db.delAllTaoCanCaiPing();
        assertNull(db.getDishMealsType("201"));
        assertNull(db.getTaoCanCaiPing("11"));
    }
}
