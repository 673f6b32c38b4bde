/*
 * Supplies the app's fixed UI colors as packed ARGB integers from android.graphics.Color, plus one
 * percent-based gradient; every method is static and no state is kept.
 */
package com.norlelia.xjh.util;

import android.graphics.Color;

public class ColorUtil {

	// 根据百分百产生不同的颜色
	public static Integer getColor(double percent) {
		Integer color = 0;
		if (percent <= 0) {
			// red: 150 green: 150 blue:150
			color = Color.rgb(150, 150, 150);
		} else if (percent > 100) {
			// red: 53 green: 211 blue:45
			color = Color.rgb(53, 211, 45);
		} else {
			double red = 47 + 6 * (1.0 * percent / 100);
			double green = 140 + 71 * (1.0 * percent / 100);
			double blue = 234 - 189 * (1.0 * percent / 100);
			color = Color.rgb((int) red, (int) green, (int) blue);
		}
		return color;
	}

	// 导航栏/菜单/筛选面板 普通项目文字颜色
	public static Integer getMenuNormalColor() {
		return Color.rgb(255, 255, 255);
	}

	// 导航栏/菜单/筛选面板 选中项目文字颜色
	public static Integer getMenuHighLightColor() {
		return Color.rgb(43, 214, 75);
	}

	public static Integer getBarHighLightColor() {
		return Color.rgb(51, 196, 229);
	}

	public static Integer getBarNormalColor() {
		return Color.rgb(255, 255, 255);
	}

	// 左右剥线默认颜色
	public static Integer getLineColor() {
		return Color.rgb(61, 216, 75);
	}

	// 图表颜色
	public static Integer getChartBarColor() {
		return Color.rgb(61, 216, 75);
	}

	public static Integer getChartBarSelectedColor() {
		return Color.rgb(46, 189, 239);
	}

	// 标签选中时背景色
	public static Integer getTabSelectedColor() {
		return Color.argb(80, 0, 0, 0);
	}

}
