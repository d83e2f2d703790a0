package com.autonavi.gdorientationlib;

public final class R {
	private R() {
	}

	public static final class string {
		public static final int app_name = 0x7f0d009c;
		private string() {
		}

	}
}
