// Stand-in for Android-Image-Cropper's CropImageView: only the types nested in it that the app
// names (Guidelines, CropResult); the crop view itself is not rebuilt.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public class CropImageView {
    public enum Guidelines {
        ON
    }

    /** The picked image (a file Uri) or the error that stopped it. */
    public static class CropResult {
        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
