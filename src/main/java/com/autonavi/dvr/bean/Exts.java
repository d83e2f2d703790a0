/*
 * Mutable holder for a long date, an int mtype and a String data; MessageBean creates one for each
 * message as its exts field.
 */
package com.autonavi.dvr.bean;

public class Exts {
   private long date;
   private int mtype;
   private String data;
   public long getDate() {
       return date;
   }
   public void setDate(long date) {
       this.date = date;
   }
   /**
    * The parameter is named type, but it sets mtype.
    */
   public void setMtype(int type) {
       this.mtype = type;
   }
   public int getMtype() {
       return mtype;
   }
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
}
