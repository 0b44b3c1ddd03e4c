/*
 * Stand-in for the utility library's store screen, a billing service (no registry serves it):
 * it reads the extras it is sent and shows that nothing can be bought here.
 */
package com.utils.goods;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class StoreFront extends Activity {
	public static final String PARAM_IS_FREE_COINS_ONLY = "com.utils.goods.StoreFront.PARAM_IS_FREE_COINS_ONLY";
	public static final String PARAM_IS_NEW_USERS = "com.utils.goods.StoreFront.PARAM_IS_NEW_USERS";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean freeCoinsOnly = getIntent().getBooleanExtra(PARAM_IS_FREE_COINS_ONLY, false);
		boolean newUser = getIntent().getBooleanExtra(PARAM_IS_NEW_USERS, false);
		TextView message = new TextView(this);
		message.setPadding(32, 32, 32, 32);
		message.setText("Store (stand-in): nothing can be bought here."
				+ (freeCoinsOnly ? " Free coins only." : "") + (newUser ? " Welcome, new player." : ""));
		setContentView(message);
	}
}
