/*
 * Shared constants: activity request codes, storage-relative paths for databases, backups and
 * photos, and the storage root they are appended to.
 */
package com.braroria.scrapmetals.publib;

import com.braroria.android.utils.Files;

public class PublicConstant {
	
	/**
	 * Request codes: Query opens the advanced query, the others its four date pickers.
	 */
	public static final int Query = 0;
	public static final int Query_Trade_MinDate = 1;
	public static final int Query_Trade_MaxDate = 2;
	public static final int Query_Upload_MinDate = 3;
	public static final int Query_Upload_MaxDate = 4;
	
	public static final String DBDir = "ScrapMetals/database/";
	/**
	 * Relative paths; callers prefix SDPath, as TradeDetailActivity does. These are spelled out in
	 * full, so changing DBDir does not move them.
	 */
	public static final String DBTrade = "ScrapMetals/database/trade.db3";
	public static final String DBRegion = "ScrapMetals/database/region.db3";
	public static final String BackupDir = "ScrapMetalsBackup/";
	
	public static final String TempPath = "ScrapMetals/temp/";
	public static final String PhotoDir = "ScrapMetals/photo/";
	/**
	 * Resolves to "ScrapMetals/photo/person/".
	 */
	public static final String PersonPhotoDir = PhotoDir + "person/";
	
	/**
	 * Computed once when the class loads, so later changes to the storage root are not picked up.
	 */
	public static final String SDPath = Files.getSDPath();
	
	public static final String Activity_PersonHistory = "PersonHistory";
}
