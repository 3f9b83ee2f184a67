// Stand-in for the speech SDK's SpeechSynthesizer: logs the text instead of speaking it.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class SpeechSynthesizer {
	private final Handler ui = new Handler(Looper.getMainLooper());
	private SynthesizerListener current;

	public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
		SpeechSynthesizer s = new SpeechSynthesizer();
		if (listener != null) {
			s.ui.post(() -> listener.onInit(0)); // 0: success
		}
		return s;
	}

	public boolean setParameter(String key, String value) {
		return true;
	}

	/**
	 * Unlike the real synthesizer, this plays no audio; it only posts begin and a completion with
	 * a null error to the main thread.
	 */
	public int startSpeaking(String text, final SynthesizerListener listener) {
		Log.i("SpeechSynthesizer", "speak: " + text);
		current = listener;
		ui.post(() -> {
			if (listener != null && current == listener) {
				current = null;
				listener.onSpeakBegin();
				listener.onCompleted(null);
			}
		});
		return 0;
	}

	public void stopSpeaking() {
		current = null;
	}

	public boolean destroy() {
		stopSpeaking();
		return true;
	}
}
