/*
 * Sends an SMS and waits for its sent-status broadcast, and collects incoming SMS bodies for
 * callers to wait on. sendSmsAndWait registers a SendSmsReceiver for an app-scoped action, sends
 * through PhoneUtil with a one-shot PendingIntent for that action, then blocks on the receiver's
 * latch. startReciveSms registers a ReceiveSmsReceiver that callers poll with waitSms; the same
 * object must later be passed to stopReciveSms.
 */
package com.xiaomi.phonenum.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SmsUtil {
	public static final String TAG = "SmsUtil";
	private static Integer getSubId(int slot) {
		return PhoneUtilImpl.getSubId(slot);
	}


	public static boolean sendSmsAndWait(final Context context, final PhoneUtil phoneUtil, int slot, String destinationAddress, String text, final long timeout)
			throws InterruptedException, TimeoutException {


		final SendSmsReceiver sendSmsReceiver = new SendSmsReceiver();
		final String ACTION_SMS_SENT = "com.xiaomi.phoneNumberKeeper.SMS_SENT";
		// The receiver is registered before the send, so a quick sent broadcast cannot arrive
		// while nobody is listening.
		context.registerReceiver(sendSmsReceiver, new IntentFilter(ACTION_SMS_SENT));
		try {

		// setPackage restricts the sent broadcast to this app's own receivers.
		Intent intent = new Intent(ACTION_SMS_SENT).setPackage(context.getPackageName());
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

		phoneUtil.sendSms(slot, destinationAddress, text, pendingIntent);

		int resultCode = sendSmsReceiver.waitResultCode(timeout, TimeUnit.MILLISECONDS);

		// Any result other than RESULT_OK, such as an error code from the radio, gives false; no
		// broadcast within the timeout throws TimeoutException.
		return (resultCode == Activity.RESULT_OK);
		} finally {
			try {
				context.unregisterReceiver(sendSmsReceiver);
			} catch (IllegalArgumentException e) {
				// already unregistered in onReceive
			}
		}
	}

	public static PhoneUtil.SmsWaiter startReciveSms(Context context) {
		ReceiveSmsReceiver receiveSmsReceiver = new ReceiveSmsReceiver();
		// The platform constant is used from API 19 on, and the literal action before that.
		IntentFilter intentFilter = Build.VERSION.SDK_INT >= 19 ? new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION) : new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		context.registerReceiver(receiveSmsReceiver, intentFilter);
		return receiveSmsReceiver;
	}

	/**
	 * Casts the waiter back to BroadcastReceiver, so only objects returned by startReciveSms can
	 * be passed here.
	 */
	public static void stopReciveSms(Context context, PhoneUtil.SmsWaiter smsWaiter) {
		//noinspection ConstantConditions
		context.unregisterReceiver((BroadcastReceiver) smsWaiter);
	}

	public static class SendSmsReceiver extends BroadcastReceiver {

		private volatile int result;
		private volatile CountDownLatch countDownLatch = new CountDownLatch(1);

		private SendSmsReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver unregisters itself on the first broadcast, so only that first result is
			// recorded.
			context.unregisterReceiver(this);
			// The result is stored before the latch is released, so waitResultCode returns this
			// broadcast's code.
			result = getResultCode();
			countDownLatch.countDown();
		}

		public int waitResultCode(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				throw new IllegalStateException("can not wait at main Thread");
			}
			if (countDownLatch.await(timeout, unit)) {
				return result;
			} else {
				throw new TimeoutException();
			}
		}

	}

	public static class ReceiveSmsReceiver extends BroadcastReceiver implements PhoneUtil.SmsWaiter {
		/**
		 * Used as a stack, because push and pop both act on the head: the most recent unread body
		 * is returned first. The list also serves as the lock for wait and notifyAll.
		 */
		private final LinkedList<String> smses = new LinkedList<>();
		private Logger logger = LoggerManager.getLogger();

		private ReceiveSmsReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			logger.d(TAG, "ReceiveSmsReceiver onReceive:" + intent);
			if (Build.VERSION.SDK_INT >= 19) {
				// Parts of a multi-part message are joined into one body. Parts without a body are
				// skipped, and nothing is queued when no part has one.
				SmsMessage[] msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
				StringBuilder body = null;
				for (SmsMessage msg : msgs) {
					if (msg != null && msg.getMessageBody() != null) {
						if (body == null) {
							body = new StringBuilder();
						}
						body.append(msg.getMessageBody());
					}
				}
				if (body != null) {
					synchronized (smses) {
						// Wakes any thread blocked in waitSms.
						smses.push(body.toString());
						smses.notifyAll();
					}
				}
			} else { // below API 19
				Bundle extras = intent.getExtras();
				// Below API 19 the raw PDUs are taken from the "pdus" extra and decoded one by
				// one.
				Object[] pdus = (Object[]) extras.get("pdus");
				StringBuilder body = null;
				for (Object pdu : pdus) {
					SmsMessage msg = SmsMessage.createFromPdu((byte[]) pdu);
					if (msg != null && msg.getMessageBody() != null) {
						if (body == null) {
							body = new StringBuilder();
						}
						body.append(msg.getMessageBody());
					}
				}
				if (body != null) {
					synchronized (smses) {
						smses.push(body.toString());
						smses.notifyAll();
					}
				}

			}
		}

		@Override
		public String waitSms(long timeout) throws InterruptedException, TimeoutException {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				throw new IllegalStateException("can not wait at main Thread");
			}
			// A queued body is returned at once. Otherwise the thread waits once, for at most
			// timeout milliseconds, and is woken by notifyAll, the timeout or a spurious wakeup;
			// if the list is still empty it throws TimeoutException. A timeout of 0 waits until
			// notified, as Object.wait(0) does.
			synchronized (smses) {
				if (!smses.isEmpty()) {
					return smses.pop();
				}
				smses.wait(timeout);
				if (!smses.isEmpty()) {
					return smses.pop();
				}
			}
			throw new TimeoutException();
		}
	}
}
