/*
 * Acts as the entry point for a shared post link. It reads a post id from the link, loads that
 * post with a blocking loading indicator shown, and then replaces itself with the post detail
 * screen. An id of zero or below sends the user to the city view instead. No layout is set, so
 * this activity only stays visible while the request runs.
 */
package com.weltario.weltario.main.activities

import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.weltario.weltario.Constants
import com.weltario.weltario.extension.startCityViewActivity
import com.weltario.weltario.extension.startPostDetailActivity
import com.weltario.weltario.repositories.PostDataPool
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.repositories.subscribeSuccess
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.viewModels.PostDetailViewModel
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable

class StartPostDetailActivity : LanguageSupportActivity() {
    private lateinit var vm : PostDetailViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        vm = ViewModelProviders.of(this).get(PostDetailViewModel::class.java)

        // The id comes from the incoming app link under the post id share parameter; the check
        // below treats zero or any negative value as no usable id.
        val cId : Int = Constants.getAppLinkQueryId(this, Constants.SHARE_LINK_PARAMETER_POST_ID, CityViewActivity::class.java)

        if(cId > 0){
            vm.getPostById(cId).uiThread()
                .showBlockLoading(this)
                .`as`(AutoDispose.autoDisposable(onDestroyScopeProvide))
                .subscribeSuccess {
                    // Finishing before starting the next screen keeps this intermediate activity
                    // out of the back stack, so pressing back from the detail screen does not
                    // return here.
                    finish()
                    // The single fetched post is wrapped as a one-item list of observables, the
                    // form PostDataPool.createFromList accepts.
                    startPostDetailActivity(PostDataPool.createFromList(listOf(Observable.just(it))))
                }
        }else{
            finish()
            startCityViewActivity()
        }
    }
}
