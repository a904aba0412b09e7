/*
 * Holds one day's weather as strings and formats part of it into localized multi-line text.
 */
package com.galravio.weather;

import android.content.Context;

import com.galravio.ca50.R;

public class WeatherBean {

	String day_of_week;
	String weather;
	String tem;
	String humidity;
	String wind_condition;
	String icon;
	
	
	
	/**
	 * Takes a Context, so it overloads rather than overrides Object.toString; humidity and wind
	 * print unlabelled, and tem gets ℃ appended.
	 */
	public String toString(Context context) {

		return context.getString(R.string.weather)+ "： "+weather+"\n"
		+context.getString(R.string.weather_tem)+"： "+tem+ "℃\n" +humidity+"\n"
		+ wind_condition ;
	}
	
	
}
