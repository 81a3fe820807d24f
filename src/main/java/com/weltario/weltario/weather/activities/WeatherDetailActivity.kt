/*
 * Shows one city's current weather and a seven-slot daily forecast for the city id passed in the
 * launching intent under Constants.CITY_ID_TAG. onCreate sets up the header, whose search text
 * opens WeatherSearchActivity. It then subscribes once to MainRepository.getWeather and fills
 * every view inside that callback. AutoDispose ties the subscription to onDestroyScopeProvide, so
 * it is disposed when that scope ends.
 */
package com.weltario.weltario.weather.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.utility.toTemperatureString
import com.weltario.weltario.utility.toTimeString
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.views.HeaderSearchView
import com.weltario.weltario.weather.data.DataWeather
import com.uber.autodispose.AutoDispose
import io.reactivex.functions.Consumer
import java.text.SimpleDateFormat
import java.util.TimeZone

class WeatherDetailActivity : LanguageSupportActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before any findViewById call below, or those lookups find
        // nothing.
        setContentView(R.layout.activity_weather_detail)

        findViewById<HeaderSearchView>(R.id.activity_weather_detail_header).loadUserProfile(this)
        findViewById<HeaderSearchView>(R.id.activity_weather_detail_header).setSearchTextViewOnClickListener(View.OnClickListener {
            startActivity(Intent(this, WeatherSearchActivity::class.java))
        })

        // This may be null if the launcher set no extra; the isNullOrEmpty check below then skips
        // loading and leaves the layout's default contents.
        val cityId = intent.getStringExtra(Constants.CITY_ID_TAG)

        // One formatter serves today's label and every daily slot, and the EEEE pattern gives the
        // full weekday name in the app's chosen locale. UTC is fixed so the weekday comes from the
        // timestamp as stored, without the device's zone moving it across midnight.
        val sdfDayOfWeek = SimpleDateFormat("EEEE", WeltarioPreferenceManager.currentLocale)
        sdfDayOfWeek.timeZone = TimeZone.getTimeZone("UTC")

        if (!cityId.isNullOrEmpty())
            // uiThread() moves delivery onto the main thread, which the callback needs because it
            // writes to views.
            MainRepository.getWeather(cityId).uiThread()
                    .`as`(AutoDispose.autoDisposable(onDestroyScopeProvide))
                    .subscribe(object : Consumer<DataWeather> {
                        override fun accept(weather: DataWeather) {

                            findViewById<TextView>(R.id.city_name).text = weather.city.name.parse()
                            findViewById<TextView>(R.id.time).text = weather.local_time.toTimeString()
                            findViewById<TextView>(R.id.temperature).text = weather.current_temp.toTemperatureString()
                            findViewById<TextView>(R.id.today_day_of_week).text = sdfDayOfWeek.format(weather.local_time)

                            Glide.with(this@WeatherDetailActivity)
                                    .load(weather.image?.url)
                                    .into(findViewById<ImageView>(R.id.image))

                            findViewById<TextView>(R.id.today_temp_max).text = weather.today_temp_max.toTemperatureString()
                            findViewById<TextView>(R.id.today_temp_min).text = weather.today_temp_min.toTemperatureString()


                            // These are the seven fixed forecast slots; weather.daily fills them
                            // by position, so the first entry goes into daily1.
                            val list = listOf(*arrayOf(
                                    findViewById<ViewGroup>(R.id.daily1),
                                    findViewById<ViewGroup>(R.id.daily2),
                                    findViewById<ViewGroup>(R.id.daily3),
                                    findViewById<ViewGroup>(R.id.daily4),
                                    findViewById<ViewGroup>(R.id.daily5),
                                    findViewById<ViewGroup>(R.id.daily6),
                                    findViewById<ViewGroup>(R.id.daily7)
                            ))
                            // cnt is the slot index for the current daily entry, so the third
                            // entry (cnt 2) goes into daily3. Slots after the last entry keep what
                            // the layout shows.
                            var cnt = 0
                            weather.daily.forEach {

                                // Lookups go through list[cnt] because every slot reuses the same
                                // child ids; an activity-wide findViewById would only reach the
                                // first slot's views.
                                list[cnt].findViewById<TextView>(R.id.temp_min).text = it.temp_min.toTemperatureString()
                                list[cnt].findViewById<TextView>(R.id.temp_max).text = it.temp_max.toTemperatureString()

                                Glide.with(this@WeatherDetailActivity)
                                        .load(it.image?.url)
                                        .into(list[cnt].findViewById<ImageView>(com.weltario.weltario.R.id.image))

                                list[cnt].findViewById<TextView>(R.id.day_of_week).text = sdfDayOfWeek.format(it.dt)

                                cnt++

                            }

                        }

                    })

    }

}
