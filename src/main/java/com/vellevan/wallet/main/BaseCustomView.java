/*
 * Contract for custom views: bind child views, then set them up, and handle clicks.
 */
package com.vellevan.wallet.main;

import android.view.View;

interface BaseCustomView extends View.OnClickListener{

	void injectViews();
	
	void initViews();
}
