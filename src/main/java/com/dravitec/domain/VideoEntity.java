/*
 * Plain public-field holder for a video file's details.
 */
package com.dravitec.domain;

public class VideoEntity {
	public int ID;
	public int duration;// 时长
	public int size;// 大小
	public String filePath;
	public String title;
}
