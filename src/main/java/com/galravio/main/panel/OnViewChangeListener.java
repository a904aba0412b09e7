/*
 * The page index passed in comes from snapToScreen, so it is always within 0 to page count - 1.
 */
package com.galravio.main.panel;

/**
 * Told by ScrollLayout which page is now shown.
 */
public interface OnViewChangeListener {
	void OnViewChange(int view);
}
