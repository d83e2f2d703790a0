/*
 * Row model for the road table: a road link with id, class, validity, direction, start and end
 * node ids, link type and a polyline of PointD points. bindValues writes parameters 1 to 8 and
 * readEntity reads columns 1 to 8 in the order of Properties. The geometry passes through the GEOM
 * SpatialRule, whose SET wraps the bound text in GeomFromText and whose GET reads AsText(geom), so
 * it travels as well-known text both ways. newRoad and latLngs are not written or read by either
 * method.
 */
package com.autonavi.dvr.bean;

import com.amap.api.maps.model.LatLng;
import com.autonavi.dvr.model.PointD;
import com.autonavi.dvr.persistence.dao.table.Property;
import com.autonavi.dvr.persistence.dao.table.SpatialRule;
import com.autonavi.dvr.persistence.model.AbstractEntity;

import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RoadBean extends AbstractEntity {

    public long gid;
    /**
     * 道路等级
     */
    public int roadclass;
    public int isvalid;
    /**
     * 0:双向 1:顺入度 2:逆入度
     */
    public int direction;
    /**
     * Ordered points of the polyline; bindValues iterates over it, so it has to be set before
     * writing.
     */
    public List<PointD> geom;

    /**
     * 起点id
     */
    private long fnode;

    /**
     * 终点id
     */
    private long tnode;


    /**
     * 0-道路
     * 1-环岛
     * 2-高速
     * 3-高速主路
     * 4-高速辅路
     * 5-都市快速路
     * 6-桥
     * 7-隧道
     * 8-道路分割线
     */
    private int linktype;

    /**
     * 是否是新增道路，而不是修改道路
     */
    public boolean newRoad;

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public int getRoadclass() {
        return roadclass;
    }

    public void setRoadclass(int roadclass) {
        this.roadclass = roadclass;
    }

    public int getIsvalid() {
        return isvalid;
    }

    public void setIsvalid(int isvalid) {
        this.isvalid = isvalid;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public List<PointD> getGeom() {
        return geom;
    }

    public void setGeom(List<PointD> geom) {
        this.geom = geom;
    }

    public void setNewRoad(boolean newRoad) {
        this.newRoad = newRoad;
    }

    public boolean isNewRoad() {
        return newRoad;
    }

    public long getFnode() {
        return fnode;
    }

    public void setFnode(long fnode) {
        this.fnode = fnode;
    }

    public long getTnode() {
        return tnode;
    }

    public void setTnode(long tnode) {
        this.tnode = tnode;
    }

    public int getLinktype() {
        return linktype;
    }

    public void setLinktype(int linktype) {
        this.linktype = linktype;
    }

    @Override
    public void bindValues(PreparedStatement statement) throws SQLException {

        statement.setLong(1, gid);
        statement.setInt(2, roadclass);
        statement.setInt(3, isvalid);
        statement.setInt(4, direction);

        statement.setLong(5, fnode);
        statement.setLong(6, tnode);
        statement.setInt(7, linktype);

        // Builds well-known text: for points (1, 2) and (3, 4) the loop yields "LINESTRING(1 2,3
        // 4," and deleteCharAt removes the final comma, giving "LINESTRING(1 2,3 4)".
        StringBuffer sb = new StringBuffer();
        sb.append("LINESTRING(");
        for (PointD point : geom) {
            sb.append(point.getX());
            sb.append(" ");
            sb.append(point.getY());
            sb.append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append(")");

        statement.setString(8, sb.toString());
    }

    @Override
    public RoadBean readEntity(ResultSet rs) throws SQLException {
        RoadBean data = new RoadBean();

        data.gid = rs.getLong(1);
        data.roadclass = rs.getInt(2);
        data.isvalid = rs.getInt(3);
        data.direction = rs.getInt(4);

        data.fnode = rs.getLong(5);
        data.tnode = rs.getLong(6);
        data.linktype = rs.getInt(7);

        // This text comes from the AsText expression of the GEOM rule, not from raw column bytes.
        String geomText = rs.getString(8);

        List<PointD> geom = new ArrayList<>();
        // Keeps what lies between the first '(' and the first ')', so "LINESTRING(1 2, 3 4)"
        // becomes "1 2, 3 4".
        int start = geomText.indexOf('(', 0);
        int end = geomText.indexOf(')', 0);
        geomText = geomText.substring(start + 1, end);

        // Splits on comma followed by a space, the separator in the text AsText returns; a piece
        // that splits into exactly two tokens becomes a point and any other piece is skipped,
        // while a non-numeric token makes Double.valueOf throw NumberFormatException.
        String[] geoms = geomText.split(", ");
        String[] coor;
        for (int i = 0; i < geoms.length; i++) {
            coor = geoms[i].split(" ");
            if (coor.length == 2) {
                geom.add(new PointD(Double.valueOf(coor[0]), Double.valueOf(coor[1])));
            }
        }
        data.geom = geom;
        return data;
    }

    public List<LatLng> getLatLngs() {
        return latLngs;
    }

    /**
     * Not written by bindValues nor read by readEntity.
     */
    private List<LatLng> latLngs;

    @Override
    public String TABLE_NAME() {
        return "road";
    }

    public static class Properties {
        public static final Property GID = new Property(1, long.class, "gid", false, "gid");
        public static final Property ROAD_CLASS = new Property(2, int.class, "roadclass", false, "roadclass");
        public static final Property ISVALID = new Property(3, int.class, "isvalid", false, "isvalid");
        public static final Property DIRECTION = new Property(4, int.class, "direction", false, "direction");

        public static final Property FNODE = new Property(5, long.class, "fnode", false, "fnode");
        public static final Property TNODE = new Property(6, long.class, "tnode", false, "tnode");
        public static final Property LINKTYPE = new Property(7, int.class, "linktype", false, "linktype");

        /**
         * Typed as Blob because the column holds a geometry, yet both methods pass it as a string
         * through the rule's SQL expressions.
         */
        public static final Property GEOM = new Property(8, Blob.class, "geom", false, "geom", new SpatialRule() {
            @Override
            public String GET() {
                return "AsText(geom)";
            }

            @Override
            public String SET() {
                return "GeomFromText(?, 3003)";
            }
        });
    }
}
