package com.testin.agent.storage.cache;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;
import com.testin.agent.core.AgentConfig;
import com.testin.agent.storage.AgentConstants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

	// CacheManager is a process-wide singleton bound to the first storagePath, so all tests share one.
	private static final File STORAGE = makeStorage();

	private final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
	private HttpServer server;
	private File cacheDir;
	private long maxFileSize;

	@Before
	public void setUp() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/upload", exchange -> {
			bodies.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		// An earlier test's StandInServer.start() would route this local upload through its proxy.
		System.clearProperty("http.proxyHost");
		AgentConstants.uploadUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
		AgentConstants.storagePath = STORAGE.getPath();
		AgentConfig.context = RuntimeEnvironment.getApplication();
		AgentConfig.config = new AgentConfig(false, false);
		// Uploads are refused until a test allows them, so the watcher sends nothing early.
		AgentConfig.appInForeground = false;
		maxFileSize = CacheSettings.maxFileSize;
		cacheDir = new File(STORAGE, "Testin");
		clearCacheDir();
	}

	@After
	public void tearDown() {
		server.stop(0);
		CacheSettings.maxFileSize = maxFileSize;
		clearCacheDir();
	}

	@Test
	public void savedFileIsSentAsItIsThenDeleted() throws Exception {
		CacheManager manager = CacheManager.getInstance();
		assertTrue(cacheDir.isDirectory());

		String text = "{\"event\":\"start\"}";
		assertTrue(manager.saveToNewFile(text));
		File[] saved = cacheDir.listFiles((dir, name) -> name.matches("Tcache_\\d+"));
		assertEquals(1, saved.length);
		assertEquals(text, read(saved[0]));

		AgentConfig.appInForeground = true;
		manager.uploadAsync(saved[0].getPath());
		assertEquals(text, bodies.poll(10, SECONDS));
		awaitGone(saved[0]);

		// Now that uploads are allowed the watcher sends a new file by itself.
		assertTrue(manager.saveToNewFile("second"));
		assertEquals("second", bodies.poll(10, SECONDS));
	}

	@Test
	public void flushSendsWhatWaitsAndLastsaveGoesAtItsSize() throws Exception {
		CacheManager manager = CacheManager.getInstance();
		CacheSettings.maxFileSize = 1000;
		assertTrue(manager.saveToNewFile("raw text"));
		File raw = cacheDir.listFiles((dir, name) -> name.startsWith("Tcache_"))[0];
		assertTrue(manager.appendRecord("{\"n\":1}"));
		assertTrue(manager.appendRecord("{\"n\":2}"));
		File lastsave = new File(cacheDir, "Lastsave");
		assertEquals("{\"n\":1}{\"n\":2}", read(lastsave));

		AgentConfig.appInForeground = true;
		manager.flushAsync();
		String first = bodies.poll(10, SECONDS);
		String second = bodies.poll(10, SECONDS);
		assertNotNull(second);
		String wrapped = first.equals("raw text") ? second : first;
		assertEquals("raw text", first.equals("raw text") ? first : second);
		JSONObject record = new JSONObject(wrapped);
		assertEquals("subapm", record.getString("type"));
		assertEquals("[{\"n\":1},{\"n\":2}]", record.getJSONArray("records").toString());
		awaitGone(raw);
		awaitGone(lastsave);

		// Below the size the record waits; the append that reaches it queues the whole file.
		CacheSettings.maxFileSize = 10;
		assertTrue(manager.appendRecord("{\"n\":3}"));
		assertTrue(manager.appendRecord("{\"n\":4}"));
		record = new JSONObject(bodies.poll(10, SECONDS));
		assertEquals("[{\"n\":3},{\"n\":4}]", record.getJSONArray("records").toString());
		awaitGone(lastsave);
	}

	@Test
	public void refusedUploadsSendNothingAndKeepTheFile() throws Exception {
		CacheManager manager = CacheManager.getInstance();
		File back = write("Back", "{\"r\":\"back\"}");
		File wifi = write("Wifi", "{\"r\":\"wifi\"}");
		File broken = write("Broken", "not a record");
		File allowed = write("Allowed", "{\"r\":\"allowed\"}");

		// In the background, background reporting off
		manager.uploadAsync(back.getPath());

		// Wi-Fi only, on mobile data
		AgentConfig.appInForeground = true;
		AgentConfig.config = new AgentConfig(false, true);
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		manager.uploadAsync(wifi.getPath());

		// Content CacheRecord refuses
		AgentConfig.config = new AgentConfig(false, false);
		manager.uploadAsync(broken.getPath());

		// Background reporting on and Wi-Fi up: sent. Uploads run in order on one worker, so this
		// is the first body only if none of the above was sent.
		AgentConfig.appInForeground = false;
		AgentConfig.config = new AgentConfig(true, true);
		setNetwork(ConnectivityManager.TYPE_WIFI);
		manager.uploadAsync(allowed.getPath());

		JSONObject record = new JSONObject(bodies.poll(10, SECONDS));
		assertEquals("allowed", record.getJSONArray("records").getJSONObject(0).getString("r"));
		awaitGone(allowed);
		assertTrue(bodies.isEmpty());
		assertEquals("{\"r\":\"back\"}", read(back));
		assertEquals("{\"r\":\"wifi\"}", read(wifi));
		assertEquals("not a record", read(broken));
	}

	private static File makeStorage() {
		try {
			return Files.createTempDirectory("cache-storage").toFile();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private void clearCacheDir() {
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private File write(String name, String text) throws IOException {
		File file = new File(cacheDir, name);
		Files.write(file.toPath(), text.getBytes(UTF_8));
		return file;
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), UTF_8);
	}

	private static void awaitGone(File file) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (file.exists() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertFalse(file.getName() + " still there", file.exists());
	}

	private static void setNetwork(int type) {
		ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}
}
