/*
 * Desktop entry point that starts a new Memorina in an LWJGL3 window titled Memorina, with every
 * other window setting left at its default.
 */
package com.lorvorix.memorina.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.lorvorix.memorina.Memorina;

public class DesktopLauncher {
	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Memorina");
		new Lwjgl3Application(new Memorina(), config);
	}
}
