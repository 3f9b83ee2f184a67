/*
 * Turns raw values into display text through fix and hands out image-loading options, with static
 * helpers that map temperatures, sex codes and activity codes to colors and drawables. The
 * constructor fills the static imageOptions map and optionsHeadRound, so imageOptions(String)
 * needs at least one ValueFixer built first, and each new instance replaces the shared map. fix
 * picks a conversion by its type key and falls back to the untouched source for an unknown key or
 * a failed parse. The three temperature helpers share one banding: 0 below temp_safe, 1 from
 * temp_safe up to temp_danger_high, 2 at or above it.
 */
package com.elnotia.huaban.employee.bean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import com.elnotia.huaban.employee.R;
import com.dm.adapter.ValueFix;
import com.dm.utils.DataValidation;
import com.dm.utils.DateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ValueFixer implements ValueFix {

	/**
	 * Static and rebuilt by every constructor call, so all instances share the map built last; it
	 * stays null until the first construction.
	 */
	public static Map<String, DisplayImageOptions>	imageOptions;

	/**
	 * Keys accepted as fix's type argument; each one selects one conversion branch.
	 */
	public static final String						date						= "date";
	public static final String						time						= "time";
	public static final String						date_time					= "date_time";
	public static final String						year_date					= "year_date";
	public static final String						sex							= "sex";
	public static final String						temperature					= "temperature";
	public static final String						degree						= "degree";
	public static final String						weight						= "weight";
	public static final String						height						= "height";

	/**
	 * Keys into imageOptions; the map stores the spelling pic_defalut, so lookups must use this
	 * constant.
	 */
	public static final String						pic_defalut					= "defalut";
	public static final String						pic_round					= "round";

	public static DisplayImageOptions				optionsHeadRound;

	/**
	 * temp_safe is final, but temp_danger_high can be reassigned, which moves the upper band edge
	 * in all three temperature helpers at once.
	 */
	public static final float						temp_safe					= 37f;
	public static float								temp_danger_high			= 39f;

	public ValueFixer() {
		imageOptions = new HashMap<String, DisplayImageOptions>();
		// Default options show empty_photo for an empty URI or a failed load, cache on disk,
		// decode as RGB_565 (two bytes per pixel, no alpha) and clear the view before each load.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).resetViewBeforeLoading(true).build();
		imageOptions.put(pic_defalut, options);

		// Same settings plus a RoundedBitmapDisplayer with a 150-pixel corner radius; this one
		// object is published as optionsHeadRound and also stored under pic_round.
		optionsHeadRound = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageForEmptyUri(R.drawable.empty_photo).showImageOnFail(R.drawable.empty_photo).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true).displayer(new RoundedBitmapDisplayer(150)).build();
		imageOptions.put(pic_round, optionsHeadRound);
	}

	@Override
	public Object fix(Object source, final String type) {
		// Because the result starts as the source, an unknown type, or an exception in any branch,
		// returns the original object instead of a string.
		Object result = source;
		// Whatever DataValidation.isEmpty treats as empty becomes "", whatever the type.
		if (DataValidation.isEmpty(source)) {
			result = "";
		} else {
			try {
				if (date.equals(type)) {
					Date d = DateUtils.parse(source.toString());
					result = DateUtils.formatDate(d, "MM月dd日");
				} else if (time.equals(type)) {
					// time and year_date parse with an explicit yyyy-MM-dd HH:mm:ss pattern, while
					// date and date_time use DateUtils.parse's own default; for example, a value
					// whose time part is 08:30:15 comes back as 08:30.
					Date d = DateUtils.parse(source.toString(), "yyyy-MM-dd HH:mm:ss");
					result = DateUtils.formatDate(d, "HH:mm");
				} else if (date_time.equals(type)) {
					Date d = DateUtils.parse(source.toString());
					result = DateUtils.formatDate(d, "yyyy-MM-dd HH:mm:ss");
				} else if (year_date.equals(type)) {
					Date d = DateUtils.parse(source.toString(), "yyyy-MM-dd HH:mm:ss");
					result = DateUtils.formatDate(d, "yyyy-MM-dd");
				} else if (sex.equals(type)) {
					// Only the exact string "1" gives 男; "0", "2" or any other text gives 女.
					if (source.toString().equals("1")) {
						result = "男";
					} else {
						result = "女";
					}
				} else if (temperature.equals(type)) {
					// Truncates to one decimal instead of rounding: "36.87" becomes 368.7, floored
					// to 368, then 36.8, shown as "36.8 °C", and "37" shows as "37.0 °C".
					// Non-numeric text throws here, so the source is returned.
					double rat = Math.floor(Double.valueOf(source.toString()) * 10) / 10;
					result = rat + " °C";
				} else if (degree.equals(type)) {
					// degree, weight and height only append a unit to the text as given, without
					// parsing it, so "15" under weight becomes "15kg".
					result = source.toString() + "°";
				} else if (weight.equals(type)) {
					result = source.toString() + "kg";
				} else if (height.equals(type)) {
					result = source.toString() + "cm";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public DisplayImageOptions imageOptions(String picType) {
		// HashMap lookup is case-sensitive, so any key not stored exactly, including null, falls
		// back to the default options, while pic_round gets the rounded ones. If no ValueFixer has
		// been built yet, this throws NullPointerException because the static map is null.
		DisplayImageOptions option = imageOptions.get(picType);
		if (option == null) {
			option = imageOptions.get(pic_defalut);
		} else if (picType.equalsIgnoreCase(pic_defalut)) {
			option = imageOptions.get(pic_defalut);
		} else if (picType.equalsIgnoreCase(pic_defalut)) {
			option = imageOptions.get(pic_round);
		}
		return option;
	}

	@SuppressLint("SimpleDateFormat")
	public static String getStandardTime(long stampTime, String patern) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe; it
		// uses the default locale and time zone, and an invalid pattern throws
		// IllegalArgumentException.
		SimpleDateFormat df = new SimpleDateFormat(patern);// 设置日期格式
		// stampTime is taken as milliseconds since the epoch, so a value in seconds must be
		// multiplied by 1000 first.
		Date d = new Date(stampTime);
		df.format(d);
		return df.format(d);
	}

	public static int getTempratureColor(Context context, String temp) {
		// Empty input returns 0, which as a color int is fully transparent.
		int color = 0;
		if (!DataValidation.isEmpty(temp)) {
			int type;
			float num = 0;
			// Text that cannot be parsed leaves num at 0, so it falls in the lowest band instead
			// of failing.
			try {
				num = Float.valueOf(temp);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// For example, "38.5" is at least 37 but below 39, so it gets type 1 and the
			// temp_normal color, while "39" gets type 2 and temp_high.
			if (num >= temp_danger_high) {
				type = 2;
			} else if (num >= temp_safe && num < temp_danger_high) {
				type = 1;
			} else {
				type = 0;
			}

			switch (type) {
			case 0:
				color = context.getResources().getColor(R.color.temp_low);
				break;
			case 1:
				color = context.getResources().getColor(R.color.temp_normal);
				break;
			case 2:
				color = context.getResources().getColor(R.color.temp_high);
				break;
			}
		}

		return color;
	}

	public static int getTempratureType(Context context, String temp) {
		// Returns only the band number; empty input also gives 0, the same as the low band.
		int type = 0;
		if (!DataValidation.isEmpty(temp)) {
			float num = 0;
			try {
				num = Float.valueOf(temp);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (num >= temp_danger_high) {
				type = 2;
			} else if (num >= temp_safe && num < temp_danger_high) {
				type = 1;
			} else {
				type = 0;
			}
		}

		return type;
	}

	public static int getTempratureBg(Context context, String temp) {
		// Empty input gives 0, meaning no drawable; otherwise the band picks the _l, _m or _h
		// background shape.
		int bgSource = 0;
		if (!DataValidation.isEmpty(temp)) {
			float num = 0;
			try {
				num = Float.valueOf(temp);
			} catch (Exception e) {
				e.printStackTrace();
			}

			int type;
			if (num >= temp_danger_high) {
				type = 2;
			} else if (num >= temp_safe && num < temp_danger_high) {
				type = 1;
			} else {
				type = 0;
			}

			switch (type) {
			case 0:
				bgSource = R.drawable.shape_bg_temperaturel_l;
				break;
			case 1:
				bgSource = R.drawable.shape_bg_temperaturel_m;
				break;
			case 2:
				bgSource = R.drawable.shape_bg_temperaturel_h;
				break;
			}
		}

		return bgSource;
	}

	public static String formatStr(String speStr) {
		// Anything DataValidation.isEmpty treats as empty becomes "", and other strings pass
		// through unchanged.
		return DataValidation.isEmpty(speStr) ? "" : speStr;
	}

	/*
	 * 男士或女士图片
	 */
	public static int getManOrWomenImg(int type, String sex) {
		/* type=0学生，1老师 */
		if (type == 0) {
			// Only the string "0" picks the girl icon; null or any other value, including "1",
			// gives the boy icon.
			return "0".equals(sex) ? R.drawable.icon_girl : R.drawable.icon_boy;
		} else {
			// Every non-zero type takes the adult icons, not just 1, and "0" again picks the
			// female one.
			return "0".equals(sex) ? R.drawable.icon_women : R.drawable.icon_man;

		}
	}

	/**
	 * Codes outside 1 to 7, including 0 and negative values, fall to qita_s.
	 */
	public static int getActivityTypeImg(int type) {
		/*
		 * 1课程 2游戏 3早餐 4早点 5午餐 6午点 7午睡 其他
		 */
		switch (type) {
		case 1:
			return R.drawable.kecheng_s;
		case 2:
			return R.drawable.youxi_s;
		case 3:
			return R.drawable.zaocan_s;
		case 4:
			return R.drawable.zaodian_s;
		case 5:
			return R.drawable.wucan_s;
		case 6:
			return R.drawable.wudian_s;
		case 7:
			return R.drawable.wushui_s;
		default:
			return R.drawable.qita_s;
		}
	}
}
