package com.telvivo.nuoche;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.telvivo.nuoche.access.AccessConfig;
import com.telvivo.nuoche.access.AccessHttp;
import com.telvivo.nuoche.core.GlobalApp;
import com.telvivo.nuoche.util.SHA1;

import java.io.File;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.Callable;

import org.json.JSONArray;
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
	String ownerPhone = newPhone(), plate = newPlate(), askerPhone = newPhone(), owner;

	@BeforeClass
	public static void startStandIn() throws Exception {
		// A process that already listens on the port is reused, and no new one is started.
		if (answers()) {
			return;
		}
		// Launches java with the path from standin.source and the port, package path and version
		// arguments; stdout and stderr go together into LOG, which is overwritten.
		final Process server = new ProcessBuilder("java", System.getProperty("standin.source"), String.valueOf(PORT),
				"target/nuoche.ap_", "2", "1.1", "1").redirectErrorStream(true).redirectOutput(LOG).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		// Waits up to 300 × 100 ms, about 30 s, for the port to accept. On timeout it returns
		// without error, and the first call to the server fails instead.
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
		// nextInt(89999999) gives 0 to 89999998, so the suffix runs from 10000000 to 99999998 and
		// the number always has 11 digits.
		return "139" + (10000000 + RANDOM.nextInt(89999999));
	}

	static String newPlate() {
		// The suffix runs from 10000 to 99998, always five digits after the prefix.
		return "皖B" + (10000 + RANDOM.nextInt(89999));
	}

	/** Has the stand-in send a check code to phone, as RegisterActivity does. */
	static void askForCode(String phone) throws Exception {
		// Only opens and closes the connection, discarding the body; the code itself comes back
		// through the log.
		new URL(AccessConfig.GetCheckDateURL.replace("tel", phone)).openConnection().getInputStream().close();
	}

	/** The last check code the stand-in's SMS gateway sent to phone, or null. */
	static String readSms(String phone) throws Exception {
		String code = null;
		for (String line : Files.readAllLines(LOG.toPath(), StandardCharsets.UTF_8)) {
			if (line.startsWith("SMS to " + phone)) {
				// Takes the last six characters of a matching line; later lines overwrite earlier
				// ones, so the newest code wins.
				code = line.substring(line.length() - 6);
			}
		}
		return code;
	}

	/** Posts a call straight to the stand-in, as the user with that IID. */
	static JSONObject server(String userIID, String... namesAndValues) throws Exception {
		// Unlike NuoCheAccess.call, ServiceName comes from the pairs and the IID is the one passed
		// in, not the session's.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserIID", userIID);
		for (int i = 0; i < namesAndValues.length; i += 2) {
			params.put(namesAndValues[i], namesAndValues[i + 1]);
		}
		return new JSONObject(AccessHttp.post(AccessConfig.ServiceUrl, params));
	}

	/** Registers a user (password "secret1") with the stand-in, binds plate if given; returns the IID. */
	static String newUser(String phone, String plate) throws Exception {
		askForCode(phone);
		// The texted code goes in the passwordcheck slot and the reply is not checked. The login
		// below sends the upper-case SHA-1 hex of the same password.
		server("", "ServiceName", "register", "username", phone, "password", "secret1", "passwordcheck", readSms(phone));
		// getString throws if the login reply lacks UserIID, and that fails the test here.
		String iid = server("", "ServiceName", "UserLogin", "username", phone, "password",
				SHA1.Encrypt("secret1", "SHA-1").toUpperCase())
				.getString("UserIID");
		if (plate != null) {
			server(iid, "ServiceName", "BindChePai", "chepaihao", plate, "deviceToken", "");
		}
		return iid;
	}

	/** A move request from the asker for plate, sent to the stand-in; returns its Id. */
	static String request(String askerIid, String plate) throws Exception {
		return server(askerIid, "ServiceName", "ApplyMoveCar", "CarNO", plate, "CarType", "02", "MsgContent", "挡住了")
				.getString("Id");
	}

	/** The record with that Id as the stand-in lists it for the user, type "1" sent, "2" received. */
	static JSONObject record(String iid, String type, String id) throws Exception {
		// The user's IID goes in the chepaihao slot; a missing Api array reads as no records.
		JSONArray list = server(iid, "ServiceName", "QueryMoveCarRecord", "chepaihao", iid, "type", type).optJSONArray("Api");
		for (int i = 0; list != null && i < list.length(); i++) {
			if (list.getJSONObject(i).getString("Id").equals(id)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	/** The asker's request, which the owner answered with code "3" (within 1 minute). */
	String repliedRequest() throws Exception {
		owner = newUser(ownerPhone, plate);
		String asker = newUser(askerPhone, null);
		String id = request(asker, plate);
		// replyUserId carries the owner's phone, not an IID.
		server(owner, "ServiceName", "ReplyApplyRecord", "Id", id, "replyMsg", "3", "replyUserId", ownerPhone);
		// Only the asker's session is kept in GlobalApp, without a plate, so the app then acts as
		// the asker.
		signIn(askerPhone, asker, null);
		return id;
	}

	/** Types into a field the way a user does, with the focus on it. */
	static void type(Activity a, int id, String text) {
		EditText field = (EditText) a.findViewById(id);
		field.requestFocus();
		// Also sets the shadow's current focus, for code that reads getCurrentFocus.
		shadowOf(a).setCurrentFocus(field);
		field.setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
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
		waitFor(15, condition);
	}

	static void waitFor(int seconds, Callable<Boolean> condition) throws Exception {
		// Each round runs every due main-looper task, checks the condition, then sleeps 20 ms of
		// real time so background threads can post their results; 15 s allows about 750 rounds at
		// most.
		for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end;) {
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
		// The lambda keeps the Intent it pops, because getNextStartedActivity removes it from the
		// queue and a second call would return the next one.
		waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Creates the activity an Intent names, as Android would. */
	static <T extends Activity> T launch(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// Runs whatever setup posted to the main looper before the test touches the views.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static String waitForToast() throws Exception {
		// Returns the newest toast's text, so a toast shown earlier in the same test ends the wait
		// at once.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}
}
