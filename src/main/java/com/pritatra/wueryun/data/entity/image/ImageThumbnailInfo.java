/*
 * Plain holder that pairs a thumbnail's file path with the id of its original image and is filled
 * only through setters.
 */
package com.pritatra.wueryun.data.entity.image;

/**
 * 媒体库中的一张缩略图，imageId 为对应原图的 id
 */
public class ImageThumbnailInfo {

	private String id;
	private String file;
	private String imageId;

	public void setId(String id) {
		this.id = id;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}
}
