/*
 * Pairs a Triggers object with a map of actions and carries both through a Parcel; the public
 * constructor starts with an empty Triggers and an empty map, so neither is null until a setter
 * replaces it.
 */
package com.huawei.netopen.mobile.sdk.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class IftttInfo implements Parcelable {

	private Triggers triggers;
	private Map<String, Action> actions;

	public static final Parcelable.Creator<IftttInfo> CREATOR = new Parcelable.Creator<IftttInfo>() {

		@Override
		public IftttInfo createFromParcel(Parcel source) {
			return new IftttInfo(source);
		}

		@Override
		public IftttInfo[] newArray(int size) {
			return new IftttInfo[size];
		}
	};

	public IftttInfo() {
		super();
		triggers = new Triggers();
		actions = new HashMap<String, Action>();
	}

	public Triggers getTriggers() {
		return triggers;
	}

	public void setTriggers(Triggers triggers) {
		this.triggers = triggers;
	}

	public Map<String, Action> getActions() {
		return actions;
	}

	public void setActions(Map<String, Action> actions) {
		this.actions = actions;
	}

	private IftttInfo(Parcel in) {
		// Triggers goes through readValue, which needs a type Parcel supports, while each action
		// is rebuilt with Action's class loader; this order must match writeToParcel.
		this.triggers = (Triggers) in.readValue(Triggers.class.getClassLoader());
		this.actions = in.readHashMap(Action.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(this.triggers);
		dest.writeMap(this.actions);
	}
}
