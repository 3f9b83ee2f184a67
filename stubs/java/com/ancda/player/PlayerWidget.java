// Stand-in for the camera SDK's PlayerWidget: plays nothing, shows the camera name.
package com.ancda.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class PlayerWidget extends TextView {
	public PlayerWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
	}

	/**
	 * The listener is dropped, so no player or command state is ever reported.
	 */
	public void setOnPlayerWidgetListener(OnPlayerWidgetListener listener) {
	}

	public void SetCurrentNetwork(int network) {
	}

	public void StartPlayer(String cameraName, String connStr, Context activity) {
		setText(cameraName);
	}

	public void EnableAlarm(boolean enable) {
	}

	public void EnableAudio(boolean enable) {
	}
}
