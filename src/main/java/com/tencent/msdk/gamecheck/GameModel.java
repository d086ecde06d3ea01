package com.tencent.msdk.gamecheck;

/**
 * One row of the game list (name and sort letter) or of the check list (title and image code).
 */
public class GameModel {
	private String name;
	// 拼音首字母
	private String sortLetters;
	private String checkListTitle;
	// 1 ok, 0 error, other values fail
	private int checkImageID;

	public GameModel() {
	}

	public GameModel(String checkListTitle, int checkImageID) {
		this.checkListTitle = checkListTitle;
		this.checkImageID = checkImageID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getCheckListTitle() {
		return checkListTitle;
	}

	public int getCheckImageID() {
		return checkImageID;
	}
}
