package me.welretor.db.dao;

import android.content.Context;

import me.welretor.api.model.v2.BaseModel;

/** Data access for one kind of model: its queries for DDProvider and how to cache a model. */
public abstract class BaseDao {

    /** Name of the model kind this DAO handles. */
    public abstract String type();

    /** Stores the model in the local database through the content provider. */
    public abstract void cache(Context context, BaseModel model, Object... args) throws Exception;
}
