package com.renrenix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.renrenix.prefs.StorageMy;
import com.renrenix.ui.Launcher;
import com.renrenix.ui.autorization.SignInTest;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the stub servers, then the app from App and ui.Launcher
 * as Android would, prints the screen it settles on and saves a picture of it to
 * target/screen.png. -Dsession=TOKEN starts with that user token stored; -Dsignin=ACCOUNT then
 * taps "enter" and VK and signs in on the stub's sign-in page with that account.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		StubServer.url();
		if (System.getProperty("session") != null) StorageMy.setToken(System.getProperty("session"));
		String account = System.getProperty("signin");
		Activity shown = account == null ? new Host().launch(Launcher.class) : SignInTest.signIn(account).activity();
		System.out.println("Shown: " + Host.describe(shown));
		View window = shown.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: " + png.getAbsolutePath());
	}
}
