/*
 * Robolectric tests of the agent's file cache. Text is saved to Tcache_ files and records are
 * appended to Lastsave, both in a cache folder under a temporary root. An upload worker sends them
 * to StandInServer's collector and deletes each file once it is sent. Uploads are gated by
 * AgentConfig (foreground state, background reporting, Wi-Fi only) and by whether the content
 * parses as a record. Tests wait on the worker by queuing an empty task, and they count only the
 * uploads received after the test began.
 */
package com.testin.agent.storage.cache;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.testin.agent.core.AgentConfig;
import com.testin.agent.storage.AgentConstants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import standin.StandInServer;

/**
 * Uploads go to AgentConstants.uploadUrl as set, which reaches the stand-in collector through the
 * http proxy StandInServer.start() sets.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

	@Rule
	public final TemporaryFolder storage = new TemporaryFolder();

	/**
	 * Saved so tearDown can restore the static limit that the flush test lowers.
	 */
	private final long maxFileSize = CacheSettings.maxFileSize;
	private File cacheDir;
	/**
	 * StandInServer keeps uploads across tests. This offset lets sent() see only the uploads from
	 * the current test.
	 */
	private int sentBefore;

	@Before
	public void setUp() throws Exception {
		// CacheManager and its watcher are singletons bound to the first storagePath, so each test
		// starts them afresh on its own folder.
		reset();
		StandInServer.start();
		sentBefore = StandInServer.uploads().size();
		// Must be set before the first getInstance, because the cache folder is created under this
		// path when the manager is built.
		AgentConstants.storagePath = storage.getRoot().getPath();
		cacheDir = new File(storage.getRoot(), "Testin");
		AgentConfig.context = RuntimeEnvironment.getApplication();
		// The first argument allows reporting in the background and the second limits uploads to
		// Wi-Fi, as the refusal test uses them. Both are off here.
		AgentConfig.config = new AgentConfig(false, false);
		// Uploads are refused until a test allows them, so the watcher sends nothing early.
		AgentConfig.appInForeground = false;
	}

	@After
	public void tearDown() throws Exception {
		// Reset again so this test's watcher and worker cannot outlive it and upload into the next
		// test's count.
		reset();
		CacheSettings.maxFileSize = maxFileSize;
	}

	@Test
	public void savedTextIsSentAsItIsThenDeleted() throws Exception {
		// The cache folder appears only when the manager is first obtained.
		assertFalse(cacheDir.exists());
		CacheManager manager = CacheManager.getInstance();
		assertTrue(cacheDir.isDirectory());

		String text = "plain [text] \u00fc, not a record";
		assertTrue(manager.saveToNewFile(text));
		// Saved text files are named Tcache_ followed by digits.
		File[] saved = cacheDir.listFiles((dir, name) -> name.matches("Tcache_\\d+"));
		assertEquals(1, saved.length);
		// The text is stored byte for byte as UTF-8, including the non-ASCII letter and the
		// brackets.
		assertEquals(text, read(saved[0]));

		// Uploads are allowed only now, so the watcher cannot have sent the file before this
		// explicit upload.
		AgentConfig.appInForeground = true;
		manager.uploadAsync(saved[0].getPath());
		// A plain text file is posted as its raw content, not wrapped as a record.
		assertEquals(List.of(text), awaitSent(1));
		// The file is deleted on the worker after the post, so wait for the worker before checking
		// that it is gone.
		drain(manager);
		assertFalse(saved[0].exists());

		// With uploads allowed the watcher sends a new file by itself.
		assertTrue(manager.saveToNewFile("second"));
		// awaitSent polls here, because this upload is started by the watcher and not queued by
		// the test.
		assertEquals(List.of(text, "second"), awaitSent(2));
	}

	@Test
	public void flushSendsWhatWaitsAndLastsaveGoesOnceItReachesItsSize() throws Exception {
		CacheManager manager = CacheManager.getInstance();
		// Large enough that the two short records stay in Lastsave instead of being queued.
		CacheSettings.maxFileSize = 1000;
		assertTrue(manager.saveToNewFile("raw text"));
		// Records are appended to Lastsave back to back with no separator.
		assertTrue(manager.appendRecord("{\"n\":1}"));
		assertTrue(manager.appendRecord("{\"n\":2}"));
		File lastsave = new File(cacheDir, "Lastsave");
		assertEquals("{\"n\":1}{\"n\":2}", read(lastsave));

		AgentConfig.appInForeground = true;
		// flushAsync sends every waiting file. The raw text goes as itself, and Lastsave goes as
		// one subapm object whose records array holds the appended records in order.
		manager.flushAsync();
		List<String> sent = awaitSent(2);
		assertEquals(2, sent.size());
		assertTrue(sent.contains("raw text"));
		// The two uploads may arrive in either order, so the record is whichever body is not the
		// raw text. Its index is 1 - 0 or 1 - 1.
		JSONObject record = new JSONObject(sent.get(1 - sent.indexOf("raw text")));
		assertEquals("subapm", record.getString("type"));
		assertEquals("[{\"n\":1},{\"n\":2}]", record.getJSONArray("records").toString());
		drain(manager);
		// Both files are deleted after sending, leaving the folder empty.
		assertEquals(0, cacheDir.list().length);

		// Below maxFileSize the records wait; the append that reaches it queues the whole file.
		CacheSettings.maxFileSize = 14;
		assertTrue(manager.appendRecord("{\"n\":3}"));
		drain(manager);
		// Still two uploads: nothing was sent for the first record.
		assertEquals(2, sent().size());
		assertTrue(manager.appendRecord("{\"n\":4}"));
		sent = awaitSent(3);
		assertEquals(3, sent.size());
		record = new JSONObject(sent.get(2));
		assertEquals("[{\"n\":3},{\"n\":4}]", record.getJSONArray("records").toString());
		drain(manager);
		assertFalse(lastsave.exists());
	}

	@Test
	public void refusedUploadsSendNothingAndKeepTheFile() throws Exception {
		CacheManager manager = CacheManager.getInstance();
		// Every file except Broken holds a valid record, so only the condition under test can stop
		// it.
		File back = write("Back", "{\"r\":\"back\"}");
		File wifi = write("Wifi", "{\"r\":\"wifi\"}");
		File broken = write("Broken", "{\"r\":1} not a record");
		File allowed = write("Allowed", "{\"r\":\"allowed\"}");

		// In the background, background reporting off
		manager.uploadAsync(back.getPath());

		// Wi-Fi only, on mobile data
		AgentConfig.appInForeground = true;
		AgentConfig.config = new AgentConfig(false, true);
		// Makes a connected mobile network the active one, which fails the Wi-Fi only condition.
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		manager.uploadAsync(wifi.getPath());

		// Content CacheRecord.parse refuses
		AgentConfig.config = new AgentConfig(false, false);
		// A valid JSON object followed by extra text is still refused, so the whole file must
		// parse.
		manager.uploadAsync(broken.getPath());

		// In the background with background reporting on, Wi-Fi only on Wi-Fi: sent
		AgentConfig.appInForeground = false;
		AgentConfig.config = new AgentConfig(true, true);
		setNetwork(ConnectivityManager.TYPE_WIFI);
		manager.uploadAsync(allowed.getPath());

		// The four uploads run in queue order on the worker, so one drain covers all of them.
		drain(manager);
		List<String> sent = sent();
		assertEquals(1, sent.size());
		// The sent body wraps the file's record in a records array.
		assertEquals("allowed", new JSONObject(sent.get(0)).getJSONArray("records").getJSONObject(0).getString("r"));
		assertFalse(allowed.exists());
		// Refused files stay on disk with their content unchanged.
		assertEquals("{\"r\":\"back\"}", read(back));
		assertEquals("{\"r\":\"wifi\"}", read(wifi));
		assertEquals("{\"r\":1} not a record", read(broken));
	}

	/** Stops the watcher and the upload worker of the singletons, if any, and drops them. */
	private static void reset() throws Exception {
		// Taking the instance also clears the static field, so the next getInstance builds a new
		// one bound to the current storagePath.
		CacheWatcher watcher = (CacheWatcher) takeInstance(CacheWatcher.class);
		if (watcher != null) {
			watcher.stopWatching();
		}
		CacheManager manager = (CacheManager) takeInstance(CacheManager.class);
		if (manager != null) {
			manager.getExecutor().shutdown();
			// Lets running uploads finish, and fails the test if they take longer than ten
			// seconds.
			assertTrue(manager.getExecutor().awaitTermination(10, SECONDS));
		}
	}

	private static Object takeInstance(Class<?> type) throws Exception {
		// Both classes keep their singleton in a private static field named instance.
		Field field = type.getDeclaredField("instance");
		field.setAccessible(true);
		Object instance = field.get(null);
		field.set(null, null);
		return instance;
	}

	/** Waits until every task queued on the single upload worker so far has run. */
	private static void drain(CacheManager manager) throws Exception {
		// get with a timeout fails the test with a TimeoutException if earlier uploads are still
		// running after ten seconds.
		manager.getExecutor().submit(() -> { }).get(10, SECONDS);
	}

	/** Bodies the stand-in collector received during this test. */
	private List<String> sent() {
		List<String> all = StandInServer.uploads();
		// A view over the shared list from this test's start. For example, 3 uploads before and 5
		// now gives the last 2.
		return all.subList(sentBefore, all.size());
	}

	/**
	 * Polls every 20 ms for up to ten seconds and then returns whatever has arrived, so callers
	 * must assert the count themselves.
	 */
	private List<String> awaitSent(int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (sent().size() < count && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		return sent();
	}

	private File write(String name, String text) throws IOException {
		File file = new File(cacheDir, name);
		Files.write(file.toPath(), text.getBytes(UTF_8));
		return file;
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), UTF_8);
	}

	private static void setNetwork(int type) {
		ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Builds a connected network of the given type and makes it the active one.
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}
}
