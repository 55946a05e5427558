package com.zaltalia.app.player.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Holds the URI used for every media-file query and update in MediaFileDao.
 */
public final class MediaContract {

	  /** MediaContract's BaseColumns */
	  public interface MediaColumns extends BaseColumns {    
		    // Base column _ID
	  }

	  /**
	   * Table containing information of media files
	   */
	  public static final class MediaFilesTable implements MediaColumns {
		  public static final Uri CONTENT_URI = Uri.parse("content://entalplayermedia");
	  }
}
