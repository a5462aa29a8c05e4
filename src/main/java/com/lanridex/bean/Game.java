/*
 * A plain data holder for one game entry: six string properties, each with a getter and setter,
 * with no validation, all null until set.
 */
package com.lanridex.bean;

public class Game {
	private String gameKey;
	private String gameName;
	private String listImgPath;
	private String memoryPath;
	private String gameIntro;
	/**
	 * Stored as text; nothing here parses it into a number.
	 */
	private String gameSize;
	
	public String getListImgPath() {
		return listImgPath;
	}
	public void setListImgPath(String listImgPath) {
		this.listImgPath = listImgPath;
	}
	public String getGameName() {
		return gameName;
	}
	public void setGameName(String gameName) {
		this.gameName = gameName;
	}
	public String getGameKey() {
		return gameKey;
	}
	public void setGameKey(String gameKey) {
		this.gameKey = gameKey;
	}
	public String getMemoryPath() {
		return memoryPath;
	}
	public void setMemoryPath(String memoryPath) {
		this.memoryPath = memoryPath;
	}
	public String getGameIntro() {
		return gameIntro;
	}
	public void setGameIntro(String gameIntro) {
		this.gameIntro = gameIntro;
	}
	public String getGameSize() {
		return gameSize;
	}
	public void setGameSize(String gameSize) {
		this.gameSize = gameSize;
	}
}
