package com.telvivo.nuoche;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.telvivo.nuoche.access.AccessConfig;
import com.telvivo.nuoche.access.AccessHttp;
import com.telvivo.nuoche.core.GlobalApp;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the server stand-in once for the whole run (newest version 2 = the app's own, oldest
 * supported 1) and gives the tests users, waits and activity steps.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static final int PORT = Integer.getInteger("standin.port", 18765);
	static final File LOG = new File("target/standin.log");
	static final Random RANDOM = new Random();

	@BeforeClass
	public static void startStandIn() throws Exception {
		if (answers()) {
			return;
		}
		final Process server = new ProcessBuilder("java", System.getProperty("standin.source"), String.valueOf(PORT),
				"target/nuoche.ap_", "2", "1.1", "1").redirectErrorStream(true).redirectOutput(LOG).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		for (int i = 0; i < 300 && !answers(); i++) {
			Thread.sleep(100);
		}
	}

	private static boolean answers() {
		try (Socket s = new Socket("127.0.0.1", PORT)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static GlobalApp app() {
		return (GlobalApp) RuntimeEnvironment.getApplication();
	}

	static String newPhone() {
		return "139" + (10000000 + RANDOM.nextInt(89999999));
	}

	static String newPlate() {
		return "皖B" + (10000 + RANDOM.nextInt(89999));
	}

	/** Has the stand-in send a check code to phone, as RegisterActivity does, and reads the SMS. */
	static String smsCode(String phone) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(AccessConfig.GetCheckDateURL.replace("tel", phone)).openConnection();
		c.getInputStream().close();
		List<String> lines = Files.readAllLines(LOG.toPath(), StandardCharsets.UTF_8);
		String code = null;
		for (String line : lines) {
			if (line.startsWith("SMS to " + phone)) {
				code = line.substring(line.length() - 6);
			}
		}
		return code;
	}

	/** Posts a call straight to the stand-in, as the user with that IID. */
	static JSONObject server(String userIID, String... namesAndValues) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserIID", userIID);
		for (int i = 0; i < namesAndValues.length; i += 2) {
			params.put(namesAndValues[i], namesAndValues[i + 1]);
		}
		return new JSONObject(AccessHttp.post(AccessConfig.ServiceUrl, params));
	}

	/** Registers a user (password "secret1") with the stand-in, binds plate if given; returns the IID. */
	static String newUser(String phone, String plate) throws Exception {
		server("", "ServiceName", "register", "username", phone, "password", "secret1", "passwordcheck", smsCode(phone));
		String iid = server("", "ServiceName", "UserLogin", "username", phone, "password", sha1("secret1"))
				.getString("UserIID");
		if (plate != null) {
			server(iid, "ServiceName", "BindChePai", "chepaihao", plate, "deviceToken", "");
		}
		return iid;
	}

	static String sha1(String text) {
		return com.telvivo.nuoche.util.SHA1.Encrypt(text, "SHA-1").toUpperCase();
	}

	/** Keeps the session in GlobalApp as a login does. */
	static void signIn(String phone, String iid, String plate) {
		app().saveUsername(phone);
		app().saveUserIID(iid);
		app().saveMobileNum(phone);
		app().saveMoveCar(plate == null ? "" : plate);
	}

	/** Runs the main looper until the condition holds, as the app's background work comes back. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("timed out", false);
	}

	/** Waits for the next activity the app starts and returns its Intent. */
	static Intent nextStarted() throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Creates the activity an Intent names, as Android would. */
	static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static String waitForToast() throws Exception {
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}
}
