/*
 * Extends MediaPlayer to remember the path last passed to setDataSource(String), so callers can
 * read it back later.
 */
package com.quabevel.classes;

import android.media.MediaPlayer;

import java.io.IOException;

public class EnhancedMediaPlayer extends MediaPlayer {
	String dataSource;

	@Override
	public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
		super.setDataSource(path);
		// Set only after the super call returns, so a call that throws keeps the previous path.
		dataSource = path;
	}
	
	public String getDataSource() {
		return dataSource;
	}
}
