/*
 * Describes one file to upload: a local file or content Uri, the upload token, the remote key, a
 * MIME type and two slice settings. Instances come from the nested Builder, which refuses to build
 * without a non-empty key. Fields are protected so classes in the package read and replace
 * localFile directly, as the image pre-processor does.
 */
package app.upload;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.security.InvalidParameterException;

public class UploadFile {

    protected File localFile;
    protected Uri localUri;
    protected String token;

    protected String fileKey;

    private String mimeType;

    /**
     * Both slice values default to -1 when the builder leaves them unset; within this class they
     * are read only by toString.
     */
    private long sliceLimit = -1;
    private long sliceSize = -1;

    public String getFileKey() {
        return this.fileKey;
    }

    public File getLocalFile() {
        return this.localFile;
    }

    public Uri getLocalUri() {
        return this.localUri;
    }

    @Override
    public String toString() {
        // localFile and localUri may each be null, since both are optional in
        // the builder.
        return "UploadFile:" + (this.localFile == null ? null : this.localFile.getAbsolutePath()) + '\n' + "localUri:" + this.localUri + '\n' + "token:" + this.token + '\n' + "fileKey:" + this.fileKey + '\n' + "mimeType:" + this.mimeType + '\n' + "sliceLimit:" + this.sliceLimit + "  sliceSize:" + this.sliceSize;
    }


    public static class Builder {

        private File localFile;
        private Uri localUri;
        private String token;
        private String fileKey;

        private String mimeType;

        private long sliceLimit = -1;
        private long sliceSize = -1;

        public Builder localFile(File file) {
            localFile = file;
            return this;
        }

        public Builder localUri(Uri uri) {
            localUri = uri;
            return this;
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public Builder fileKey(String fileKey) {
            this.fileKey = fileKey;
            return this;
        }

        public Builder mimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        /**
         * The key is checked after the other fields are copied, so an empty key throws
         * InvalidParameterException and the partly filled instance is discarded; the setters may
         * be called in any order before this.
         */
        public UploadFile buildFile() {
            UploadFile file = new UploadFile();
            file.localFile = localFile;
            file.localUri = localUri;
            file.token = token;
            if (TextUtils.isEmpty(fileKey)) {
                throw new InvalidParameterException("必须设置 fileKey");
            }
            file.fileKey = fileKey;
            file.sliceLimit = sliceLimit;
            file.sliceSize = sliceSize;
            file.mimeType = mimeType;
            return file;
        }

        public Builder sliceLimit(long mSliceLimit) {
            this.sliceLimit = mSliceLimit;
            return this;
        }

        public Builder sliceSize(long mSliceSize) {
            this.sliceSize = mSliceSize;
            return this;
        }
    }

}
