/*
 * One waiter, held as an id, a managerId and a real name. It is plain data: not Serializable and
 * not annotated as a table.
 */
package com.evsaria.padorderdishmanager.bean;

/**
 * 服务员
 */
public class Waiter {

    private int id;
    private int managerId;
    private String realName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getManagerId() {
        return managerId;
    }

    public void setManagerId(int managerId) {
        this.managerId = managerId;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }
}
