/*
 * Declares one private title field and no accessors.
 */
package com.lanridex.bean;

public class VideoInfo {

	private String title;
}
