/*
 * Lets the user pick which server the app talks to. register builds an instance and sets the given
 * view to GONE. A click opens a single-choice list of hosts, a long click opens a free-text
 * host:port prompt, and both dialogs carry an SSL checkbox. Choices are saved through SPUtil
 * before Constant.Server.init() is called. Closing either dialog rewrites the server_address
 * TextView under parentView with Constant.Server.getBaseUrl(). The dialog field holds whichever
 * dialog was built last.
 */
package com.garvevex.lib.network;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garvevex.lib.R;
import com.garvevex.lib.data.Constant;
import com.garvevex.lib.util.SPUtil;
import com.garvevex.lib.util.StringUtil;

/**
 * 用于选择服务器, 注册到一个控件上
 *
 */
public class HostChooser implements MaterialDialog.ListCallbackSingleChoice, CompoundButton.OnCheckedChangeListener, View.OnLongClickListener, View.OnClickListener, DialogInterface.OnDismissListener {


    /**
     * Parallel arrays that onSelection reads at the same list position, so ports, usdIssuer and
     * cnyIssuer need at least as many entries as hosts.
     */
    private String[] hosts;

    private String[] ports;

    private String[] usdIssuer;

    private String[] cnyIssuer;

    private MaterialDialog dialog;

    /**
     * Pre-checks the SSL box each time a dialog is built; onCheckedChanged keeps it in step with
     * Constant.Server.SSL_FLAG and the stored isSSL value.
     */
    private boolean isSSL = false;

    private Context mContext;

    private View parentView;

    private HostChooser(Context context, View view) {
        view.setVisibility(View.GONE);
    }

    public static HostChooser register(Context context, View view) {
        return new HostChooser(context, view);
    }

    public static HostChooser register(View view) {
        return new HostChooser(view.getContext(), view);
    }

    private void show() {
        dialog.show();
    }

    @Override
    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        // Row which of every parallel array describes one server; e.g. which 1 takes hosts[1],
        // ports[1] parsed to int, and both issuers at index 1.
        String host = hosts[which];
        int port = StringUtil.toInt(ports[which]);
        String cnyIssuer = this.cnyIssuer[which];
        String usdIssuer = this.usdIssuer[which];
        SPUtil.putString("HOST", host);
        SPUtil.putInt("PORT", port);
        SPUtil.putBoolean("isSSL", isSSL);
        SPUtil.putString("CNY_ISSUER", cnyIssuer);
        SPUtil.putString("USD_ISSUER", usdIssuer);
        // Stored under the key IDNEX so onClick can pre-select this row next time, falling back to
        // 0 when nothing is stored.
        SPUtil.putInt("IDNEX", which);
        Constant.Server.init();
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        isSSL = isChecked;
        Constant.Server.SSL_FLAG = isChecked;
        SPUtil.putBoolean("isSSL", isChecked);
    }

    @Override
    public boolean onLongClick(View v) {
        dialog = new MaterialDialog.Builder(mContext)
                .title("自定义服务器地址")
                .input("输入服务器地址", Constant.Server.HOST + ":" + Constant.Server.PORT, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        if (input != null) {
                            if (input.length() > 0) {
                                String inputString = input.toString();
                                inputString = inputString.replace("http://", "");
                                inputString = inputString.replace("https://", "");
                                String[] split = inputString.split(":");
                                if (split.length > 0) {
                                    SPUtil.putString("HOST", split[0]);
                                }
                                if (split.length > 1) {
                                    // 80 is passed as the second argument to StringUtil.toInt.
                                    SPUtil.putInt("PORT", StringUtil.toInt(split[1], 80));
                                }
                                Constant.Server.init();
                                // Calls the dismiss handler directly so the address label updates
                                // at once; passing null is fine because onDismiss never reads its
                                // argument.
                                HostChooser.this.onDismiss(null);
                            }
                        }
                    }
                })
                .checkBoxPromptRes(R.string.chooser_ssl, isSSL, this)
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
        // Any way of closing the dialog, including the positive button, then refreshes the address
        // label through onDismiss.
        dialog.setOnDismissListener(this);
        return false;
    }

    @Override
    public void onClick(View v) {
        // Each pick calls onSelection, which saves the row and dismisses; the positive button only
        // dismisses.
        dialog = new MaterialDialog.Builder(mContext)
                .title("选择服务器")
                .items(hosts)
                .itemsCallbackSingleChoice(SPUtil.getInt("IDNEX", 0), HostChooser.this)
                .checkBoxPromptRes(R.string.chooser_ssl, isSSL, this)
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
        dialog.setOnDismissListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The instanceof test also covers a missing view, since findViewById then returns null.
        View addressView = parentView.findViewById(R.id.server_address);
        if (addressView instanceof TextView) {
            ((TextView) addressView).setText(Constant.Server.getBaseUrl());
        }
    }
}
