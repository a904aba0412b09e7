/*
 * Keeps one shared registry of Handlers keyed by int. It is backed by a Hashtable, so network
 * threads and the UI thread can save, look up and remove handlers at the same time. Saving under a
 * key that is already used replaces the earlier handler, and getHandler returns null for a key
 * that was never saved.
 */
package com.galravio.handler;

import android.os.Handler;

import java.util.Hashtable;

/**
 * Keeps the screens' handlers under their keys, so connections can reach whichever screen owns a
 * key: 2 LoginActivity, 3 the warning screen, 4 the center-data screen in front, 5 MainView.
 */
public class Handlerhelp {
	public static final Handlerhelp instance = new Handlerhelp();
	private final Hashtable<Integer, Handler> handlers = new Hashtable<Integer, Handler>();

	public void saveHandler(int key, Handler handler) {
		handlers.put(key, handler);
	}

	public Handler getHandler(int key) {
		return handlers.get(key);
	}

	public void removeHandler(int key) {
		handlers.remove(key);
	}
}
