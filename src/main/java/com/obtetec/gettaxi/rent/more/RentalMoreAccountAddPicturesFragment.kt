/*
 * Lets the user add the front and back photos of the driving licence or of the ID card (the
 * navigation destination decides which). Each image button opens RentalGlobalPictureDialog; the
 * picked file is uploaded through RentalImageRepository and its URL shown on the button. Store
 * writes both URLs into the bridge record with BridgeHttpClient, keeping the record's id, and goes
 * back; the server then reviews the documents.
 */
package com.obtetec.gettaxi.rent.more

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import com.obtetec.gettaxi.BaseRentFragment
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.bean.RentalGlobalPictureDialog
import com.obtetec.gettaxi.bean.RentalGlobalVariable
import com.obtetec.gettaxi.databinding.FragmentRentalMoreAccountAddPicturesBinding
import com.obtetec.gettaxi.rent.Repository.RentalImageRepository
import com.obtetec.gettaxi.rent.temp.BridgeHttpClient

class RentalMoreAccountAddPicturesFragment : BaseRentFragment() {
    override val showBottomBar: Boolean? = false

    lateinit var binding: FragmentRentalMoreAccountAddPicturesBinding

    /**
     * Read from the nav controller each time it is used, so it reflects the destination now on
     * screen. The same class serves the licence destination, and every other destination counts as
     * the ID card.
     */
    private val isLicense: Boolean
        get() = findNavController().currentDestination?.id == R.id.moreAccountAddLicenseFragment

    /**
     * Start from the URLs already in the bridge record and are replaced by each upload; store
     * sends exactly these two values.
     */
    private var frontUrl: String? = null
    private var backUrl: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentRentalMoreAccountAddPicturesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When bridge is null both URLs stay null, and the buttons show nothing until a picture is
        // uploaded.
        val bridge = RentalGlobalVariable.rentalBridge
        if (isLicense) {
            binding.textTitle.setText(R.string.rent_license_title)
            binding.textDescription.setText(R.string.rent_license_description)
            frontUrl = bridge?.drivingLicense?.drivingLicenseFrontPhotoUrl
            backUrl = bridge?.drivingLicense?.drivingLicenseBackPhotoUrl
        } else {
            binding.textTitle.setText(R.string.rent_id_card_title)
            binding.textDescription.setText(R.string.rent_id_card_description)
            frontUrl = bridge?.idCard?.idCardFrontPhotoUrl
            backUrl = bridge?.idCard?.idCardBackPhotoUrl
        }
        binding.textFront.setText(R.string.rent_picture_front)
        binding.textBack.setText(R.string.rent_picture_back)
        showImage(binding.btnImgFront, frontUrl)
        showImage(binding.btnImgBack, backUrl)

        binding.btnBack.setOnClickListener { findNavController().popBackStack() }
        // The request code passed to the dialog comes back as requestCode in onActivityResult,
        // which is how the picked file is tied to the front or the back.
        binding.btnImgFront.setOnClickListener { RentalGlobalPictureDialog().show(this, REQUEST_FRONT) }
        binding.btnImgBack.setOnClickListener { RentalGlobalPictureDialog().show(this, REQUEST_BACK) }
        binding.btnStore.setOnClickListener { store() }
    }

    @Deprecated("RentalGlobalPictureDialog reports the picked file through onActivityResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The dialog puts the picked file's path in the "key" extra; a cancelled pick or an empty
        // path returns here with nothing changed.
        val path = data?.getStringExtra("key")
        if (resultCode != Activity.RESULT_OK || path.isNullOrEmpty()) return
        // Results for any other request code are ignored.
        if (requestCode != REQUEST_FRONT && requestCode != REQUEST_BACK) return
        launchWithLoading {
            val type = if (isLicense) "DrivingLicense" else "IdCard"
            // The returned URL is stored as is. If it is null or empty, the button keeps its old
            // image, but store then refuses with the missing-picture message.
            val url = RentalImageRepository.uploadImg(path, type)
            if (requestCode == REQUEST_FRONT) {
                frontUrl = url
                showImage(binding.btnImgFront, url)
            } else {
                backUrl = url
                showImage(binding.btnImgBack, url)
            }
        }
    }

    private fun showImage(button: ImageButton, url: String?) {
        // A null or empty URL leaves whatever the button already shows.
        if (!url.isNullOrEmpty()) Glide.with(this).load(url).into(button)
    }

    private fun store() {
        // Both sides are required; with either one missing, nothing is sent.
        if (frontUrl.isNullOrEmpty() || backUrl.isNullOrEmpty()) {
            showDialog(msg = getString(R.string.rent_picture_missing))
            return
        }
        launchWithLoading {
            val token = RentalGlobalVariable.accessToken
            val bridge = RentalGlobalVariable.rentalBridge
            val ok = if (isLicense) {
                // The record's existing id, and for the licence its name, are sent back with the
                // two URLs; the trailing argument is always null here.
                BridgeHttpClient.patchDrivingLicense(
                    token, bridge?.drivingLicense?.id, bridge?.drivingLicense?.name, frontUrl, backUrl, null
                )
            } else {
                BridgeHttpClient.patchIdCard(token, bridge?.idCard?.id, frontUrl, backUrl, null)
            }
            if (ok) {
                // After a successful patch the whole bridge is fetched again, so the cached record
                // holds the new URLs the next time this screen reads it.
                RentalGlobalVariable.rentalBridge = BridgeHttpClient.getBridge(token, listOf("all"))
                findNavController().popBackStack()
            } else {
                showDialog(msg = getString(R.string.rent_picture_store_failed))
            }
        }
    }

    companion object {
        /**
         * The two codes only need to differ from each other and from any other request code
         * delivered to this fragment.
         */
        private const val REQUEST_FRONT = 1
        private const val REQUEST_BACK = 2
    }
}
