/*
 * Lists weather entries for the city id given in the launching intent, with paging and a
 * tap-through to WeatherDetailActivity. onCreate wires the header search to WeatherSearchActivity,
 * gets WeatherListingViewModel and initialises it with the id. It then hands the view model's
 * weatherObs stream to a RecyclerViewListHelper, which turns each DataWeather into a
 * WeatherListingCell. The helper asks for more entries through onGetMore, and a tapped cell
 * launches the detail screen with that entry's city_id.
 */
package com.weltario.weltario.weather.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.views.HeaderSearchView
import com.weltario.weltario.weather.cells.WeatherListingCell
import com.weltario.weltario.weather.data.DataWeather
import com.weltario.weltario.weather.viewModels.WeatherListingViewModel
import com.weltario.weltario.widget.RecyclerViewListHelper

class WeatherListingActivity : LanguageSupportActivity() {

    private lateinit var weatherRecyclerView: SimpleRecyclerView

    private lateinit var weatherHelper: RecyclerViewListHelper<DataWeather>

    private lateinit var weatherVm: WeatherListingViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_weather_listing)

        val cityId = intent.getStringExtra(Constants.CITY_ID_TAG)

        findViewById<HeaderSearchView>(R.id.activity_weather_listing_header).loadUserProfile(this)
        findViewById<HeaderSearchView>(R.id.activity_weather_listing_header).setSearchTextViewOnClickListener(View.OnClickListener {
            startActivity(Intent(this, WeatherSearchActivity::class.java))
        })

        weatherRecyclerView = findViewById(R.id.weather_listing_recycler_view)
        // The provider keeps the same view model across configuration changes. init must run
        // before the helper below reads weatherObs.
        weatherVm = ViewModelProviders.of(this).get(WeatherListingViewModel::class.java)
        weatherVm.init(cityId)

        weatherHelper = object : RecyclerViewListHelper<DataWeather>(weatherRecyclerView, weatherVm.weatherObs, onDestroyScopeProvide) {

            override fun onGetMore() {
                weatherVm.getMore()
            }

            override fun getCellFromData(data: DataWeather, postition: Int): SimpleCell<*, *> {
                val cell = WeatherListingCell(data)
                cell.setOnCellClickListener(object : SimpleCell.OnCellClickListener<DataWeather> {
                    override fun onCellClicked(it: DataWeather) {
                        // The tapped entry's city_id is passed under the same key that this screen
                        // and WeatherDetailActivity read their id from.
                        startActivity(Intent(this@WeatherListingActivity, WeatherDetailActivity::class.java)
                                .putExtra(Constants.CITY_ID_TAG, it.city_id)
                        )
                    }

                })
                return cell
            }

        }

    }

}
