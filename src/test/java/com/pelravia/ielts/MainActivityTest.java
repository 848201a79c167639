package com.pelravia.ielts;

import static org.junit.Assert.assertEquals;

import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void loadsStartPage() {
		WebView view = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(100);
		assertEquals("https://localhost/index.html", Shadows.shadowOf(view).getLastLoadedUrl());
	}
}
