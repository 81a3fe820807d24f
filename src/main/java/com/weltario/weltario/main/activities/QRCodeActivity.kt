/*
 * Scans QR codes with a ZBarView and hands each decoded text to MainActivity as the intent's data
 * URI, clearing activities above it. The camera preview runs only while the activity is started:
 * onStart begins spotting if camera permission is held, onStop stops the camera, and onDestroy
 * releases the view. Permission is requested through EasyPermissions, which calls mainLogic again
 * once the camera is granted.
 */
package com.weltario.weltario.main.activities

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zbar.ZBarView
import com.weltario.weltario.MainActivity
import com.weltario.weltario.R
import com.weltario.weltario.utility.showToast
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class QRCodeActivity : LanguageSupportActivity(), QRCodeView.Delegate {
    /**
     * Set when onCreate receives a saved state, which includes the pass that follows recreate(),
     * so mainLogic recreates at most once per fresh launch.
     */
    private var fromRecreate = false
    override fun onScanQRCodeSuccess(result: String?) {
        showToast(R.string.qr_code_success)
        val intent = Intent(this, MainActivity::class.java)
        intent.data = Uri.parse(result)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    override fun onScanQRCodeOpenCameraError() {

    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qrcode)
        if (savedInstanceState != null) {
            fromRecreate = true
        }
        // Must be assigned before mainLogic, onStart, onStop and onDestroy touch the lateinit
        // zBarView.
        zBarView = findViewById<ZBarView>(R.id.zbarview)
        zBarView.setDelegate(this)
        mainLogic()
        findViewById<ImageView>(R.id.back).setOnClickListener { onBackPressed() }
    }

    private lateinit var zBarView: ZBarView

    override fun onStart() {
        super.onStart()
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            zBarView.startSpotAndShowRect()
        }
    }

    override fun onStop() {
        zBarView.stopCamera()
        super.onStop()
    }

    override fun onDestroy() {
        zBarView.onDestroy()
        super.onDestroy()
    }


    /**
     * Request code 0 here must match the code passed to requestPermissions below, or
     * EasyPermissions will not re-run this method after the grant.
     */
    @AfterPermissionGranted(0)
    private fun mainLogic() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            zBarView.startSpotAndShowRect()
            // The recreated instance gets a non-null savedInstanceState, so fromRecreate is true
            // there and this branch does not loop.
            if (!fromRecreate)recreate()
        } else {
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.please_enable_camera_to_continue),
                0,
                Manifest.permission.CAMERA
            )
        }


    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding the result is what lets EasyPermissions find and invoke the
        // @AfterPermissionGranted(0) method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }


}
