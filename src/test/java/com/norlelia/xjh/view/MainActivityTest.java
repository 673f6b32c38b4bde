package com.norlelia.xjh.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

import com.norlelia.xjh.JobSupport;
import com.norlelia.xjh.XjhTestRunner;
import com.norlelia.xjh.common.RCPerference;

import java.util.concurrent.TimeUnit;

import net.duohuo.dhroid.ioc.IocContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(XjhTestRunner.class)
public class MainActivityTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = JobSupport.startBackend();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void firstStartShowsTheGuideThenLogin() {
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		RCViewPagerActivity guide = JobSupport.follow(splash, RCViewPagerActivity.class);
		assertEquals("false", IocContainer.getShare().get(RCPerference.class).firstStart);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(com.norlelia.xjh.R.id.viewpager);
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		guide.findViewById(com.norlelia.xjh.R.id.start).performClick();
		JobSupport.follow(guide, LoginActivity.class);
	}
}
