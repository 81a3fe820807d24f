/*
 * Screen for writing a location review: the user sets a score from 0 to 10, types text and
 * attaches images, then submits through CreateLocationReviewViewModel. Picked images are copied to
 * temp files on a background thread into tempFileList, which the copier classes also fill.
 * showImages renders that list and hands it to the view model. Re-picking deletes the files and
 * clears both the list and the view model's images.
 */
package com.weltario.weltario.main.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.main.data.LocationReviewCreateReturn
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.repositories.showError
import com.weltario.weltario.repositories.subscribeSuccess
import com.weltario.weltario.shop.Cells.ReviewImageCell
import com.weltario.weltario.shop.ViewModel.CreateLocationReviewViewModel
import com.weltario.weltario.utility.showToast
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.video.FilePickingActivity
import com.uber.autodispose.AutoDispose
import java.io.File
import kotlin.TypeCastException
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread as asyncUiThread
import org.threeten.bp.Instant

class CreateLocationReviewActivity: LanguageSupportActivity() {
  
  private lateinit var vm: CreateLocationReviewViewModel

  private lateinit var uploadImageButton: ConstraintLayout
  private lateinit var seekBar: SeekBar
  private lateinit var contentInput: EditText
  private lateinit var recyclerView: SimpleRecyclerView
  private lateinit var rePickView: TextView
  private lateinit var createReviewButton: Button
  private lateinit var currentScore: TextView
  /**
   * Written from background threads and read on the UI thread by showImages. It grows across
   * copies until cleanTempFile empties it.
   */
  internal val tempFileList: MutableList<File> = mutableListOf()
  /**
   * The score sent by createReview. It starts at 5 and the listener keeps it in step with the seek
   * bar.
   */
  var seekBarValue = 5
  
  companion object {
    /**
     * The caller receives RESULT_OK under its requestCode only after a review has been created.
     */
    fun startCreateLocationReviewActivity(activity: AppCompatActivity, locationId: String, requestCode: Int) {
      val intent =
        Intent(activity, CreateLocationReviewActivity::class.java)
      intent.putExtra(Constants.LOCATION_ID_TAG, locationId)
      activity.startActivityForResult(intent, requestCode)
    }
  }
  
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_create_location_review)
    
    this.vm = ViewModelProviders.of(this).get(CreateLocationReviewViewModel::class.java)
    
    // getStringExtra yields null when the extra is absent, and that null is passed on to vm.init.
    val locationId = intent.getStringExtra(Constants.LOCATION_ID_TAG)
    vm.init(locationId)
  
    uploadImageButton = findViewById(R.id.activity_create_location_review_add_image_layout)
    seekBar = findViewById(R.id.activity_create_location_review_seek_bar)
    contentInput = findViewById(R.id.activity_create_location_review_content_input)
    recyclerView = findViewById(R.id.activity_create_location_review_recyclerview)
    rePickView = findViewById(R.id.activity_create_location_review_repick)
    createReviewButton = findViewById(R.id.activity_create_location_review_create_review)
    currentScore = findViewById(R.id.activity_create_location_review_review_score_second)
    
    // The progress is set before the listener exists, so this fires no callback and currentScore
    // keeps its layout text at first.
    seekBar.progress = seekBarValue
    seekBar.max = 10
    
    seekBar.setOnSeekBarChangeListener(
      object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(
          seekBar: SeekBar?,
          progress: Int,
          fromUser: Boolean
        ) {
          // fromUser is ignored, so changes made in code also update the score.
          seekBarValue = progress
          currentScore.text = progress.toString()
        }
        override fun onStartTrackingTouch(seekBar: SeekBar?) {
        }
        override fun onStopTrackingTouch(seekBar: SeekBar?) {
        }
      }
    )
    
    // The score is the seekBarValue at click time. The subscription is tied to
    // onDestroyScopeProvide through AutoDispose.
    createReviewButton.setOnClickListener {
      vm.createReview(contentInput.text.toString(), seekBarValue)
        .uiThread()
        .showBlockLoading(this)
        .showError(this)
        .`as`(AutoDispose.autoDisposable(onDestroyScopeProvide))
        .subscribeSuccess {
          showToast(R.string.review_created)
          // The result is set before finish so that it reaches the caller's onActivityResult.
          setResult(Activity.RESULT_OK)
          this.finish()
        }
    }
    
    rePickView.setOnClickListener {
      resetImages()
    }
  
    uploadImageButton.setOnClickListener {
      startFilePicker()
    }
  }
  
  private fun startFilePicker() {
    val intent = Intent(this, FilePickingActivity::class.java)
    intent.putExtra(FilePickingActivity.PICK_IMAGE_ONLY, true)
    // Request code 0 is the one onActivityResult matches.
    startActivityForResult(intent, 0)
  }
  
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    if (requestCode == 0) {
      if (resultCode == Activity.RESULT_OK) {
        // A null intent or a missing "result" extra throws TypeCastException. Otherwise the
        // Serializable is cast unchecked to the list type.
        val mediaList = (data?.getSerializableExtra("result")
            ?: throw TypeCastException("null cannot be cast to non-null type kotlin.collections.List<com.weltario.weltario.video.FilePickingActivity.MediaInfo>")) as List<FilePickingActivity.MediaInfo>
        showLoadingDialog()
        doAsync {
          for (mediaInfo in mediaList) {
            // The temp file is created before the copy so a failed copy can delete it.
            val tempFile = File.createTempFile("ReviewTempData", Instant.now().epochSecond.toString())
  
            val sourceFile = File(mediaInfo.path)
            try {
              // A failed copy is logged; its temp file is deleted and not listed.
              sourceFile.copyTo(tempFile, true)
            } catch (e: Exception) {
              e.printStackTrace()
              tempFile.delete()
              continue
            }
            // For example, if three images are picked and the second copy fails, two files are
            // added.
            tempFileList.add(tempFile)
          }
          // This is the Anko uiThread under an alias, kept apart from the project's uiThread
          // imported above. View work must run on the main thread.
          asyncUiThread {
            this@CreateLocationReviewActivity.popLoadingDialog()
            this@CreateLocationReviewActivity.showImages()
          }
        }
      }
    }
  }
  
  /**
   * Every file in tempFileList is mapped to a cell on each call. The cells and the list stay
   * matched because resetImages empties both together.
   */
  internal fun showImages() {
    recyclerView.visibility = View.VISIBLE
    rePickView.visibility = View.VISIBLE
    recyclerView.addCells(
      tempFileList.map {
        ReviewImageCell(it.absolutePath)
      }
    )
    // INVISIBLE keeps the button's layout space, whereas resetImages restores it to VISIBLE.
    uploadImageButton.visibility = View.INVISIBLE
    vm.setImageList(tempFileList)
  }
  
  private fun resetImages() {
    cleanTempFile()
    recyclerView.visibility = View.GONE
    recyclerView.removeAllCells()
    rePickView.visibility = View.GONE
    uploadImageButton.visibility = View.VISIBLE
    vm.setImageList(listOf())
  }
  
  private fun cleanTempFile() {
    this.tempFileList.forEach {
      // The exists check skips files that are already gone. The result of delete is ignored.
      if (it.exists()) {
        it.delete()
      }
    }
    // The list is cleared after deletion so that showImages never lists the deleted paths.
    this.tempFileList.clear()
  }
  
  /**
   * This only delegates to the superclass. The temp files are deleted only through resetImages.
   */
  override fun onDestroy() {
    super.onDestroy()
  }
}
