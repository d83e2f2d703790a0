/*
 * Base for the wrappers that keeps the caller's Context and the DBHelper from
 * DBHelper.getInstance; the opera field is left unset here.
 */
package com.autonavi.dvr.persistence.wrapper;

import android.content.Context;

import com.autonavi.dvr.persistence.DBHelper;
import com.autonavi.dvr.persistence.dao.mater.inter.IMasterOpera;

public class BaseWrapper {
    protected final DBHelper dbHelper;
    protected IMasterOpera opera;
    protected Context context;

    protected BaseWrapper(Context context) {
        this.context = context;
        dbHelper = DBHelper.getInstance(context);
    }

}
