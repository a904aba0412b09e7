package com.galravio.main.anim;

import android.content.Context;

public class MyAnimations {
	Context context;

	public MyAnimations(Context context) {
		this.context = context;
	}
}
