/*
 * Builds a payment submission from a PayOrderInfo through the static fromOrderInfo factory, the
 * only way to obtain one because the constructor is private.
 */
package com.baidu.game.publish.base.payment.model;

/**
 * 支付提交的单据
 */
public class PayOrder extends BasePayModel {

	private PayOrder() {
	}

	public void setCooperatorOrderSerial(String cooperatorOrderSerial){

	}
	public void setProductName(String productName) {
	}
	public void setTotalPriceCent(long totalPriceCent) {
	}

	public void setRatio(int ratio) {
	}

	public void setCpUid(String cpUid) {
	}

	/**
	 * Passes the serial, product name, ratio, price in cents and cp uid from the info to the
	 * matching setters; orderInfo must be non-null, or the first getter call throws
	 * NullPointerException.
	 */
	public static PayOrder fromOrderInfo(PayOrderInfo orderInfo) {
		PayOrder payOrder = new PayOrder();
		payOrder.setCooperatorOrderSerial(orderInfo.getCooperatorOrderSerial());
		payOrder.setProductName(orderInfo.getProductName());
		payOrder.setRatio(orderInfo.getRatio());
		payOrder.setTotalPriceCent(orderInfo.getTotalPriceCent());
		payOrder.setCpUid(orderInfo.getCpUid());
		return payOrder;
	}
}
