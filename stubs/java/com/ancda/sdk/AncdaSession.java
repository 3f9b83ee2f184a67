// Stand-in for the camera SDK's AncdaSession: logs in at once and has no devices.
package com.ancda.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AncdaSession {
	private static final AncdaSession instance = new AncdaSession();
	private final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();

	public static AncdaSession shareInstance() {
		return instance;
	}

	public void addHandler(Handler h) {
		if (!handlers.contains(h)) {
			handlers.add(h);
		}
	}

	public void removeHandler(Handler h) {
		handlers.remove(h);
	}

	/**
	 * host, port, user and pwd are ignored; both events reach every handler with wparam and lparam
	 * 0.
	 */
	public void Login(String host, short port, String user, String pwd) {
		send(769); // connecting
		send(773); // device tree loaded
	}

	public void Logout() {
	}

	public AncdaCamera[] GetCamera(String nodeKey) {
		return new AncdaCamera[0];
	}

	public AncdaNode[] GetNode(String nodeKey) {
		return new AncdaNode[0];
	}

	private void send(int event) {
		for (Handler h : handlers) {
			Bundle b = new Bundle();
			b.putInt("event", event);
			b.putInt("wparam", 0);
			b.putInt("lparam", 0);
			Message m = h.obtainMessage();
			m.setData(b);
			h.sendMessage(m);
		}
	}
}
