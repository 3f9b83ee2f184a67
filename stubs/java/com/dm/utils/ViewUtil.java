// Small replacement of the outside com.dm framework: binds values to text and image views.
package com.dm.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.adapter.ValueFix;
import com.dm.ioc.IocContainer;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ViewUtil {
	public static void bindView(View v, Object value) {
		bindView(v, value, null);
	}

	/**
	 * Text views get value (fixed by the bound ValueFix when a type is given); image views get a URL
	 * (loaded with the type's image options), a drawable id, a Bitmap or a Drawable.
	 */
	public static void bindView(View v, Object value, String type) {
		ValueFix fix = type == null ? null : IocContainer.getIocContainer().get(ValueFix.class);
		if (v instanceof ImageView) {
			ImageView iv = (ImageView) v;
			if (value instanceof String) {
				ImageLoader.getInstance().displayImage((String) value, iv, fix == null ? null : fix.imageOptions(type));
				return;
			}
			ImageLoader.getInstance().cancelDisplayTask(iv);
			if (value instanceof Integer) {
				iv.setImageResource((Integer) value);
			} else if (value instanceof Bitmap) {
				iv.setImageBitmap((Bitmap) value);
			} else if (value == null || value instanceof Drawable) {
				iv.setImageDrawable((Drawable) value);
			}
		} else if (v instanceof TextView) {
			Object text = fix == null ? value : fix.fix(value, type);
			((TextView) v).setText(text == null ? "" : text.toString());
		}
	}
}
