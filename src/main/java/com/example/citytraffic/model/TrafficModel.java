/*
 * A plain data object for a single report: private fields with getters and setters, and no logic.
 * The server fields are filled by deserialization. play and read are not transient, so a
 * serialized copy keeps them.
 */
package com.example.citytraffic.model;

import java.io.Serializable;

/**
 * One traffic report as the server's lists give it (Gson fills the fields by their JSON names).
 * play and read are local state: whether it is playing now and whether it was already heard.
 */
public class TrafficModel implements Serializable {
	/**
	 * A fixed id keeps objects serialized earlier readable after fields change; changing it makes
	 * those objects fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String content;
	/**
	 * The category arrives as a number. When the JSON leaves it out it stays 0, and the same holds
	 * for user_level and audio_second.
	 */
	private int cate;
	/**
	 * The coordinates are kept as strings and have no setters, so only deserialization sets them;
	 * readers must parse them and handle null.
	 */
	private String baidu_lat;
	private String baidu_lng;
	private String audio;
	private int audio_second;
	private String xf_content;
	private String status;
	private int user_level;
	private String user_name;
	private String avatar;
	private String add_time;
	/**
	 * The three pictures come as pairs of a full image and a _thumb; any slot is null when the
	 * JSON leaves it out.
	 */
	private String img1;
	private String img2;
	private String img3;
	private String img1_thumb;
	private String img2_thumb;
	private String img3_thumb;
	/**
	 * Both flags start false in every new object, so a report counts as not playing and unheard
	 * until a screen sets them.
	 */
	private boolean play;
	private boolean read;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getCate() {
		return cate;
	}
	public void setCate(int cate) {
		this.cate = cate;
	}
	public String getBaidu_lat() {
		return baidu_lat;
	}
	public String getBaidu_lng() {
		return baidu_lng;
	}
	public String getAudio() {
		return audio;
	}
	public void setAudio(String audio) {
		this.audio = audio;
	}
	public int getAudio_second() {
		return audio_second;
	}
	public void setAudio_second(int audio_second) {
		this.audio_second = audio_second;
	}
	public String getXf_content() {
		return xf_content;
	}
	public void setXf_content(String xf_content) {
		this.xf_content = xf_content;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public int getUser_level() {
		return user_level;
	}
	public void setUser_level(int user_level) {
		this.user_level = user_level;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public String getImg1() {
		return img1;
	}
	public void setImg1(String img1) {
		this.img1 = img1;
	}
	public String getImg2() {
		return img2;
	}
	public void setImg2(String img2) {
		this.img2 = img2;
	}
	public String getImg3() {
		return img3;
	}
	public void setImg3(String img3) {
		this.img3 = img3;
	}
	public String getImg1_thumb() {
		return img1_thumb;
	}
	public void setImg1_thumb(String img1_thumb) {
		this.img1_thumb = img1_thumb;
	}
	public String getImg2_thumb() {
		return img2_thumb;
	}
	public void setImg2_thumb(String img2_thumb) {
		this.img2_thumb = img2_thumb;
	}
	public String getImg3_thumb() {
		return img3_thumb;
	}
	public void setImg3_thumb(String img3_thumb) {
		this.img3_thumb = img3_thumb;
	}
	public boolean isPlay() {
		return play;
	}
	public void setPlay(boolean play) {
		this.play = play;
	}
	public boolean isRead() {
		return read;
	}
	public void setRead(boolean read) {
		this.read = read;
	}
}
