/*
 * Parses a comma-separated trace file into `Node` points. The constructor creates the file when it
 * is missing, so reading a new path returns an empty list. `readGUIJInode` skips the first line
 * and strips quotes from each field. It takes values by fixed column: 0 id, 2 time, 3 and 4
 * coordinates, 19 speed, 22 a flag, 24 bearing. It keeps only rows whose flag is 0.
 */
package com.autonavi.dvr.junit;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取Trace文件
 *
 */
public class TestReadFile {
	private String filename;
	File file = null;

	/**
	 * If createNewFile fails, the exception is swallowed and the later read will hit an
	 * IOException.
	 */
	public TestReadFile(String filename) {
		this.filename = filename;
		file = new File(this.filename);
		if (!file.exists()) { // 判断文件是否存在
			try {
				file.createNewFile(); // 如果不存在就创建
			} catch (Exception e) {
				
			}
		}
	}

	public List<Node> readGUIJInode() {
		BufferedReader br = null;
		String line;
		List<Node> list = new ArrayList<Node>();
		try {
			br = new BufferedReader(new FileReader(file));
			// This first line is read and thrown away, so row parsing starts from the second line.
			line = br.readLine();
			while ((line = br.readLine()) != null) {
				// The line is a plain split on commas, so a comma inside a quoted field shifts the
				// columns. A row with fewer than 25 fields, or a non-numeric value, throws an
				// unchecked exception that the IOException catch does not handle.
				String nodeString[] = line.split(",");
				String time = String.valueOf(nodeString[2].replace("\"", ""));
				// Both coordinates are divided by 3600, so a raw 432000 becomes 120.0.
				double x = Double.parseDouble(nodeString[3].replace("\"", ""))/3600;
				double y = Double.parseDouble(nodeString[4].replace("\"", ""))/3600;
				double bearing = Double.parseDouble(nodeString[24].replace("\"", ""));
				Node node = new Node(x, y, bearing);
				node.setTime(time);
				node.setSpeed(Double.parseDouble(nodeString[19].replace("\"", "")));
				node.setVirutal(Integer.parseInt(nodeString[22].replace("\"", "")));
				node.setId(nodeString[0].replace("\"", ""));
				// Only rows whose column 22 parses to 0 are added; any other value drops the row.
				if(node.getVirutal() == 0){
					list.add(node);
				}
			}
			
			// The size is logged before returning, and it can be 0 when every row was filtered
			// out.
			Log.e("latandlog", "TaskExecuteActivity.guijiList.size():"+list.size());
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	/**
	 * Holds one trace point; x, y and bearing are public fields and the rest are reached through
	 * accessors.
	 */
	public static class Node {
		
		private String time;
		public double x;
		public double y;
		public double bearing;
		private String id;
		private int virutal;
		private double speed;
		private boolean isNewRoad;

		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public int getVirutal() {
			return virutal;
		}
		public void setVirutal(int virutal) {
			this.virutal = virutal;
		}
		public double getSpeed() {
			return speed;
		}
		public void setSpeed(double speed) {
			this.speed = speed;
		}
		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}
		
		public double getBearing() {
			return bearing;
		}

		public void setBearing(double bearing) {
			this.bearing = bearing;
		}


		/**
		 * This constructor sets only the coordinates and the new-road flag, so bearing and speed
		 * stay 0.0 and time and id stay null.
		 */
		public Node(double x,boolean isNewRoad,double y){
			this.x = x;
			this.isNewRoad = isNewRoad;
			this.y = y;
		}
		
		public boolean isNewRoad() {
			return isNewRoad;
		}

		public void setNewRoad(boolean isNewRoad) {
			this.isNewRoad = isNewRoad;
		}

		public double getX() {
			return x;
		}

		public void setX(double x) {
			this.x = x;
		}

		public double getY() {
			return y;
		}

		public void setY(double y) {
			this.y = y;
		}

		/**
		 * This is the constructor the parser uses; the remaining fields are filled through setters
		 * afterwards.
		 */
		public Node(double x, double y, double bearing) {
			this.x = x;
			this.y = y;
			this.bearing = bearing;
		}

	}
}
