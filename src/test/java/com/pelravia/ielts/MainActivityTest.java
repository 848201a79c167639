/*
 * Robolectric tests that start MainActivity and check, through the files it leaves on disk, its
 * start page and its install of bundled databases and images. db is the app's databases folder,
 * found before each test. Each test seeds files, calls start() one or more times, then checks
 * which files remain.
 */
package com.pelravia.ielts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final String SAMPLE = "words_1.2.0.sqlite";
	private File db;

	@Before
	public void findDatabases() {
		// The sample database's path lies inside the databases folder, so its parent is that
		// folder.
		db = RuntimeEnvironment.getApplication().getDatabasePath(SAMPLE).getParentFile();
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
		db.mkdirs();
		String[] kept = {"userdata.sqlite", "userinfo.sqlite", "old_1.2.0.db", "notes.txt"};
		for (String name : kept) {
			new File(db, name).createNewFile();
		}
		// Only these 1.1.0 files should be removed; the 1.2.0 file, the user databases and the
		// text file are in kept.
		new File(db, "old_1.1.0.sqlite").createNewFile();
		new File(db, "old_1.1.0.db").createNewFile();
		start();
		assertEquals(new File("src/test/assets/www/data/" + SAMPLE).length(), new File(db, SAMPLE).length());
		assertTrue(new File(db, "1.2.0").exists());
		for (String name : kept) {
			assertTrue(name, new File(db, name).exists());
		}
		assertFalse(new File(db, "old_1.1.0.sqlite").exists());
		assertFalse(new File(db, "old_1.1.0.db").exists());

		// The sample is swapped for an empty file; because it is still empty after another start,
		// it is not copied again.
		File sample = new File(db, SAMPLE);
		sample.delete();
		sample.createNewFile();
		start();
		assertEquals(0, sample.length());
	}

	@Test
	public void copiesImagesOncePerVersion() {
		File image = new File(start().getFilesDir(), "files/cache/multimedia/images/a.png");
		// The first start copied the image; after it is deleted, a second start must not restore
		// it.
		assertTrue(image.delete());
		start();
		assertFalse(image.exists());
	}

	@Test
	public void dropsFileLeftPartlyWrittenWhenDiskIsFull() throws IOException {
		Path image = RuntimeEnvironment.getApplication().getFilesDir().toPath().resolve("files/cache/multimedia/images/a.png");
		Files.createDirectories(image.getParent());
		// Writes through this link to /dev/full fail for lack of space; NOFOLLOW_LINKS checks the
		// link itself, not its target.
		Files.createSymbolicLink(image, Paths.get("/dev/full"));
		start();
		assertFalse(Files.exists(image, LinkOption.NOFOLLOW_LINKS));
	}

	@Test
	public void missingAssetFolderChangesNothing() throws IOException {
		MainActivity activity = start();
		File old = new File(db, "old_1.1.0.db");
		old.createNewFile();
		// An asset folder that does not exist must neither delete old files nor create the target,
		// with either flag value.
		activity.copyFileOrDir("www/missing", db.getPath() + "/", true);
		assertTrue(old.exists());
		File target = new File(db.getParentFile(), "missing");
		activity.copyFileOrDir("www/missing", target.getPath() + "/", false);
		assertFalse(target.exists());
	}
}
