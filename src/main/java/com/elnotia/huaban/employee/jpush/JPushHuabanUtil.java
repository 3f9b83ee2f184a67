package com.elnotia.huaban.employee.jpush;

import android.app.Notification;
import android.content.Context;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

/**
 * Push switches used by the home screens and the settings.
 */
public class JPushHuabanUtil {

	public static void resumePush(Context context) {
		JPushInterface.resumePush(context);
	}

	public static void stopPush(Context context) {
		JPushInterface.stopPush(context);
	}

	public static void clearAllNotifications(Context context) {
		JPushInterface.clearAllNotifications(context);
	}

	/**
	 * Sound and vibration of incoming notifications; a flag never set
	 * (null) takes the login defaults: sound on, vibration off.
	 */
	public static void setNotifactionType(Context context, Boolean sound, Boolean vibrator) {
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
		// Lights are always on.
		builder.notificationDefaults = Notification.DEFAULT_LIGHTS;
		// Sound plays unless the flag is explicitly FALSE.
		if (!Boolean.FALSE.equals(sound)) {
			builder.notificationDefaults |= Notification.DEFAULT_SOUND;
		}
		// Vibration happens only when the flag is explicitly TRUE.
		if (Boolean.TRUE.equals(vibrator)) {
			builder.notificationDefaults |= Notification.DEFAULT_VIBRATE;
		}
		// Replaces the builder for all later notifications.
		JPushInterface.setDefaultPushNotificationBuilder(builder);
	}
}
