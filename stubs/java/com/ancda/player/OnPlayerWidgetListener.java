// Stand-in for the camera SDK's OnPlayerWidgetListener.
package com.ancda.player;

public interface OnPlayerWidgetListener {
	void onPlayerState(int type, int state);

	void onCommandState(int type, int state);
}
