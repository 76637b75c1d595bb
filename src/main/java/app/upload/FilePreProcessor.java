/*
 * Hook that transforms an upload entry before sending and returns the entry to upload.
 */
package app.upload;

public interface FilePreProcessor {

    UploadFile preProcess(UploadFile uploadFile);

}
