/*
 * Sets the application's hasPurchases flag to whether the store holds at least one purchase; an
 * empty array gives false.
 */
package com.melnobex.library.truthordare.store;

import com.melnobex.library.truthordare.TruthOrDareApplication;
import com.utils.goods.PurchaseStore;

/**
 * Reads the store's purchases into what the application derives from them.
 */
public class PurchaseSync {
	public static void sync(TruthOrDareApplication app) {
		app.hasPurchases = PurchaseStore.instance.getPurchases().length > 0;
	}
}
