/*
 * Uploads a recognized bill's screenshot as soon as the helper is created and records the
 * resulting image key. It first requests an upload token, then queues an upload task with that
 * token and a newly built key. The key reaches imageUrls only when the task finishes.
 */
package dd

import android.net.Uri
import android.view.View
import app.device.vendor.FunctionUtils
import app.net.RequestListener
import app.task.TaskExecutor
import app.upload.UploadFile
import app.upload.UploadFileTask
import app.upload.UploadFileTaskListenerAdapter
import app.volley.VolleyManager
import com.brarara.arc.http.response.ValueResponse
import com.brarara.qianji.api.upload.UploadApi
import com.mivelia.qianji.auto.model.BillInfo
import java.io.File

/**
 * Uploads the screenshot of a read bill as a bill image, as the add-bill screen uploads picked
 * images: an upload token (dt 1), then the file under a new image key. [imageUrls] holds the key
 * once the upload finished, and is empty before.
 */
class AutoRecImageHelper(info: BillInfo, rootView: View) {

    val imageUrls = ArrayList<String>()

    init {
        val path = info.screenshotFilePath
        // With no path, or no file on disk, nothing is requested and imageUrls stays empty.
        if (!path.isNullOrEmpty() && File(path).exists()) {
            VolleyManager.runRequest(UploadApi().getUploadToken(1, object : RequestListener<ValueResponse<String>>() {
                override fun onFinish(result: ValueResponse<String>?) {
                    super.onFinish(result)
                    // A failed token request ends here and uploads nothing.
                    val token = result?.data ?: return
                    upload(File(path), token)
                }
            }), rootView)
        }
    }

    private fun upload(file: File, token: String) {
        val imageKey = FunctionUtils.buildImageKey(null)
        val task = UploadFileTask(file.absolutePath)
        task.setTaskListener(object : UploadFileTaskListenerAdapter<UploadFileTask>() {
            override fun onTaskFinished(task: UploadFileTask) {
                super.onTaskFinished(task)
                // Stores the image key, not a URL, and only after the task has finished.
                imageUrls.add(imageKey)
            }
        })
        task.addFile(UploadFile.Builder().localUri(Uri.fromFile(file)).fileKey(imageKey).token(token).buildFile())
        TaskExecutor.getInstance().addTask(task)
    }
}
