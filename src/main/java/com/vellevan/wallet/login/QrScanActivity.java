/*
 * Runs a QR scan either from the camera, through a zxing CaptureFragment placed in content_frame
 * with a custom layout, or from an image picked from the album. Either success finishes the
 * screen; onCreate first clears the stored result to an empty string, and a back press leaves it
 * that way and records setQrManualBack(true) instead. The flash state lives in a static flag
 * shared by all instances.
 */
package com.vellevan.wallet.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.utils.ImageUtil;
import com.orhanobut.logger.Logger;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import org.simple.eventbus.EventBus;

/**
 * 二维码扫描界面
 */

public class QrScanActivity extends BaseActivity {

    private String TAG = QrScanActivity.class.getSimpleName();
    private CaptureFragment captureFragment;
    private ImageView mIv_toggle_flash;
    private ImageView mIv_photo_album;/*相册*/

    /**
     * 请求代码
     */
    public static final int REQUEST_IMAGE = 112;

    private DataStoreModel dataStoreModel;
    /*若闪光灯打开了此处值为true*/
    public static boolean isOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scan, R.color.black);

        dataStoreModel = DataStoreModel.getInstance(this);
        ZXingLibrary.initDisplayOpinion(this);
        // After this reset an empty stored result means no scan has completed on this screen.
        dataStoreModel.setQrResult("");
        // A new scan screen starts with the light off, whatever an earlier one left.
        isOpen = false;
        mIv_toggle_flash = findViewById(R.id.iv_toggle_flash);
        mIv_photo_album = findViewById(R.id.iv_photo_album);

        /**
         * 执行扫面Fragment的初始化操作
         */
        captureFragment = new CaptureFragment();
        // 为二维码扫描界面设置定制化界面
        CodeUtils.setFragmentArgs(captureFragment, R.layout.my_camera_scan_qr);
        // 扫发结果回调
        captureFragment.setAnalyzeCallback(analyzeCallback);
        // replace rather than add, so the container holds this one scanning fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, captureFragment).commit();
    }

    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            // A scan is both stored and posted on EventBus under the tag "setQrResult", from the
            // camera here and from the album at onActivityResult.
            dataStoreModel.setQrResult(result);
            EventBus.getDefault().post(result, "setQrResult");
            finish();
            Logger.d(result + "        re   ");
        }

        @Override
        public void onAnalyzeFailed() {
            // A failed camera decode only toasts; the screen stays open.
            Toast.makeText(QrScanActivity.this, "解析二维码失败", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code and a non-null Intent are checked; resultCode is not looked at.
        if (requestCode == REQUEST_IMAGE && data != null) {
            Uri uri = data.getData();
            try {
                // An exception from resolving the path or decoding gets the same message as a
                // failed decode.
                CodeUtils.analyzeBitmap(ImageUtil.getImageAbsolutePath(this, uri), new CodeUtils.AnalyzeCallback() {
                    @Override
                    public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                        Logger.d(result + "        re  图片 ");
                        dataStoreModel.setQrResult(result);
                        EventBus.getDefault().post(result, "setQrResult");
                        finish();
                    }

                    @Override
                    public void onAnalyzeFailed() {
                        Toast.makeText(QrScanActivity.this, "解析二维码失败", Toast.LENGTH_LONG).show();
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(QrScanActivity.this, "解析二维码失败", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * super finishes the activity first; the manual-back flag is set afterwards, and no result is
     * posted on EventBus.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d(TAG, "manual back");
        dataStoreModel.setQrManualBack(true);
    }

    /**
     * 控制扫描的参数
     * 闪光灯
     */
    public void onToggleFlashClicked(View view) {
        // Each tap flips the static isOpen and switches the light and the icon together, so the
        // icon matches the light state it set.
        if (!isOpen) {
            CodeUtils.isLightEnable(true);
            mIv_toggle_flash.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.qr_light_true));
            isOpen = true;
        } else {
            CodeUtils.isLightEnable(false);
            mIv_toggle_flash.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.qr_light));
            isOpen = false;
        }
    }

    /**
     * The left button shares the back path, so it also sets the manual-back flag.
     */
    public void onButtonLeftClicked(View view) {
        onBackPressed();
    }

    /**
     * 相册
     */
    public void onPhotoAlbumClicked(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_IMAGE);
    }
}
