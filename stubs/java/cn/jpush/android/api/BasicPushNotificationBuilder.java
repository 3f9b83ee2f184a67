// Stand-in for the push SDK's BasicPushNotificationBuilder: the notification style settings.
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
	// android.app.Notification DEFAULT_* and FLAG_* bits.
	public int notificationDefaults;
	public int notificationFlags;

	public BasicPushNotificationBuilder(Context context) {
	}
}
