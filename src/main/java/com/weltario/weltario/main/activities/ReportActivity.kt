/*
 * Lets the user pick one reason from a list of boxes and submit it as a report against a user,
 * post or comment. Each box is bound by setupOnclick to its RadioButton and reason string, and a
 * click moves the single selection and the pending reason text together. The report button sends
 * the reason text, the target id as a string, and the report type through MainRepository, showing
 * a blocking loader. Only a SUCCESS result shows a toast and closes the screen; any other status
 * leaves it open.
 */
package com.weltario.weltario.main.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.weltario.weltario.R
import com.weltario.weltario.main.data.DataIssueRequest
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.utility.showToast
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.views.RadioButton
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ObservableSubscribeProxy
import kotlinx.android.synthetic.main.activity_report.*

class ReportActivity : LanguageSupportActivity() {
    // REPORT_TYPE_TAG and REPORT_ID_TAG are the intent extra keys read in onCreate; the other
    // three are the values sent as the report type.
    companion object {
        val REPORT_TYPE_USER = "user"
        val REPORT_TYPE_POST = "post"
        val REPORT_TYPE_COMMENT = "comment"
        val REPORT_TYPE_TAG = "report_type_tag"
        val REPORT_ID_TAG = "report_id"

        /**
         * Builds the intent that opens this screen for reporting the comment with the given id.
         */
        fun startReportCommentActivity(context: Context, commentId: Int) {
            val intent = Intent(context, ReportActivity::class.java)
            intent.putExtra(REPORT_TYPE_TAG, REPORT_TYPE_COMMENT)
            intent.putExtra(REPORT_ID_TAG, commentId)
            context.startActivity(intent)
        }
    }

    // Defaults that onCreate overwrites from the launching intent.
    private var reportType = REPORT_TYPE_USER;private var reportID = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report)
        reportType = intent.getStringExtra(REPORT_TYPE_TAG)
        // Falls back to -1 when the intent carries no id, and that -1 is then sent as the string
        // "-1".
        reportID = intent.getIntExtra(REPORT_ID_TAG, -1)
        // Both lateinit fields are set here so a report sent without any box click uses the
        // sexual-content reason, already shown as selected.
        reportString = resources.getString(R.string.report_reason_sex)
        currentSelectedRadioButton = activity_report_sexual_selected
        currentSelectedRadioButton.isSelected = true
        setupOnclick(activity_report_sex_box, activity_report_sexual_selected, R.string.report_reason_sex)
        setupOnclick(activity_report_political_box, activity_report_political_selected, R.string.report_reason_political)
        setupOnclick(activity_report_criminal_box, activity_report_criminal_selected, R.string.report_reason_criminal)
        setupOnclick(
            activity_report_harassment_box,
            activity_report_harassment_selected,
            R.string.report_reason_harrassment
        )
        setupOnclick(
            activity_report_sexually_underage_box,
            activity_report_se,
            R.string.report_reason_underage
        )
        setupOnclick(
            activity_report_account_hijacing_box,
            activity_report_account_selected,
            R.string.report_reason_account_hijacking
        )
        setupOnclick(
            activity_report_self_harm_box,
            activity_report_self_harm_selected,
            R.string.report_reason_suspected_self_harm
        )
        setupOnclick(
            activity_report_spm_box,
            activity_report_spam_selected,
            R.string.report_reason_spam
        )
        setupOnclick(
            activity_report_ranking_box,
            activity_report_ranking_selected,
            R.string.report_reason_ranking
        )
        setupOnclick(activity_report_hate_box, activity_report_hate_selected, R.string.report_reason_hate)
        setupOnclick(
            activity_report_regulated_box,
            activity_report_regulated_selected,
            R.string.report_reason_regulated_goods_and_service
        )
        setupOnclick(
            activity_report_child_explotation_box,
            activity_report_child_selected,
            R.string.report_reason_child_expliotation
        )
        setupOnclick(
            activity_report_malicious_box,
            activity_report_malicious_selected,
            R.string.report_reason_malicious
        )
        setupOnclick(
            activity_report_others_box,
            activity_report_others_selected,
            R.string.report_reason_others
        )
        report.setOnClickListener {
            // The reason is sent as the resource text resolved for the current locale, not as a
            // code. The subscription is disposed through onDestroyScopeProvide, so a result
            // arriving after the activity is destroyed is not handled.
            MainRepository.reportIssue(DataIssueRequest(reportString, reportID.toString(), reportType)).uiThread()
                .showBlockLoading(this)
                .`as`(AutoDispose.autoDisposable<Resource<Any>>(onDestroyScopeProvide))
                .subscribe {
                    when (it.status) {
                        Resource.Companion.Status.SUCCESS -> {
                            showToast(R.string.report_success)
                            finish()
                        }
                        else -> {}
                    }
                }
        }
    }

    lateinit var reportString: String
    lateinit var currentSelectedRadioButton: RadioButton
    // Keeps exactly one RadioButton selected: a click deselects the current one, records the new
    // one, and replaces reportString with the text of stringID, so the text sent always matches
    // the visible selection.
    private fun setupOnclick(
        box: View,
        selectedImage: RadioButton,
        stringID: Int
    ) {
        box.setOnClickListener {
            reportString = resources.getString(stringID)
            currentSelectedRadioButton.isSelected = false
            currentSelectedRadioButton = selectedImage
            currentSelectedRadioButton.isSelected = true
        }
    }
}
