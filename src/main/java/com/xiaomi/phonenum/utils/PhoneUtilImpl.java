/*
 * Answers per-SIM-slot telephony and connectivity questions for the PhoneUtil interface by
 * wrapping the platform TelephonyManager, ConnectivityManager and SmsManager. Most per-slot reads
 * first map the slot to a subscription id through a reflective SubscriptionManager call
 * (getSubId). They then call the per-subscription TelephonyManager method by reflection. When any
 * step yields null, they fall back to the plain default-SIM call. Sending and receiving SMS are
 * delegated to SmsUtil, and waiting for service is delegated to PhoneInServiceHelper.
 * waitForCellular blocks the calling thread on a latch until a network callback delivers a
 * cellular network, so it must not run on the main thread.
 */
package com.xiaomi.phonenum.utils;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.xiaomi.phonenum.bean.Sim;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

public class PhoneUtilImpl implements PhoneUtil {
	public static final String TAG = "PhoneUtilImpl";
	private Logger logger = LoggerManager.getLogger();
	private Context context;
	private TelephonyManager telephonyManager;
	private ConnectivityManager connectivityManager;

	public PhoneUtilImpl(Context context) {
		this.context = context;
		this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Returns the default data subscription id read reflectively, or null below API 21 or when a
	 * caught reflection error occurs. API 24 and later use the renamed method.
	 */
	private Integer getDataSubId() {
		if (Build.VERSION.SDK_INT <= 20) {
			return null;
		}
		try {
			@SuppressLint("PrivateApi") Class clazz = Class.forName("android.telephony.SubscriptionManager");
			String methodName;
			if (Build.VERSION.SDK_INT >= 24) {
				methodName = "getDefaultDataSubscriptionId";
			} else {
				methodName = "getDefaultDataSubId";
			}

			@SuppressLint("PrivateApi") Method method = clazz.getMethod(methodName);
			method.setAccessible(true);
			// The hidden method returns Integer from API 22 on and Long on API 21, so the Long is
			// narrowed to int there.
			if (Build.VERSION.SDK_INT >= 22) {
				Integer integer = (Integer) method.invoke(null);
				if (integer != null) {
					return integer;
				}
			} else if (Build.VERSION.SDK_INT >= 21) {
				Long ret = (Long) method.invoke(null);
				if (ret != null) {
					return ret.intValue();
				}
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Maps a slot index to the first subscription id in the array that the hidden
	 * SubscriptionManager.getSubId(int) returns. For example, an array {3} for slot 1 gives 3.
	 * Returns null below API 21, when the array is null, or on a caught reflection error. It is
	 * static so SmsUtil can share it.
	 */
	public static Integer getSubId(int slot) {
		if (Build.VERSION.SDK_INT <= 20) {
			return null;
		}
		try {
			@SuppressLint("PrivateApi")
			Class subclazz = Class.forName("android.telephony.SubscriptionManager");

			@SuppressLint("PrivateApi")
			Method method = subclazz.getMethod("getSubId", int.class);
			method.setAccessible(true);
			if (Build.VERSION.SDK_INT >= 22) {
				int[] ret = (int[]) method.invoke(null, slot);
				if (ret != null) {
					return ret[0];
				}
			} else if (Build.VERSION.SDK_INT >= 21) {
				long[] ret = (long[]) method.invoke(null, slot);
				if (ret != null) {
					return (int) ret[0];
				}
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * 获取系统属性
	 */
	private static String getSystemProperty(String name) {
		// Runs getprop as a child process and returns the first line of its output, or null if
		// starting or reading it throws IOException.
		String line = null;
		java.io.BufferedReader input = null;
		try {
			Process p = Runtime.getRuntime().exec("getprop " + name);
			input = new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream()), 1024);
			line = input.readLine();
			input.close();
		} catch (java.io.IOException ex) {
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}
		return line;
	}

	/**
	 * 判断是否是MIUI rom
	 */
	public static boolean isMIUIRom() {
		// Null or empty property output counts as false.
		return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
	}


	/**
	 * Invokes a public no-argument TelephonyManager method by name. It returns null both when the
	 * method itself returns null and on any caught error, so callers treat null as "fall back".
	 */
	private Object reflectTMCall(String name) {
		try {
			@SuppressLint("PrivateApi") Method method = telephonyManager.getClass().getMethod(name);
			method.setAccessible(true);
			return method.invoke(telephonyManager);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same as reflectTMCall, but passes the slot index itself as the single int argument.
	 */
	private Object reflectTMCallForSlot(String name, int slot) {

		try {
			@SuppressLint("PrivateApi") Method method = telephonyManager.getClass().getMethod(name, int.class);
			method.setAccessible(true);
			return method.invoke(telephonyManager, slot);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A null subscription id short-circuits to null. This makes a failed getSubId lookup end in
	 * each caller's default-SIM fallback. The Integer is unboxed to the int parameter on invoke.
	 */
	private Object reflectTMCallForSub(String name, Integer sub) {
		if (sub == null) {
			return null;
		}
		try {
			@SuppressLint("PrivateApi") Method method = telephonyManager.getClass().getMethod(name, int.class);
			method.setAccessible(true);
			return method.invoke(telephonyManager, sub);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public boolean checkPermission(String permission) {
		// Checks the permission for this process's own pid and uid.
		return context.checkPermission(permission,
				android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public boolean getDataEnabled(int slot) {
		// Returns false only when both ids are known and differ. For example, data sub 2 and this
		// slot's sub 3 give false. If either id is unknown, the slot is treated as the data slot
		// and the global flag is reported.
		Integer sub = getDataSubId();
		Integer mysub = getSubId(slot);
		//看看此卡是否为default data卡
		if (sub != null && mysub != null && sub.intValue() != mysub.intValue()) {
			return false;
		}
		return getDataEnabled();
	}

	@Override
	@SuppressLint("HardwareIds")
	public String getImei() {
		return telephonyManager.getDeviceId();
	}

	@Override
	public String getNetworkMccMnc(int slot) {
		String name;
		// API 24 and later use the overload of getNetworkOperator that takes a subscription id;
		// older levels use the separately named method. Either way, a null result falls back to
		// the default SIM's operator.
		if (Build.VERSION.SDK_INT >= 24) {
			name = "getNetworkOperator";
		} else {
			name = "getNetworkOperatorForSubscription";
		}
		String ret = (String) reflectTMCallForSub(name,
				getSubId(slot)
		);
		if (ret != null) {
			return ret;
		}
		return telephonyManager.getNetworkOperator();
	}

	@Override
	public int getPhoneCount() {
		// Below API 23 a single slot is always reported.
		if (Build.VERSION.SDK_INT >= 23) {
			return telephonyManager.getPhoneCount();
		} else {
			return 1;
		}
	}

	@Override
	public int getPhoneType(int slot) {
		Integer ret = (Integer) reflectTMCallForSub("getCurrentPhoneType",
				getSubId(slot)
		);
		if (ret != null) {
			return ret;
		}
		return telephonyManager.getPhoneType();
	}


	@Override
	public Sim getSim(int slot) {
		// Each of the four reads resolves the subscription id again. A Sim is built only when both
		// serial number and subscriber id are non-null; otherwise the default-SIM read is used,
		// which may itself give null.
		String simSerialNumber = (String) reflectTMCallForSub("getSimSerialNumber",
				getSubId(slot)
		);

		String imsi = (String) reflectTMCallForSub("getSubscriberId",
				getSubId(slot)
		);
		String mncMcc = (String) reflectTMCallForSub("getSimOperator",
				getSubId(slot)
		);
		String name;
		// M is API 23, so the plain method name is used from API 24 on.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			name = "getLine1Number";
		} else {
			name = "getLine1NumberForSubscriber";
		}
		String lineNumber = (String) reflectTMCallForSub(name,
				getSubId(slot)
		);

		if (simSerialNumber != null && imsi != null) {
			return new Sim(simSerialNumber, imsi, mncMcc, lineNumber);
		}
		return getSim();
	}

	@SuppressLint("HardwareIds")
	private Sim getSim() {
		String simSerialNumber = telephonyManager.getSimSerialNumber();
		String imsi = telephonyManager.getSubscriberId();
		String mncMcc = telephonyManager.getSimOperator();
		String lineNumber = telephonyManager.getLine1Number();
		if (simSerialNumber != null && imsi != null) {
			return new Sim(simSerialNumber, imsi, mncMcc, lineNumber);
		}
		return null;
	}


	@Override
	public boolean isNetWorkTypeMobile() {
		// True only when the active network is mobile, so an active Wi-Fi network gives false even
		// if cellular data is up.
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
	}


	@Override
	public boolean isNetworkRoaming(int slot) {
		Boolean ret = (Boolean) reflectTMCallForSub("isNetworkRoaming",
				getSubId(slot)
		);
		if (ret != null) {
			return ret;
		}
		return telephonyManager.isNetworkRoaming();
	}

	@Override
	public boolean isSimStateReady(int slot) {
		// Unlike the other per-SIM reads, getSimState receives the slot index rather than a
		// subscription id.
		Integer ret = (Integer) reflectTMCallForSlot("getSimState", slot);
		if (ret == null) {
			return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
		} else {
			return ret == TelephonyManager.SIM_STATE_READY;
		}
	}

	@Override
	public void sendSms(int slot, String numbber, String smsContent, PendingIntent pendingIntent) {
		SmsManager smsManager = null;
		// A subscription-specific SmsManager is used only on API 22 and later with a known
		// subscription id. Otherwise the default SmsManager sends from the default subscription.
		if (Build.VERSION.SDK_INT >= 22) {
			Integer subId = getSubId(slot);
			if (subId != null) {
				smsManager = SmsManager.getSmsManagerForSubscriptionId(subId);
			}
		}
		if (smsManager == null) {
			smsManager = SmsManager.getDefault();
		}
		// No delivery intent is passed, so pendingIntent reports only the sent result.
		smsManager.sendTextMessage(numbber, null, smsContent, pendingIntent, null);
	}

	@Override
	public boolean sendSmsAndWait(int slot, String destinationAddress, String text, long timeout) throws InterruptedException, TimeoutException {
		// Passes this instance so that SmsUtil sends through sendSms above with the same slot
		// mapping.
		return SmsUtil.sendSmsAndWait(context, this, slot, destinationAddress, text, timeout);
	}


	@Override
	public SmsWaiter startReciveSms() {
		return SmsUtil.startReciveSms(context);
	}

	@Override
	public void stopReciveSms(SmsWaiter smsWaiter) {
		SmsUtil.stopReciveSms(context, smsWaiter);
	}


	@Override
	public Network waitForCellular(int slot, final long timeout) throws InterruptedException, TimeoutException {
		// Blocking on the latch would stall the main thread for up to the timeout, so such calls
		// are rejected with IllegalStateException.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException("can not wait at main Thread");
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			logger.e(TAG, "SDK_INT < LOLLIPOP");
			return null;
		}
		// The AtomicReference and latch hand the network from the callback thread to this waiting
		// thread.
		final AtomicReference<Network> cellularNetwork = new AtomicReference<>(null);
		final CountDownLatch latch = new CountDownLatch(1);

		NetworkRequest networkRequest = new NetworkRequest.Builder()
				.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
				.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
				.build();

		ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
			@SuppressLint("NewApi")
			@Override
			public void onAvailable(Network network) {
				// A network reported as DISCONNECTED does not release the latch, so waiting
				// continues until a later onAvailable or the timeout.
				if (connectivityManager.getNetworkInfo(network).getState() == NetworkInfo.State.DISCONNECTED) {
					logger.i(TAG, "network get DISCONNECTED:");
					super.onAvailable(network);
					return;
				}


				logger.i(TAG, "get cellularNetwork");
				cellularNetwork.set(network);
				latch.countDown();
				super.onAvailable(network);
			}

		};
		connectivityManager.requestNetwork(networkRequest, networkCallback);
		// On success the request stays: it keeps up the cellular network that the caller uses.
		try {
			// The timeout is in milliseconds. On timeout or interrupt the callback is
			// unregistered, which releases the network request before the exception propagates.
			if (latch.await(timeout, TimeUnit.MILLISECONDS)) {
				return cellularNetwork.get();
			} else {
				connectivityManager.unregisterNetworkCallback(networkCallback);
				throw new TimeoutException();
			}
		} catch (InterruptedException e) {
			connectivityManager.unregisterNetworkCallback(networkCallback);
			throw e;
		}
	}

	@Override
	public boolean waitForService(int slot, long timeout) throws InterruptedException {
		return PhoneInServiceHelper.waitForService(context, slot, timeout);
	}


	private boolean getDataEnabled() {
		// Null from the reflective call, whether from failure or a missing method, is reported as
		// data disabled.
		Boolean ret = (Boolean) reflectTMCall("getDataEnabled");
		if (ret == null) {
			return false;
		}
		return ret.booleanValue();
	}
}
