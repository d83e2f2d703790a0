/*
 * Bundles what a DAO needs for one entity class: a TableEntity built by reflection, an SQLBuilder
 * created over that same TableEntity, and the caller's TableKey. The other getters delegate to
 * these, so the table name, bean class and auto-generation flag come from the entity, and the
 * create and drop text comes from the builder.
 */
package com.autonavi.dvr.persistence.dao.table;

import com.autonavi.dvr.persistence.model.AbstractEntity;
import com.autonavi.dvr.persistence.model.TableKey;
import com.autonavi.dvr.persistence.util.SQLBuilder;

public class DaoConfig<T extends AbstractEntity> {

    SQLBuilder builder;
    TableKey key;
    TableEntity entity;

    /**
     * The entity is built first because the SQLBuilder is constructed from it.
     */
    public DaoConfig(Class<T> beanCLS, TableKey key) {
        this.entity = new TableEntity(beanCLS);
        this.builder = new SQLBuilder(entity);
        this.key = key;
    }

    public TableEntity getEntity() {
        return entity;
    }

    public TableKey getKey() {
        return key;
    }

    public SQLBuilder getBuilder() {
        return builder;
    }

    public String getTableName() {
        return entity.TABLE_NAME();
    }

    public String getCreate() {
        return builder.create();
    }

    public Class getBean() {
        return entity.Bean();
    }

    public String getDrop() {
        return builder.drop();
    }

    public boolean isAutoGen() {
        return entity.isAutoGen();
    }
}
