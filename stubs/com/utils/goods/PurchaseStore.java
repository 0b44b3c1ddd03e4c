/*
 * Stand-in for the utility library's record of purchases, a billing service (no registry serves
 * it): nothing is ever bought here, so it answers with no purchase.
 */
package com.utils.goods;

public class PurchaseStore {
	public static final PurchaseStore instance = new PurchaseStore();

	public String[] getPurchases() {
		return new String[0];
	}
}
