// Stand-in for Mob SMSSDK (not available here): random SMS codes, logged as the SMS the phone would get and kept in a small file the backend reads
package cn.smssdk;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Random;

public class SMSSDK {
	private static final String TAG = "SMSSDK";

	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;
	public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	/** Gets the code read from an incoming SMS. */
	public interface VerifyCodeReadListener {
		void onReadVerifyCode(String code);
	}

	// zone, rule for that zone's mobile numbers (without the zone)
	private static final String[][] COUNTRIES = {
			{ "86", "^1[3-9]\\d{9}$" }, // China mainland
			{ "852", "^[4-9]\\d{7}$" }, // Hong Kong
			{ "853", "^6\\d{7}$" }, // Macau
			{ "886", "^9\\d{8}$" }, // Taiwan
			{ "1", "^[2-9]\\d{2}[2-9]\\d{6}$" } // USA, Canada
	};

	// Guards the record of sent codes.
	private static final Object codesLock = new Object();

	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
	private static final Random random = new Random();

	public static void registerEventHandler(EventHandler handler) {
		synchronized (handlers) {
			if (!handlers.contains(handler)) {
				handlers.add(handler);
			}
		}
	}

	public static void unregisterEventHandler(EventHandler handler) {
		synchronized (handlers) {
			handlers.remove(handler);
		}
	}

	/** Delivers the zones with their rules: ArrayList of HashMap with "zone" and "rule". */
	public static void getSupportedCountries() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				// Only these five zones are listed; the real SDK lists every zone its service
				// supports.
				for (String[] c : COUNTRIES) {
					HashMap<String, Object> country = new HashMap<String, Object>();
					country.put("zone", c[0]);
					country.put("rule", c[1]);
					list.add(country);
				}
				afterEvent(EVENT_GET_SUPPORTED_COUNTRIES, RESULT_COMPLETE, list);
			}
		}).start();
	}

	/** Sends a new 4-digit code to the phone; listener is not used. */
	public static void getVerificationCode(final String zone, final String phone, Object listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String number = phone.trim();
				String code = String.valueOf(1000 + random.nextInt(9000));
				try {
					synchronized (codesLock) {
						Properties codes = loadCodes();
						codes.setProperty(number, code);
						OutputStream out = new FileOutputStream(codesFile());
						try {
							codes.store(out, "SMS codes sent by the SMSSDK stand-in");
						} finally {
							out.close();
						}
					}
				} catch (IOException e) {
					afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, e);
					return;
				}
				Log.i(TAG, "SMS to +" + zone + " " + number + ": your verification code is " + code);
				afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
			}
		}).start();
	}

	/** Checks the code last sent to the phone: a HashMap with "phone" and "country", or a Throwable. */
	public static void submitVerificationCode(final String zone, final String phone, final String code) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String number = phone.trim();
				String sent;
				try {
					synchronized (codesLock) {
						sent = loadCodes().getProperty(number);
					}
				} catch (IOException e) {
					afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, e);
					return;
				}
				// The code is checked against the local file only; the real SDK has Mob's server
				// check it.
				if (sent != null && sent.equals(code.trim())) {
					HashMap<String, Object> res = new HashMap<String, Object>();
					res.put("phone", number);
					res.put("country", zone);
					afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, res);
				} else {
					afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable(
							"The verification code " + code + " for " + number + " is wrong"));
				}
			}
		}).start();
	}

	// The record the backend reads to check a code: key = phone, value = code.
	private static File codesFile() {
		return new File(System.getProperty("java.io.tmpdir"), "smssdk-codes.properties");
	}

	private static Properties loadCodes() throws IOException {
		Properties codes = new Properties();
		File file = codesFile();
		if (file.exists()) {
			InputStream in = new FileInputStream(file);
			try {
				codes.load(in);
			} finally {
				in.close();
			}
		}
		return codes;
	}

	private static void afterEvent(int event, int result, Object data) {
		List<EventHandler> copy;
		synchronized (handlers) {
			copy = new ArrayList<EventHandler>(handlers);
		}
		for (EventHandler h : copy) {
			h.afterEvent(event, result, data);
		}
	}
}
