/*
 * Maps a DirecRoadId row made of an _id column followed by two ints, direction and roadId. The
 * bean keeps only the two ints, so the id is never bound or read back.
 */
package com.autonavi.dvr.bean;

import com.autonavi.dvr.persistence.dao.table.Property;
import com.autonavi.dvr.persistence.model.AbstractEntity;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DirecRoadIdBean extends AbstractEntity {

    /**方向*/
    int direction;
    /**id*/
    int roadId;


    public static class Properties{

        /**id主键*/
        public static final Property ID= new Property(1,int.class,"id",true,true,"_id");

        public static final Property DIRECTION= new Property(2,int.class,"direction",false,"direction");

        public static final Property ROAD_ID= new Property(3,int.class,"roadId",false,"roadId");
    }

    @Override
    public void bindValues(PreparedStatement stat) throws SQLException {
        stat.setInt(1,direction);
        stat.setInt(2,roadId);
    }

    @Override
    public DirecRoadIdBean readEntity(ResultSet set) throws SQLException {
        DirecRoadIdBean bean = new DirecRoadIdBean();

        bean.direction = set.getInt(2);

        bean.roadId = set.getInt(3);

        return bean;
    }

    @Override
    public String TABLE_NAME() {
        return "DirecRoadId";
    }
}
