/*
 * Empty subclass of DataManager that adds no fields or methods.
 */
package com.vellevan.wallet.me.view;

import com.garvevex.lib.data.DataManager;

public class MeDataManager extends DataManager {
}
