package com.pelravia.ielts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final File DATA = new File("/data/data/com.pelravia.ielts");
	private static final File DB = new File(DATA, "databases");
	private static final String SAMPLE = "words_1.2.0.sqlite";

	@Before
	public void clear() throws IOException {
		if (DATA.exists()) {
			try (Stream<Path> paths = Files.walk(DATA.toPath())) {
				paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}

	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void loadsStartPage() {
		WebView view = start().findViewById(100);
		assertEquals("https://localhost/index.html", Shadows.shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void installsBundledDatabasesAndDropsOlderOnes() throws IOException {
		DB.mkdirs();
		String[] kept = {"userdata.sqlite", "userinfo.sqlite", "old_1.2.0.db", "notes.txt"};
		for (String name : kept) {
			new File(DB, name).createNewFile();
		}
		new File(DB, "old_1.1.0.sqlite").createNewFile();
		new File(DB, "old_1.1.0.db").createNewFile();
		start();
		assertEquals(new File("src/test/assets/www/data/" + SAMPLE).length(), new File(DB, SAMPLE).length());
		assertTrue(new File(DB, "1.2.0").exists());
		for (String name : kept) {
			assertTrue(name, new File(DB, name).exists());
		}
		assertFalse(new File(DB, "old_1.1.0.sqlite").exists());
		assertFalse(new File(DB, "old_1.1.0.db").exists());

		new File(DB, SAMPLE).delete();
		File existing = RuntimeEnvironment.getApplication().getDatabasePath(SAMPLE);
		existing.getParentFile().mkdirs();
		existing.createNewFile();
		start();
		assertFalse(new File(DB, SAMPLE).exists());
	}

	@Test
	public void copiesImagesOncePerVersion() {
		File image = new File(start().getFilesDir(), "files/cache/multimedia/images/a.png");
		assertTrue(image.delete());
		start();
		assertFalse(image.exists());
	}

	@Test
	public void missingAssetFolderChangesNothing() throws IOException {
		MainActivity activity = start();
		File old = new File(DB, "old_1.1.0.db");
		old.createNewFile();
		activity.copyFileOrDir("www/missing", DB.getPath() + "/", true);
		assertTrue(old.exists());
		File target = new File(DATA, "missing");
		activity.copyFileOrDir("www/missing", target.getPath() + "/", false);
		assertFalse(target.exists());
	}
}
