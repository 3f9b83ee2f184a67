// Small replacement of the outside com.dm framework: the base of every screen (header bar, injection, helpers).
package com.dm.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dm.ioc.IocContainer;
import com.dm.ioc.anno.Inject;
import com.dm.ioc.anno.InjectView;
import com.dm.ui.widget.TitleHeaderBar;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Sets no content in onCreate; setContentView(int) puts mTitleHeaderBar above the layout, then fills
 * the @InjectView fields and wires their click / itemClick methods.
 */
public class BaseActivity extends Activity {
	private static final String TAG = "BaseActivity";
	protected Context mContext = this;
	protected TitleHeaderBar mTitleHeaderBar;
	protected ScreenWakeLock wakeLock;
	private View contentRoot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstanse().add(this);
		wakeLock = new ScreenWakeLock(this);
		// Walks from the runtime class up to BaseActivity but not into it, so @Inject fields
		// declared in BaseActivity or above are never filled.
		for (Class<?> c = getClass(); c != BaseActivity.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.isAnnotationPresent(Inject.class)) {
					setField(f, IocContainer.getIocContainer().get(f.getType()));
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityStack.getInstanse().setResumed(this, true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActivityStack.getInstanse().setResumed(this, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		wakeLock.turnScreenOff();
		ActivityStack.getInstanse().remove(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		LinearLayout frame = new LinearLayout(this);
		frame.setOrientation(LinearLayout.VERTICAL);
		mTitleHeaderBar = new TitleHeaderBar(this);
		frame.addView(mTitleHeaderBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (48 * getResources().getDisplayMetrics().density)));
		contentRoot = LayoutInflater.from(this).inflate(layoutResID, frame, false);
		frame.addView(contentRoot, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		super.setContentView(frame);
		injectViews();
	}

	private void injectViews() {
		for (Class<?> c = getClass(); c != BaseActivity.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				InjectView iv = f.getAnnotation(InjectView.class);
				// A field whose id is not in the layout keeps its old value and gets no click
				// wiring.
				View v = iv == null ? null : findViewById(iv.id());
				if (v == null) {
					continue;
				}
				setField(f, v);
				final Method click = iv.click().isEmpty() ? null : method(iv.click());
				if (click != null) {
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							call(click);
						}
					});
				}
				final Method itemClick = iv.itemClick().isEmpty() ? null
						: method(iv.itemClick(), AdapterView.class, View.class, int.class, long.class);
				// The itemClick target must be an AdapterView; any other view type throws
				// ClassCastException at the cast below.
				if (itemClick != null) {
					((AdapterView<?>) v).setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							call(itemClick, parent, view, position, id);
						}
					});
				}
			}
		}
	}

	private void setField(Field f, Object value) {
		try {
			f.setAccessible(true);
			f.set(this, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The public method of that name, or null (logged) when the screen has none. */
	private Method method(String name, Class<?>... types) {
		try {
			// getMethod finds only public methods, inherited ones included, so a private or
			// protected handler is logged and left unwired.
			Method m = getClass().getMethod(name, types);
			m.setAccessible(true);
			return m;
		} catch (NoSuchMethodException e) {
			Log.w(TAG, getClass().getName() + " has no public method " + name + ", its click is not wired");
			return null;
		}
	}

	private void call(Method m, Object... args) {
		try {
			m.invoke(this, args);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			// Rethrows the handler's own exception so a crash shows its real cause; checked
			// exceptions are wrapped in RuntimeException.
			throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
		}
	}

	public Context getContext() {
		return this;
	}

	public void setHeaderTitle(String title) {
		mTitleHeaderBar.setTitle(title);
	}

	/** Hides the back button (tab screens). */
	public void hideLeft() {
		mTitleHeaderBar.getLeftViewContainer().setVisibility(View.GONE);
	}

	public void showToast(String text) {
		Toast.makeText(this, text == null ? "" : text, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	@SuppressWarnings("deprecation")
	public boolean hasInternetConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void gotoActivity(Class<?> c, int enterAnim, int exitAnim) {
		gotoActivity(c, null, enterAnim, exitAnim);
	}

	public void gotoActivity(Class<?> c, Bundle extras) {
		Intent intent = new Intent(this, c);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
	}

	public void gotoActivity(Class<?> c, Bundle extras, int enterAnim, int exitAnim) {
		gotoActivity(c, extras);
		overridePendingTransition(enterAnim, exitAnim);
	}

	public void gotoActivityWithDefaultAnmi(Class<?> c) {
		gotoActivityWithDefaultAnmi(c, null);
	}

	public void gotoActivityWithDefaultAnmi(Class<?> c, Bundle extras) {
		gotoActivity(c, extras, com.dm.R.anim.slide_right_in, com.dm.R.anim.slide_left_out);
	}

	/** The layout given to setContentView. */
	public View getRootView() {
		return contentRoot;
	}

	/** Flips v between VISIBLE and GONE. */
	public void toggleView(View v) {
		v.setVisibility(v.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
