/*
 * Holds the fields of one subscription order as a plain mutable object: two product identifiers, a
 * start and end time as long values, an order identifier, a platform string, an integer product
 * type and an extra JSON object. The constructor fills every field, and each field has a matching
 * getter and setter, with no validation or derived state.
 */
package com.baidu.game.publish.pay.model;

import com.baidu.game.publish.base.PlatformMarker;

import org.json.JSONObject;

public class SubOrder implements PlatformMarker {
	private String cpProductId;
	private String subProductId;
	private long subStartTimeMs;
	private long subEndTimeMs;
	private String cpOrderId;
	private String subPlatform;
	/**
	 * Stored and returned by reference, so a caller that changes the object it gets from
	 * getExtendJson also changes this order's data.
	 */
	private JSONObject extendJson;
	private int subProductType;

	/**
	 * The two long times sit next to each other, as do several String ids, so swapping them at a
	 * call site compiles silently.
	 */
	public SubOrder(String cpProductId, String subProductId,
			long subStartTimeMs, long subEndTimeMs, String cpOrderId,
			String subPlatform, int subProductType, JSONObject extendJson) {
		super();
		this.cpProductId = cpProductId;
		this.subProductId = subProductId;
		this.subStartTimeMs = subStartTimeMs;
		this.subEndTimeMs = subEndTimeMs;
		this.cpOrderId = cpOrderId;
		this.subPlatform = subPlatform;
		this.subProductType = subProductType;
		this.extendJson = extendJson;
	}

	public String getCpProductId() {
		return cpProductId;
	}

	public void setCpProductId(String cpProductId) {
		this.cpProductId = cpProductId;
	}

	public String getSubProductId() {
		return subProductId;
	}

	public void setSubProductId(String subProductId) {
		this.subProductId = subProductId;
	}

	public long getSubStartTimeMs() {
		return subStartTimeMs;
	}

	public void setSubStartTimeMs(long subStartTimeMs) {
		this.subStartTimeMs = subStartTimeMs;
	}

	public long getSubEndTimeMs() {
		return subEndTimeMs;
	}

	public void setSubEndTimeMs(long subEndTimeMs) {
		this.subEndTimeMs = subEndTimeMs;
	}

	public String getCpOrderId() {
		return cpOrderId;
	}

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public String getSubPlatform() {
		return subPlatform;
	}

	public void setSubPlatform(String subPlatform) {
		this.subPlatform = subPlatform;
	}

	public JSONObject getExtendJson() {
		return extendJson;
	}

	public void setExtendJson(JSONObject extendJson) {
		this.extendJson = extendJson;
	}

	public int getSubProductType() {
		return subProductType;
	}

	public void setSubProductType(int subProductType) {
		this.subProductType = subProductType;
	}
}
