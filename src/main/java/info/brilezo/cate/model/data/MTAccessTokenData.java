/*
 * Serializable holder of a single accessToken string, empty until set.
 */
package info.brilezo.cate.model.data;

import java.io.Serializable;

public class MTAccessTokenData implements Serializable {

	private String accessToken = "";

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

}
