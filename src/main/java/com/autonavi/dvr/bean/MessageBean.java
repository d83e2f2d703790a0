/*
 * Maps one Message row that begins with an _id column. bindValues writes title, text, date, type,
 * hasRead and userid as parameters 1 to 6, and readEntity reads them from columns 2 to 7, one
 * position later because of _id. ticker and exts exist only in memory, since neither method stores
 * or loads them.
 */
package com.autonavi.dvr.bean;

import com.autonavi.dvr.persistence.dao.table.Property;
import com.autonavi.dvr.persistence.model.AbstractEntity;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class MessageBean extends AbstractEntity {
    
    private String ticker;
    
    private String title;
    
    private String text;
    
    private int type;

    private long date;

    /**
     * Kept as an int and moved with setInt and getInt at Properties position 6; nothing limits it
     * to 0 or 1.
     */
    private int hasRead;

    private String userid;

    /**
     * Starts as a fresh Exts, so getExts returns non-null unless setExts(null) is called; beans
     * returned by readEntity also get a new, empty Exts from this initializer.
     */
    private Exts exts = new Exts();

    public String getTicker() {
        return ticker;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getHasRead() {
        return hasRead;
    }

    public void setHasRead(int hasRead) {
        this.hasRead = hasRead;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public Exts getExts() {
		return exts;
	}

	public void setExts(Exts exts) {
		this.exts = exts;
	}

	public static class Properties {
        /** 消息主键 */
        public static final Property ID = new Property(1, int.class, "id", true, true, "_id");
        /** 消息标题 */
        public static final Property TITLE = new Property(2, String.class, "title", false, "title");
        /** 消息内容 */
        public static final Property TEXT = new Property(3, String.class, "text", false, "text");
        /** 接收时间 */
        public static final Property DATE = new Property(4, long.class, "date", false, "date");
        /** 消息类型 */
        public static final Property TYPE = new Property(5, int.class, "type", false, "type ");
        /** 是否已读 */
        public static final Property HAS_READ = new Property(6, int.class, "hasRead", false, "hasRead ");

		public static final Property USER_ID = new Property(7, String.class, "userid", false, "userid");
    }

    @Override
    public void bindValues(PreparedStatement stat) throws SQLException {
        stat.setString(1, title);
        stat.setString(2, text);
        stat.setLong(3, date);
        stat.setInt(4, type);
        stat.setInt(5, hasRead);
        stat.setString(6, userid);
    }

    @Override
    public MessageBean readEntity(ResultSet set) throws SQLException {
        MessageBean bean = new MessageBean();
        bean.title = set.getString(2);
        bean.text = set.getString(3);
        bean.date = set.getLong(4);
        bean.type = set.getInt(5);
        bean.hasRead = set.getInt(6);
        bean.userid = set.getString(7);
        return bean;
    }

    @Override
    public String TABLE_NAME() {
        return "Message";
    }

}
