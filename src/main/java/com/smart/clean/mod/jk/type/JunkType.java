package com.smart.clean.mod.jk.type;

public enum JunkType {
	/**
	 * Codes run 0 to 6 in declaration order, matching ordinal().
	 */
	APP_CACHE(0), // cached files
	APP_RESIDUAL(1), // Residual
	AD_CACHE(2), // Ad cache
	OBSOLETE_APK(3), // obsolete apk
	GALLERY_THUMB(4), // gallery thumbnails
	TMP_LOG(5), // temp log files
	RAM_JUNK(6);
	
	private int code;
	
	private JunkType(int code) {
		this.code = code;
	}

}
