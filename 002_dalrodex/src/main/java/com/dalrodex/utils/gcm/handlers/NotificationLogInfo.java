/*
 * Describes one notification event for logging: app package, event, action, destination, icon,
 * campaign and optional reason, rendered by toString as a slash-separated path. buildUpon seeds a
 * Builder from a Message; callers then add the package name, the event and, for rejections, a
 * reason, and build validates every field except reason. The enums supply the labels that appear
 * in that text.
 */
package com.dalrodex.utils.gcm.handlers;

import android.text.TextUtils;

import com.dalrodex.utils.gcm.data.Message;
import com.dalrodex.utils.gcm.data.MessageExecution;

public class NotificationLogInfo {
	
	/**
	 * Format with three %s slots, filled in order with package, event and reason.
	 */
	public static final String INVALID_JSON_MSG = "%s/notification/Event=%s/Reason=%s";

	public static class Campaign {
		
		public String mName;
		public String mID;
		
		public Campaign(String name, String id) {
			mName = name;
			mID = id;
		}

		/**
		 * Empty when either name or id is null or zero-length; both builders reject such a
		 * campaign.
		 */
		public boolean isEmpty() {
			return TextUtils.isEmpty(mName) || TextUtils.isEmpty(mID);
		}
	}
	
	private String mPackageName;
	private Action mAction;
	private Event mEvent;
	private String mDestination;
	private String mIconName;
	private Campaign mCampaign;
	private Reason mReason;
	
	
	private NotificationLogInfo() {}
	
	//Notificaiton events (rejected, displayed, clicked)
	public enum Event {
		REJECTED("Rejected"), DISPLAYED("Displayed"), CLICKED("Clicked");
		
		private String mName;
		private Event(String name) {
			mName = name; 
		}
		
		@Override
		public String toString() {
			return mName;
		}
		
	}
	
	//Reasons for no publicating Notification 
	public enum Reason {
		/**
		 * toString gives the label written to the log; MessageExecutor returns APP_INSTALLED,
		 * APP_MISSING and the two delay reasons.
		 */
		APP_INSTALLED("app_installed"), APP_MISSING("app_missing"), MIN_DELAY_FROM_ACTIVATION("minDelayFromActivation"),
		MIN_DELAY_FROM_NOTIFICATION("minDelayFromNotification"), DUPLICATE("duplicate"), INVALID_JSON("invalid_json");
		private String mName;
		
		private Reason(String name) {
			mName = name;
		}
		
		@Override
		public String toString() {
			return mName;
		}
	}
	
	// Actions events (market, launch, open_url)
	public enum Action {
		MARKET("Market"), LAUNCH("Launch"), OPEN_URL("Open_url");
		
		private String mName;
		
		private Action(String name) {
			mName = name;
		}
		
		@Override
		public String toString() {
			return mName;
		}
		
	}
	
	public static class Builder {
		
		/**
		 * build returns this same instance, so setter calls made after build change the object
		 * already handed out.
		 */
		private NotificationLogInfo mNotificationLogInfo = new NotificationLogInfo();		
		
		private Builder(){}
		private Builder(Message msg){
			this();
			// A campaign is always set, even from a null name or id, and build then reports it as
			// empty.
			setIconName(msg.getIcon());
			setCampaign(new Campaign(msg.getCampaignName(), msg.getCampaignId()));
			MessageExecution execution = msg.getExecution();
			if (execution != null) {
				// The action must be non-null here. An unrecognised action leaves mAction null,
				// which build rejects, while the destination is copied either way.
				String action = execution.getAction().toLowerCase();
				if (MessageExecution.ACTION_MARKET.equals(action)) {
					setAction(Action.MARKET);
				} else if (MessageExecution.ACTION_LAUNCH.equals(action)) {
					setAction(Action.LAUNCH);
				} else if (MessageExecution.ACTION_OPEN_URL.equals(action)) {
					setAction(Action.OPEN_URL); 
				} 
				setDestionation(execution.getDestination());
			}
		}
		
		public Builder setPackageName(String packageName) {
			mNotificationLogInfo.mPackageName = packageName;
			return this;
		}
		
		public Builder setEvent(Event event) {
			mNotificationLogInfo.mEvent = event;
			return this;
		}
		
		public Builder setAction(Action action) {
			mNotificationLogInfo.mAction = action;
			return this;
		}
		
		public Builder setDestionation(String destionation) {
			mNotificationLogInfo.mDestination = destionation;
			return this;
		}
		
		public Builder setIconName(String iconName) {
			mNotificationLogInfo.mIconName = iconName;
			return this;
		}
		
		public Builder setCampaign(Campaign campaign) {
			mNotificationLogInfo.mCampaign = campaign;
			return this;
		}
		
		public Builder setReason(Reason reason) {
			mNotificationLogInfo.mReason = reason;
			return this;
		}
		
		/**
		 * Every field except reason is required, and all problems go into one NullPointerException
		 * message, e.g. a missing package name and event give two lines.
		 */
		public NotificationLogInfo build() {
			StringBuilder errorMessage = new StringBuilder();
			
			if (TextUtils.isEmpty(mNotificationLogInfo.mPackageName)) {
				errorMessage.append("Package name == null\n");
			}
			if (mNotificationLogInfo.mAction == null) {
				errorMessage.append("Package action == null\n");
			}
			if (mNotificationLogInfo.mEvent == null) {
				errorMessage.append("Package event == null\n");
			}
			if (TextUtils.isEmpty(mNotificationLogInfo.mDestination)) {
				errorMessage.append("Package destionation == null\n");
			}
			if (TextUtils.isEmpty(mNotificationLogInfo.mIconName)) {
				errorMessage.append("Package icon name == null\n");
			}
			if (mNotificationLogInfo.mCampaign == null || mNotificationLogInfo.mCampaign.isEmpty() ) {
				errorMessage.append("Package campaign == null\n");
			}
			
			if (errorMessage.length() > 0) {
				throw new NullPointerException(errorMessage.toString());
			}
		
			return mNotificationLogInfo;
		}
	}
	
	public static Builder buildUpon(Message msg) {
		return new Builder(msg);
	}
	
	@Override
	public String toString() {
		// An unset reason prints as an empty string, e.g.
		// app/notification/event=Rejected/Action=Market/destination=d/icon=i/campaign_name=n/campaign_id=7/Reason=app_missing;
		// the campaign must be non-null, which build guarantees.
		return String.format("%s/notification/event=%s/Action=%s/destination=%s/icon=%s/campaign_name=%s/campaign_id=%s/Reason=%s", mPackageName, mEvent, mAction, mDestination, mIconName, mCampaign.mName, mCampaign.mID, (mReason == null ? "" : mReason));
	}
	
}
