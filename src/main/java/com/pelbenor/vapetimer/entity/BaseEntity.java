/*
 * Holds the columns every stored row shares: a Long id, the insert, update and delete times, and
 * the soft-delete flag. It is Serializable so entities can travel as intent extras, as
 * "recipeTimer" does between the wizard and the list screen.
 */
package com.pelbenor.vapetimer.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * Columns every table shares. Rows are soft-deleted: deleted is set and the row stays.
 */
public abstract class BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until stored; saveRecipeTimer sets a step's id to null before storing it again.
     */
    private Long id;
    private Date insertTime;
    private Date updateTime;
    private Date deleteTime;
    /**
     * A deleted row keeps its data in storage with this flag set.
     */
    private boolean deleted;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(Date insertTime) {
        this.insertTime = insertTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Date getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(Date deleteTime) {
        this.deleteTime = deleteTime;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
