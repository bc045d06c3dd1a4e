/*
 * Entry activity whose onCreate either closes at once when the launcher reopens an app that
 * already has a task, or opens the launch screen through Util and finishes itself. Each click
 * method forwards to one Util navigation helper; their public void (View) signature is the form
 * the android:onClick layout attribute calls. Back presses are ignored.
 */
package com.vellevan.wallet.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.vellevan.wallet.R;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.utils.Util;

public class MainActivity extends AppCompatActivity {

    /**
     * Set only on the path that reaches the end of onCreate.
     */
    DataStoreModel dataStoreModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean isReturnFromLauncher = getIntent().hasCategory(Intent.CATEGORY_LAUNCHER);
        // A launcher intent reaching an activity that is not the task root means the app's task
        // already exists; finishing here returns the user to it instead of stacking a second copy.
        if( (isTaskRoot() == false) && isReturnFromLauncher
                && Intent.ACTION_MAIN.equals(getIntent().getAction()))
        {
            // super.onCreate is still required before finish, since Android throws if an
            // activity's onCreate does not call through.
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        // finish only marks the activity to close; the rest of onCreate still runs, so the layout
        // is set and the model fetched.
        Util.switchToLaunch(this);
        finish();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Shared instance obtained through getInstance with this activity as context.
        dataStoreModel = DataStoreModel.getInstance(this);
    }

    /**
     * Each handler below ignores its View argument and starts one screen through Util with this
     * activity as context.
     */
    public void onLaunchClicked(View view) {
        Util.switchToLaunch(this);
    }

    public void onTermClicked(View view) {
        Util.switchToTerm(this);
    }

    public void onLoginClicked(View view) {
        Util.switchToLogin(this);
    }

    public void onRegisterClicked(View view) {
        Util.switchToRegister(this);
    }

    public void onRealNameVerifyClicked(View view) {
        Util.switchToRealNameVerify(this);
    }

    public void onForgotPasswordClicked(View view) {
        Util.switchToForgotPassword(this);
    }

    public void onTransactionClicked(View view) {
        Util.switchToBuy(this);
    }

    public void onPaymentClicked(View view) {
        Util.switchToPayment(this);
    }

    public void onContactsClicked(View view) {
        Util.switchToContacts(this, "2");
    }

    public void onAddContactClicked(View view) {
        Util.switchToAddContact(this);
    }

    public void onSearchContactClicked(View view) {
        Util.switchToSearchContact(this);
    }

    public void onMyAccountClicked(View view) {
        Util.switchToMyAccount(this);
    }

    public void onMyInfoClicked(View view) {
    }

    public void onAccountDetailClicked(View view) {
        Util.switchToAccountDetail(this);
    }

    public void onMyPrivateKeyClicked(View view) {
        Util.switchToMyPrivateKey(this);
    }

    public void onFingateSettingsClicked(View view) {
        Util.switchToFingateSettings(this);
    }

    public void onFingateDetailClicked(View view) {
        Util.switchToFingateDetail(this);
    }

    public void onAddFingateClicked(View view) {
        Util.switchToAddFingate(this);
    }

    public void onSecuritySettingsClicked(View view) {
        Util.switchToSecuritySettings(this);
    }

    public void onChangeLoginPasswordClicked(View view) {
        Util.switchToChangeLoginPassword(this);
    }

    public void onChangePaymentPasswordClicked(View view) {
        Util.switchToChangePaymentPassword(this);
    }

    public void onMyOrdersClicked(View view) {
        Util.switchToMyOrders(this);
    }

    public void onForgetPaymentPasswordClicked(View view) {
        Util.switchToForgetPaymentPassword(this);
    }

    public void onTransactionRecordClicked(View view) {
        Util.switchToTransactionRecord(this);
    }

    public void onFilterConditionClicked(View view) {
        Util.switchToFilterCondition(this);
    }

    public void onSettingsClicked(View view) {
        Util.switchToSettings(this);
    }

    public void onAboutClicked(View view) {
        Util.switchToAbout(this);
    }

    public void onEditPhoneClicked(View view) {
        Util.switchToEditPhone(this);
    }

    public void onEditEmailClicked(View view) {
        Util.switchToEditEmail(this);
    }

    public void onEditAvatarClicked(View view) {
        Util.switchToEditAvatar(this);
    }

    public void onEditNicknameClicked(View view) {
        Util.switchToEditNickname(this);
    }

    public void onAddPaymentPasswordClicked(View view) {
        Util.switchToAddPaymentPassword(this);
    }

    public void onDepositClicked(View view) {
        Util.switchToDeposit(this);
    }

    public void onWithdrawClicked(View view) {
        Util.switchToWithdraw(this);
    }

    public void onMyBankCardsClicked(View view) {
        Util.switchToMyBankCards(this);
    }

    public void onAddBankCardClicked(View view) {
        Util.switchToAddBankCard(this);
    }

    public void onSelectBankCardClicked(View view) {
        Util.switchToSelectBankCard(this);
    }

    @Override
    public void onBackPressed() {

    }
}
