package com.solravio.shys;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** With or without a reachable server, the splash screen goes on to the page INDEX names. */
	@Test
	public void splashOpensMainAtIndex() {
		MainActivity.INDEX = 2;
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		MainActivity main = TestSupport.next(splash);
		assertEquals(2, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
	}

	/** A phone with no mobile radio (wifi only) has no mobile NetworkInfo: the splash still goes on. */
	@Test
	public void splashStartsWithoutMobileNetwork() {
		ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class);
		Shadows.shadowOf((ConnectivityManager) c.get().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		TestSupport.next(c.setup().get());
	}
}
