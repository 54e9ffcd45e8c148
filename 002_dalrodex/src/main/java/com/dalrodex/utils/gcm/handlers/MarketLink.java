/*
 * Builds a store URL for a push message's destination package, tagged with a URL-encoded UTM
 * referrer naming this app, the campaign name and the campaign id. Builder collects the message
 * and campaign, validates them in build, and passes the destination and referrer to
 * AndroidUtils.getMarketUrl; toString returns the resulting URL.
 */
package com.dalrodex.utils.gcm.handlers;

import android.content.Context;
import android.text.TextUtils;

import com.dalrodex.utils.AndroidUtils;
import com.dalrodex.utils.gcm.data.Message;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MarketLink {

	private String mMarketUrl;
	
	private MarketLink() {}
	
	public static class Builder {

		private Message mMessage;
		private NotificationLogInfo.Campaign mCampaign;
		private Context mContext;
		
		public Builder(Context context) {
			mContext = context.getApplicationContext();
		}
		
		public Builder setMessage(Message message) {
			mMessage = message;
			// Setting a message also derives the campaign from its name and id, so a later
			// setCampaign call replaces it.
			if (mMessage != null) {
				setCampaign(new NotificationLogInfo.Campaign(message.getCampaignName(), message.getCampaignId()));
			}
			return this;
		}
		
		public Builder setCampaign(NotificationLogInfo.Campaign campaign) {
			mCampaign = campaign;
			return this;
		}
		
		public MarketLink build() {
			StringBuilder errorMessage = new StringBuilder();
			
			// Problems are gathered so one NullPointerException lists each missing piece; mMessage
			// itself must be set before build.
			if (mCampaign == null || mCampaign.isEmpty() ) {
				errorMessage.append("Package campaign == null\n");
			}
			
			if (mMessage.getExecution() == null || TextUtils.isEmpty(mMessage.getExecution().getDestination())) {
				errorMessage.append("Package name destination == null");
			}

			if (errorMessage.length() > 0) {
				throw new NullPointerException(errorMessage.toString());
			}
			
			// The utm_source value is the last dot-separated segment of this app's package name,
			// e.g. a.b.app gives app.
			String[] packageNameParts = mContext.getPackageName().split("\\.");
			String referrerPackage = packageNameParts[packageNameParts.length - 1]; 
			String referrerUrl = null;
			try {
				// The whole query string is encoded as one value, so its & and = become %26 and
				// %3D and it travels as a single referrer parameter.
				referrerUrl = URLEncoder.encode(String.format("utm_source=%s&utm_medium=notification&utm_content=%s&utm_campaign=%s", referrerPackage , mCampaign.mName, mCampaign.mID), "UTF-8");
			} catch (UnsupportedEncodingException e) {	}
			MarketLink marketLink = new MarketLink();
			marketLink.mMarketUrl = AndroidUtils.getMarketUrl(mContext, mMessage.getExecution().getDestination(), referrerUrl);
			
			return marketLink;
		}
	}
	
	public static Builder buildUpon(Context context) {
		return new Builder(context);
	}
	
	@Override
	public String toString() {
		return mMarketUrl;
	}
}
