/*
 * Lets the user take a photo or pick an image, optionally crops it with UCrop, and reports the
 * saved file path. A dialog with camera, album and cancel buttons starts each path, and each path
 * first sets targetFile to a new timestamped file in the app's pictures directory. The camera path
 * asks for permission and then captures. The album path opens the system photo picker. When
 * cropping is on, the source image goes to UCrop, which writes targetFile. Every successful path
 * ends in setResult, which publishes the path and dismisses the dialog.
 */
package com.obtetec.gettaxi.bean

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import com.obtetec.util.GetMeApplication
import com.obtetec.util.MyDialog
import com.yalantis.ucrop.UCrop
import java.io.File
import java.io.FileOutputStream

class RentalGlobalPictureDialog(
    private val cropX: Int = 0,
    private val cropY: Int = 0,
    private val isCircle: Boolean = false,
) : MyDialog() {

    /**
     * Cropping is on only when both aspect parts are nonzero; the default of 0 turns it off.
     */
    val isCrop get() = cropX != 0 && cropY != 0
    /**
     * Built again on every access, but always with the same cache file name, so each capture
     * overwrites the last. The camera writes here only when cropping, and UCrop then writes the
     * final image to targetFile.
     */
    val tmpFile: File
        get() {
            val file =  File(requireContext().cacheDir, "camera_tmp.jpg")
            val parent = file.parentFile!!
            if (!parent.exists()) {
                parent.mkdirs()
            }
            return file
        }
    /**
     * toCamera and toAlbum set this before they launch anything, and every result handler reads
     * it, so the handlers depend on that order.
     */
    lateinit var targetFile: File
    /**
     * The labels are read from the application context because the dialog has no context of its
     * own while it is being constructed. The button order sets the positions: camera 0, album 1,
     * cancel 2.
     */
    init {
        val cam = GetMeApplication.context.getString( com.obtetec.gettaxi.R.string.mine_account_edit_cam)
        val camListener = OnClickListener { _, _ -> cameraPermissionLauncher.launch(Manifest.permission.CAMERA) }
        val file = GetMeApplication.context.getString(com.obtetec.gettaxi.R.string.mine_account_edit_file)
        val fileListener = OnClickListener { _, _ -> toAlbum() }
        val cancel = GetMeApplication.context.getString(com.obtetec.gettaxi.R.string.cancel)
        val cancelListener = OnClickListener { _, _ -> dismiss() }
        buttons = listOf(
            MyDialogButton(cam, camListener),
            MyDialogButton(file, fileListener),
            MyDialogButton(cancel, cancelListener),
        )
    }

    /**
     * Forwards the click to the button's own listener, passing this dialog and the position.
     */
    override fun onButtonClick(view: View, position: Int, button: MyDialogButton) {
        button.listener?.onClick(this, position)
    }

    /**
     * Launchers are registered as property initializers, so they exist before the fragment is
     * created, as the Activity Result API requires. A null uri means the user backed out; nothing
     * happens and the dialog stays open.
     */
    private val pickMediaLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri == null) {
            return@registerForActivityResult
        }
        if (isCrop) {
            gotoCrop(uri)
            return@registerForActivityResult
        }
        // Without cropping, the picked content is copied byte for byte into targetFile, so the
        // result is always a local file path.
        requireActivity().contentResolver.openInputStream(uri)!!.use { input ->
            FileOutputStream(targetFile).use { output ->
                input.copyTo(output)
            }
        }
        setResult(targetFile.absolutePath)
    }
    /**
     * TakePicture returns true only when an image was saved to the given uri. On false, the dialog
     * stays open.
     */
    private val cameraLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) {
        if (!it) return@registerForActivityResult
        if (isCrop) {
            gotoCrop(getUri(tmpFile))
            return@registerForActivityResult
        }
        // Without cropping, the camera has already written straight into targetFile.
        setResult(targetFile.absolutePath)
    }
    private val cropLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // A cancelled or failed crop ends without a result.
        if (it.resultCode != Activity.RESULT_OK) return@registerForActivityResult
        setResult(targetFile.absolutePath)
    }

    private val cameraPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            if (it) toCamera()
        }

    fun toCamera() {
        targetFile = File(
            requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!,
            "${System.currentTimeMillis()}.jpg"
        ).apply {
            parentFile?.let { if (!it.exists()) it.mkdirs() }
        }
        val uri = if (isCrop) {
            getUri(tmpFile)
        } else {
            getUri(targetFile)
        }
        cameraLauncher.launch(uri)
    }

    fun toAlbum() {
        targetFile = File(
            requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!,
            "${System.currentTimeMillis()}.jpg"
        ).apply {
            parentFile?.let { if (!it.exists()) it.mkdirs() }
        }
        pickMediaLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }

    fun gotoCrop(uri: Uri) {
        val options = UCrop.Options()
        // The crop aspect is cropX:cropY, so for example 1 and 1 gives a square. The output is
        // capped at 1000 by 1000 pixels.
        var intent = UCrop.of(uri, Uri.fromFile(targetFile))
            .withAspectRatio(cropX.toFloat(), cropY.toFloat())
            .withMaxResultSize(1000, 1000)
        // Circle mode dims everything outside a circle and hides the frame and grid; otherwise
        // UCrop's default options apply.
        if (isCircle) {
            options.let {
                it.setCircleDimmedLayer(true)
                it.setShowCropFrame(false)
                it.setShowCropGrid(false)
            }
            intent = intent.withOptions(options)
        }
        cropLauncher.launch(intent.getIntent(requireContext()))
    }

    fun setResult(result: String) {
        setFragmentResult(
            "request_picture",
            bundleOf("key" to result)
        )
        // The path is sent both as fragment result "request_picture" and through onActivityResult,
        // so a caller using either one receives it under "key".
        targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent().putExtras(bundleOf("key" to result)))
        dismiss()
    }

    /**
     * The target is recorded first, and the dialog is then shown on the target's parent manager.
     */
    fun show(fragment: Fragment, reqCode: Int) {
        setTargetFragment(fragment, reqCode)
        super.show(fragment.parentFragmentManager, "picture")
    }

    /**
     * Builds a content Uri with the authority packageName plus ".provider", which is what the
     * camera app receives.
     */
    fun getUri(file: File): Uri = FileProvider.getUriForFile(
        requireContext(),
        "${requireContext().packageName}.provider",
        file
    )

    companion object
}
