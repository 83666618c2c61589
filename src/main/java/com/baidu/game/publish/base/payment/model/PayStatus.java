/*
 * Holds a payment result's integer status, which callers write and read through the setStatus and
 * getStatus pair.
 */
package com.baidu.game.publish.base.payment.model;

public class PayStatus {

	/**
	 * Starts at -1, so getStatus returns -1 until setStatus is first called.
	 */
	private int status = -1;

	public void setOrderId(String orderId) {
	}

	public void setErrorMessage(String errorMessage) {
	}

	public void setDurationMillis(long duration) {
	}

	public void setPayType(String payType) {
	}

	public void setChannel(String channel) {
	}
	
	public int getStatus() {
		return status;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
}
