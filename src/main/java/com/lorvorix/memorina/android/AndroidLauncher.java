/*
 * Android entry activity: once the platform's onCreate has run, it hands a new Memorina game to
 * libGDX with the default Android configuration.
 */
package com.lorvorix.memorina.android;

import android.os.Bundle;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.lorvorix.memorina.Memorina;

public class AndroidLauncher extends AndroidApplication {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialize(new Memorina(), new AndroidApplicationConfiguration());
	}
}
