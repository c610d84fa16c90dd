/*
 * Serializable holder pairing a long id with an int isUpload flag; both read as zero until set.
 */
package info.brilezo.cate.model;

import java.io.Serializable;

public class UploadResultData implements Serializable {

	private long id;
	private int isUpload;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getIsUpload() {
		return isUpload;
	}

	public void setIsUpload(int isUpload) {
		this.isUpload = isUpload;
	}

}
