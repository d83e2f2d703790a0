/*
 * Builds a description of an entity class by reflection. It instantiates the class, calls its
 * TABLE_NAME method, and turns each public static Property constant of the nested Properties class
 * into a ColumnEntity keyed by ordinal. Any reflection failure is caught and printed, which leaves
 * only what was filled before the failure, such as a null table name.
 */
package com.autonavi.dvr.persistence.dao.table;

import android.util.SparseArray;

import com.autonavi.dvr.persistence.model.AbstractEntity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class TableEntity<T extends AbstractEntity> {

    private final SparseArray<ColumnEntity> COLUMNS = new SparseArray<ColumnEntity>();
    private Class beanCLS;
    private boolean isAutoGen;
    private String TABLE_NAME;

    public TableEntity(Class<T> beanCLS) {
        this.beanCLS = beanCLS;

        try {
            // Needs an accessible no-argument constructor. The instance exists only to call
            // TABLE_NAME, which AbstractEntity defines and subclasses may override.
            Object instance = beanCLS.newInstance();
            // The nested class must be named exactly Properties inside the bean class, because its
            // binary name is built here.
            Class<?> clazzTemp = Class.forName(beanCLS.getName() + "$Properties");

            Method table_name = beanCLS.getMethod("TABLE_NAME");
            TABLE_NAME = (String) table_name.invoke(instance);

            Field[] declaredFields = clazzTemp.getDeclaredFields();
            if (declaredFields != null && declaredFields.length > 0) {
                for (int i = 0; i < declaredFields.length; i++) {
                    Field column = declaredFields[i];
                    int modifiers = column.getModifiers();
                    // Both the PUBLIC and STATIC bits must be set; a field that has only one of
                    // them is skipped.
                    if ((modifiers & (Modifier.PUBLIC | Modifier.STATIC)) == (Modifier.PUBLIC | Modifier.STATIC)) {
                        // A null receiver is accepted because the field is static.
                        Object field = column.get(null);
                        if (field instanceof Property) {
                            Property temp = (Property) field;
                            if (temp.isAuto) {
                                isAutoGen = true;
                            }
                            ColumnEntity columnEntity = new ColumnEntity(temp);
                            // SparseArray keeps its keys sorted, so COLUMNS iterates in ordinal
                            // order whatever the declaration order.
                            COLUMNS.put(temp.ordinal, columnEntity);
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public String TABLE_NAME() {
        return TABLE_NAME;
    }

    public SparseArray<ColumnEntity> COLUMN() {
        return COLUMNS;
    }

    public Class Bean() {
        return beanCLS;
    }

    public boolean isAutoGen() {
        return isAutoGen;
    }
}
