package com.dalrodex.utils.http;

import com.dalrodex.utils.http.rest.data.response.Response;

import java.util.HashSet;
import java.util.Set;

/**
 * Listener that receives callbacks from API only when it registers any
 * response.
 * 
 */
public abstract class SimpleClientAPIListaner implements IClientAPIListener {

	/**
	 * This is a plain HashSet; changing subscriptions from a thread other than the one delivering
	 * responses is unsynchronized.
	 */
	private final Set<String> mSubscription;
	private boolean mIsListenAllAPIResult;

	protected SimpleClientAPIListaner() {
		mSubscription = new HashSet<String>(5);
		// init runs inside this constructor, before subclass field initializers, so an override
		// must not rely on them.
		init();
	}

	/**
	 * Called from the constructor, after the subscription set has been created.
	 */
	protected void init() {

	}

	/**
	 * Deliver api result. It will be called only if tag was added through
	 * {@link SimpleClientAPIListaner#addSubscription(String)} or register for listen all result
	 * method was called {@link SimpleClientAPIListaner#setListenAllAPIResult(boolean)}
	 * 
	 * Receiving Response object. It contains information about request and data, which will be parsed by response parser.
	 * @param data
	 *            Response data
	 * @param apiTag
	 *            Tag for api call, you can set it on the moment of command
	 *            creating
	 */
	protected abstract void onAPIResult(String apiTag, Response data);

	/**
	 * Set is deliver all api call result without filtering by tag.
	 * 
	 * @param isDelivertAllApiResult
	 *            type of result
	 */
	public final void setListenAllAPIResult(boolean isDelivertAllApiResult) {
		this.mIsListenAllAPIResult = isDelivertAllApiResult;
	}

	/**
	 * Adds tag to subscription tag. Only for this tag will delivered
	 * api result in method
	 * {@link SimpleClientAPIListaner#onAPIResult(String, Response)}
	 * 
	 * @param apiTag
	 *            Tag of api result.
	 */
	public void addSubscription(String apiTag) {
		mSubscription.add(apiTag);
	}

	/**
	 * Remove a tag from subscription tag.
	 * 
	 * @param apiTag
	 *            Tag of api result.
	 */
	public void removeSubscription(String apiTag) {
		mSubscription.remove(apiTag);
	}

	@Override
	public void onResponse(String tag, Response data) {
		// Listening to all results overrides the subscriptions. A null tag matches only if null
		// was added as a subscription.
		if (mIsListenAllAPIResult || mSubscription.contains(tag)) {
			onAPIResult(tag, data);
		}

	}

}
