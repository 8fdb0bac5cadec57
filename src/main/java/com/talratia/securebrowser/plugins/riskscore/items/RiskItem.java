/*
 * Base for one risk entry: fixed resource ids for the title, description, help, good and bad text,
 * good and bad action, and good and bad icon. It also holds a current value, where 0 means good, a
 * pending count and string props that are substituted into the texts. getText, getIcon, isEnabled
 * and setEnabled need the Context and settings set by attach, attachValue or attachInfo.
 * attachInfo resets the value, count and props from native item info. A parcel carries ids, value,
 * count and props but no context or settings, so the receiving side has to attach again.
 */
package com.talratia.securebrowser.plugins.riskscore.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.talratia.securebrowser.plugins.PluginSettings;
import com.talratia.tas.TAS_DRA_ITEM_INFO;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

public abstract class RiskItem implements Parcelable {
	/**
	 * Also forms the settings key riskAlert.<typeId> under which the enabled flag is stored.
	 */
	protected String typeId;
	protected Context context;
	protected PluginSettings store;
	/**
	 * 0 means good; any other value means bad.
	 */
	protected int value;
	protected int pendingCount;
	/**
	 * Placeholder keys mapped to replacement text for getMessage and getAction; emptied on every
	 * attachValue.
	 */
	public HashMap<String, String> props;
	protected int titleRes;
	protected int descriptionRes;
	protected int helpRes;
	protected int goodTextRes;
	protected int badTextRes;
	protected int goodActionRes;
	protected int badActionRes;
	protected int iconGoodRes;
	public static final Parcelable.Creator<RiskItem> CREATOR = new Parcelable.Creator<RiskItem>() {
		@Override
		public final RiskItem createFromParcel(Parcel source) {
			return null;
		}
		@Override
		public final RiskItem[] newArray(int size) {
			return new RiskItem[size];
		}
	};
	protected int iconBadRes;
	
	/**
	 * Reads fields in the order writeToParcel writes them; props arrive as a count followed by
	 * that many key/value pairs, for example 2, k1, v1, k2, v2.
	 */
	protected RiskItem(Parcel in) {
		typeId = in.readString();
		titleRes = in.readInt();
		descriptionRes = in.readInt();
		helpRes = in.readInt();
		goodTextRes = in.readInt();
		badTextRes = in.readInt();
		goodActionRes = in.readInt();
		badActionRes = in.readInt();
		iconGoodRes = in.readInt();
		iconBadRes = in.readInt();
		value = in.readInt();
		pendingCount = in.readInt();
		int propsCount = in.readInt();
		props = new HashMap<String, String>(propsCount);
		// Pre-decrement runs the body propsCount times: with 2 it runs at 1 and 0 and stops at -1.
		while (--propsCount >= 0) {
			props.put(in.readString(), in.readString());
		}
	}
	
	protected RiskItem(String id, int titleRes, int descriptionRes, int helpRes,
			int goodTextRes, int badTextRes, int goodActionRes, int badActionRes,
			int iconGoodRes, int iconBadRes) {
		this.typeId = id;
		this.titleRes = titleRes;
		this.descriptionRes = descriptionRes;
		this.helpRes = helpRes;
		this.goodTextRes = goodTextRes;
		this.badTextRes = badTextRes;
		this.goodActionRes = goodActionRes;
		this.badActionRes = badActionRes;
		this.iconGoodRes = iconGoodRes;
		this.iconBadRes = iconBadRes;
		this.props = new HashMap<String, String>();
	}
	
	/**
	 * Applies each key in turn: the key goes into a non-capturing regex group with backslashes and
	 * dollar signs escaped, and every match is replaced by the key's value inserted literally.
	 * Null or empty props leave the message unchanged.
	 */
	private static String fillProps(String message, HashMap<String, String> props) {
		if (props != null && props.size() > 0) {
			for (String key : props.keySet()) {
				message = message.replaceAll(String.format("(?:%s)", Matcher.quoteReplacement(key)), Matcher.quoteReplacement(props.get(key)));
			}
		}
		return message;
	}

	private String prefKey() {
		return String.format("riskAlert.%s", typeId);
	}
	
	protected final CharSequence getText(int res) {
		return context.getText(res);
	}
	
	public final void attach(PluginSettings store, Context context) {
		this.store = store;
		this.context = context;
	}

	/**
	 * Resets per-scan state: the new value, no pending alerts and empty props.
	 */
	protected void attachValue(PluginSettings store, Context context, int value) {
		attach(store, context);
		this.value = value;
		pendingCount = 0;
		props.clear();
	}
	
	public void attachInfo(PluginSettings store, Context context, TAS_DRA_ITEM_INFO info) {
		// Missing info counts as value 0, which is good.
		attachValue(store, context, info != null? info.getItemValue() : 0);
	}
	
	public final void setEnabled(boolean enabled) {
		// Stored as the text "enabled" or "disabled" under riskAlert.<typeId>.
		store.putSetting(prefKey(), enabled? "enabled":"disabled");
	}

	@SuppressWarnings("deprecation")
	public final Drawable getIcon() {
		int resId = isGood()? iconGoodRes:iconBadRes;
		// From API 21 the two-argument getDrawable is called with a null theme; older releases use
		// the deprecated one-argument form.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP? context.getResources().getDrawable(resId, null) : context.getResources().getDrawable(resId);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	public final CharSequence getTitle() {
		return getText(titleRes);
	}
	public final CharSequence getDescription() {
		return getText(descriptionRes);
	}
	public final boolean isGood() {
		return this.value == 0;
	}
	public String getAction() {
		return RiskItem.fillProps(getText(isGood()? goodActionRes : badActionRes).toString(), props);
	}
	
	public int getAlertCount() {
		return pendingCount;
	}
	public final boolean isEnabled() {
		// Only an explicit "disabled" turns the item off; a missing setting counts as enabled.
		return !"disabled".equals(store.getProperty(prefKey()));
	}
	public final CharSequence getHelp() {
		return getText(helpRes);
	}
	public CharSequence getMessage() {
		return RiskItem.fillProps(getText(isGood()? goodTextRes : badTextRes).toString(), props);
	}
	@Override
	public String toString() {
		return String.format("type=%s, value=%d, title=%s, props=%s", typeId, value, getTitle(), props.toString());
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(typeId);
		dest.writeInt(titleRes);
		dest.writeInt(descriptionRes);
		dest.writeInt(helpRes);
		dest.writeInt(goodTextRes);
		dest.writeInt(badTextRes);
		dest.writeInt(goodActionRes);
		dest.writeInt(badActionRes);
		dest.writeInt(iconGoodRes);
		dest.writeInt(iconBadRes);
		dest.writeInt(value);
		dest.writeInt(pendingCount);
		// The count is written before the pairs so the Parcel constructor knows how many to read.
		dest.writeInt(props.size());
		for (Map.Entry<String, String> prop : props.entrySet()) {
			dest.writeString(prop.getKey());
			dest.writeString(prop.getValue());
		}
	}

	public final String getId() {
		return this.typeId;
	}


}
