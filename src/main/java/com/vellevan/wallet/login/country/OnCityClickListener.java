/*
 * Callback for a city choice, delivering its name and code.
 */
package com.vellevan.wallet.login.country;

public interface OnCityClickListener {
    void onCityClick(String name, String code);
}
