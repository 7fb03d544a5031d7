/*
 * A mutable bean for one share: who shares, the channel, a picture path, title, content, caption
 * and link. It is handed to XGShare.xgShare and openXgShare together with a ShareCallBack.
 */
package com.syverio.client.api.entity;

/**
 * What the game shares: the channel, the picture, the texts and the link.
 */
public class ShareInfo {
	/**
	 * uid and roleId match the first two arguments of xgShareLocalImage and xgPhotoShareActivity,
	 * which take them as separate parameters instead of in this bean.
	 */
	private String uid;
	private String roleId;
	/**
	 * Held as free text; nothing in this bean limits it to a known channel.
	 */
	private String shareChannel;
	private String sharePicturePath;
	private String shareTitle;
	private String shareContent;
	private String shareCaption;
	private String shareLinkUrl;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getShareChannel() {
		return shareChannel;
	}

	public void setShareChannel(String shareChannel) {
		this.shareChannel = shareChannel;
	}

	public String getSharePicturePath() {
		return sharePicturePath;
	}

	public void setSharePicturePath(String sharePicturePath) {
		this.sharePicturePath = sharePicturePath;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getShareCaption() {
		return shareCaption;
	}

	public void setShareCaption(String shareCaption) {
		this.shareCaption = shareCaption;
	}

	public String getShareLinkUrl() {
		return shareLinkUrl;
	}

	public void setShareLinkUrl(String shareLinkUrl) {
		this.shareLinkUrl = shareLinkUrl;
	}
}
