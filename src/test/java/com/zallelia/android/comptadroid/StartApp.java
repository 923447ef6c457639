/*
 * Runs without AppTestCase's reset, on the app as a first start leaves it. The qualifiers give a
 * 411 by 731 dp screen, and native graphics mode draws real pixels, which the PNG needs.
 * Everything is printed to standard output: one line per drawer row, the selected month, one line
 * per tab, the operation count and then one line per operation.
 */
package com.zallelia.android.comptadroid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.zallelia.android.comptadroid.activities.MainActivity;
import com.zallelia.android.comptadroid.activities.SplashScreenActivity;
import com.zallelia.android.comptadroid.adapter.drawer.MyDrawerAdapter;
import com.zallelia.android.comptadroid.models.ActionbarSpinnerModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in Robolectric, its host here, as the launcher does: SplashScreenActivity, its 2-second
 * delay, then the MainActivity it starts. Prints what the main screen shows and writes a PNG of it.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// Advances the main looper's clock by two seconds, so the splash's delayed start runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		// Robolectric only records the started intent; MainActivity is built from it so that it
		// gets the same extras.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		MyDrawerAdapter drawer = main.getDrawerAdapter();
		System.out.println("Drawer:");
		for (int i = 0; i < drawer.getCount(); i++)
			System.out.println("  " + drawer.getItem(i).get_name());
		Spinner month = (Spinner) main.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_spinner);
		System.out.println("Month: " + ((ActionbarSpinnerModel) month.getSelectedItem()).getMonthName());
		TabLayout tabs = (TabLayout) main.findViewById(R.id.view_pager_tab_layout);
		for (int i = 0; i < tabs.getTabCount(); i++)
			System.out.println("Tab: " + tabs.getTabAt(i).getText());
		ListView operations = (ListView) main.findViewById(R.id.operation_pager_listview);
		System.out.println("Operations: " + operations.getCount());
		// Each line is the item's toString.
		for (int i = 0; i < operations.getCount(); i++)
			System.out.println("  " + operations.getItemAtPosition(i));

		android.view.View root = main.getWindow().getDecorView();
		// The decor view was laid out for the configured screen, so its size gives the bitmap's
		// size.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream fails if target does
		// not exist.
		File png = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
