package com.tencent.msdk.gamecheck;

import java.util.Comparator;

/**
 * 按拼音首字母排序，A 到 Z，"#" 排在字母之后
 */
public class PinyinComparator implements Comparator<GameModel> {

	@Override
	public int compare(GameModel o1, GameModel o2) {
		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			return 0;
		} else if (o1.getSortLetters().equals("#")) {
			return 1;
		} else if (o2.getSortLetters().equals("#")) {
			return -1;
		}
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
