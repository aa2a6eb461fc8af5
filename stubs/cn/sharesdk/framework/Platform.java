// Stand-in for the third-party share SDK's platform (Platform). share() logs the platform name,
// the share type and the image path under the tag "ShareSDK", then reports completion to the
// listener, or an error when the image file is missing.
package cn.sharesdk.framework;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class Platform {

    public static final int SHARE_IMAGE = 2;

    private static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        Log.i("ShareSDK", "share " + name + " type=" + params.shareType + " image=" + params.imagePath
                + " title=" + params.title + " text=" + params.text);
        if (listener == null) {
            return;
        }
        if (params.imagePath != null && !new File(params.imagePath).exists()) {
            listener.onError(this, ACTION_SHARE, new FileNotFoundException(params.imagePath));
        } else {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    public static class ShareParams {
        String imagePath;
        int shareType;
        String text;
        String title;

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
