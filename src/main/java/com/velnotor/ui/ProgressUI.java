/*
 * Builds a skinned message pane tagged DownloadUI for progress messages.
 */
package com.velnotor.ui;

import com.velnotor.ui.skin.MStocksOptionPane;

public class ProgressUI extends MStocksOptionPane {
	public ProgressUI(String header, String message) {
		setup("DownloadUI", header, message, 5, -1, null, null);
		build();
	}
}
