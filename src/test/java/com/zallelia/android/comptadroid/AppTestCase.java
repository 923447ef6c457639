package com.zallelia.android.comptadroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TabHost;

import com.github.orangegangsters.lollipin.lib.PinCompatActivity;
import com.github.orangegangsters.lollipin.lib.managers.AppLockImpl;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.zallelia.android.comptadroid.DAO.DAOBase;
import com.zallelia.android.comptadroid.activities.MainActivity;
import com.zallelia.android.comptadroid.inappbilling.util.IabHelper;
import com.zallelia.android.comptadroid.singletons.Resources;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.lang.reflect.Field;
import java.util.Collection;

/**
 * Base of the tests: each test starts from a fresh application. Robolectric keeps static fields
 * between tests, so the app's singletons (Resources, the shared database helper, lollipin's lock
 * manager, the billing stand-in's recorded purchases) are reset before each test.
 * TabHost and its TabSpec run their real code: Robolectric's own shadow finds a tab widget only in an activity's
 * content, not in the dialogs that hold the app's tab hosts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTestCase.RealTabHost.class, AppTestCase.RealTabSpec.class})
public abstract class AppTestCase {

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	protected Application app;
	protected SharedPreferences prefs;

	@Before
	public void resetApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		setStatic(Resources.class, "ourInstance", null);
		setStatic(DAOBase.class, "mHandler", null);
		setStatic(LockManager.class, "mInstance", null);
		setStatic(LockManager.class, "mAppLocker", null);
		setStatic(AppLockImpl.class, "mInstance", null);
		PinCompatActivity.clearListeners();
		((Collection<?>) getStatic(IabHelper.class, "sOwnedSkus")).clear();
	}

	protected Resources resources() {
		return Resources.getInstance(app);
	}

	/** Starts MainActivity as the splash screen does, and lets its posted work run. */
	protected MainActivity startMain() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return controller.get();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		field(type, name).set(null, value);
	}

	protected static Object getStatic(Class<?> type, String name) throws Exception {
		return field(type, name).get(null);
	}
}
