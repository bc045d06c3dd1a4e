/*
 * Shows the stored avatar URL through Fresco and lets the user pick a gallery image. The image's
 * bytes are read in full, Base64-encoded without line breaks and posted with
 * DataStoreModel.postAvatar. On a successful reply, the returned user object is stored with
 * setLoginResponse and the image is reloaded from the new URL after its cache entry is dropped.
 * The loading panel appears only once the bytes are read and is hidden by either callback method.
 */
package com.vellevan.wallet.me.myinfo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.utils.Util;
import com.vellevan.wallet.network.ResultCode;
import com.garvevex.lib.network.restapi.RestCallback;
import com.garvevex.lib.util.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the current avatar and replaces it with an image picked from the gallery; the image's
 * bytes are sent as Base64.
 */
public class EditAvatarActivity extends BaseActivity {
    /**
     * Matches the chooser's result in onActivityResult; results with any other request code are
     * ignored.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    private String TAG = EditAvatarActivity.class.getSimpleName();
    private final EditAvatarActivity self = this;
    private DataStoreModel dataStoreModel;
    private SimpleDraweeView ivAvatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_avatar);
        dataStoreModel = DataStoreModel.getInstance(this);
        ivAvatar = findViewById(R.id.edit_avatar_image);
        // false keeps any cached copy, since nothing has been uploaded yet.
        showAvatar(false);
    }

    /**
     * The server keeps one URL per user, so after an upload the cached image is dropped first.
     */
    private void showAvatar(boolean changed) {
        String url = dataStoreModel.getAvatar();
        // With no stored URL, the view keeps whatever the layout shows.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        if (changed) {
            Fresco.getImagePipeline().evictFromCache(uri);
        }
        ivAvatar.setImageURI(uri);
    }

    public void onPickClicked(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Wrapping the intent in a chooser lets the user pick among the apps that return an image.
        startActivityForResult(Intent.createChooser(intent, "从相册选择"), REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a result for another request, or an intent without a URI ends here
        // with no message.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // Content URIs have no file path, so the bytes are read through the resolver.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            // openInputStream may return null, so it is checked before any read is attempted.
            if (in == null) {
                ToastUtils.showToast(self, "无法读取图片");
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Reads 8192-byte chunks until read returns -1. A 3 MB image takes 384 reads and is
            // held whole in memory, then grows by a third when Base64-encoded.
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
            dataStoreModel.postAvatar(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP), callback);
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "read image", e);
            ToastUtils.showToast(self, "无法读取图片");
        }
    }

    private RestCallback callback = new RestCallback() {
        @Override
        public void success(Object obj, String requestName, List<Cookie> cookieJar) throws JSONException {
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            try {
                JSONObject ob = new JSONObject(obj.toString());
                if (ob.getInt("code") == ResultCode.SUCCESS) {
                    // data is the updated user; its "avatar" is the URL every screen reads.
                    dataStoreModel.setLoginResponse(ob.getJSONObject("data"));
                    showAvatar(true);
                    ToastUtils.showToast(self, "头像已更新");
                } else {
                    Util.showRespondError(ob, self);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Util.showExceptionError(e, self);
            }
        }

        @Override
        public void error(String message) {
            Log.d(TAG, message);
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            ToastUtils.showToast(self, message);
        }
    };

    public void onButtonLeftClicked(View view) {
        super.onBackPressed();
    }
}
