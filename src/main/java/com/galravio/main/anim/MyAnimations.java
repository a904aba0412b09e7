/*
 * Holds no state and does nothing; the constructor ignores its Context.
 */
package com.galravio.main.anim;

import android.content.Context;

public class MyAnimations {
	public MyAnimations(Context context) {
	}
}
