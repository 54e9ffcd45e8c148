package com.dalrodex.utils.gcm.data;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A push message as it arrives in GCM's "data" extra, read by Gson.
 */
public class Message {

	@Expose
	@SerializedName(value = "campaign_id")
	private String campaignId;
	@Expose
	@SerializedName(value = "campaign_name")
	private String campaignName;
	@Expose
	private String title;
	@Expose
	private String text;
	@Expose
	private String icon;
	@Expose
	private MessageExecution execution;

	public Message() { }

	/**
	 * A message is empty when anything that its notification or its log line needs is null or
	 * empty: campaign id or name, title, text, icon, or the execution.
	 */
	public boolean isEmpty() {
		return TextUtils.isEmpty(campaignId) || TextUtils.isEmpty(campaignName) || TextUtils.isEmpty(title)
				|| TextUtils.isEmpty(text) || TextUtils.isEmpty(icon) || execution == null || execution.isEmpty();
	}

	public String getCampaignId() {
		return campaignId;
	}

	public String getCampaignName() {
		return campaignName;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getIcon() {
		return icon;
	}

	public MessageExecution getExecution() {
		return execution;
	}

}
