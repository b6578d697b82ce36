/*
 * Shows a fixed vertical list of four recommended apps and passes the tapped entry's package name
 * to AppHelper.openMarketDetails. initListeners makes the back button call finish and then builds
 * the list. The steps run in this order: the adapter is created, populateApps fills it, it is
 * attached to the RecyclerView, and only then is its click listener set. The adapter field is the
 * only state these steps share.
 */
package relax.sleep.relaxation.sleepingsounds.activity

import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zhengo.zhengo.sleep.R
import relax.sleep.relaxation.sleepingsounds.adapter.AppRecommendAdapter
import relax.sleep.relaxation.sleepingsounds.entity.AppRecommend
import relax.sleep.relaxation.sleepingsounds.utils.AppHelper
import androidx.recyclerview.widget.DividerItemDecoration
import unnamed.Logger2

class MoreAppsActivity : BaseActivity() {
    /**
     * Null until initRecyclerView creates it; populateApps and setItemClickListener reach it
     * through safe calls, so calling either one earlier silently does nothing.
     */
    private var recommendAdapter: AppRecommendAdapter? = null

    override fun getLayoutId(): Int = R.layout.activity_more_apps

    override fun initListeners() {
        findViewById<ImageView>(R.id.action_back).setOnClickListener {
            finish()
        }
        initRecyclerView()
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.more_apps_recycler_view).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.more_apps_recycler_view).layoutManager =
                LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.more_apps_recycler_view).addItemDecoration(
                DividerItemDecoration(
                        this,
                        LinearLayoutManager.VERTICAL
                )
        )
        // The adapter must exist before populateApps runs, because populateApps fills it through
        // the field before it is attached to the view.
        recommendAdapter =
                AppRecommendAdapter()
        populateApps()
        findViewById<RecyclerView>(R.id.more_apps_recycler_view).adapter =
                recommendAdapter
        setItemClickListener()
    }


    /**
     * Builds the entries in display order (alarm clock, lullaby, binaural beats, meditation
     * music), each with a localized name and description, a hard-coded package name and a mipmap
     * icon. It then hands the whole list to the adapter in one setNewData call.
     */
    private fun populateApps() {
        val apps: MutableList<AppRecommend> = ArrayList()
        val recommend = AppRecommend()
        recommend.appName = getString(R.string.alarm_clock)
        recommend.packageName = "alarm.loudalarm.alarmapp.morningalarm.alarmclock"
        recommend.iconId = R.mipmap.ic_alarm_clock
        recommend.description = getString(R.string.alarm_clock_msg)
        apps.add(recommend)

        val lullaby = AppRecommend()
        lullaby.appName = getString(R.string.lullaby)
        lullaby.packageName = "lullabies.babylullaby.lullabymusic.babymusic.lullaby"
        lullaby.iconId = R.mipmap.ic_launcher_lullaby
        lullaby.description = getString(R.string.lullaby_msg)
        apps.add(lullaby)

        val binauralBeats = AppRecommend()
        binauralBeats.appName = getString(R.string.binaural_beats)
        binauralBeats.packageName = "binaural.studymusic.brainwave.focusmusic.binauralbeats"
        binauralBeats.iconId = R.mipmap.ic_binaural_beats
        binauralBeats.description = getString(R.string.binarual_beats_msg)
        apps.add(binauralBeats)

        val music = AppRecommend()
        music.appName = getString(R.string.meditation_music)
        music.packageName = "yoga.meditation.yogamusic.meditationmusic"
        music.iconId = R.mipmap.ic_meditation_music
        music.description = getString(R.string.meditation_app_info)
        apps.add(music)
        recommendAdapter?.setNewData(apps)
    }


    private fun setItemClickListener(){
        // The clicked view is ignored; only the position is used to look the entry up again in the
        // adapter.
        recommendAdapter?.setOnItemClickListener{adapter, _, position: Int ->
            run {
                val appRecommend: AppRecommend
                // If the item at that position cannot be read as an AppRecommend, the error is
                // logged and return@run leaves the lambda, so nothing is opened.
                try {
                   appRecommend = adapter.getItem(position) as AppRecommend
                } catch (e: Exception) {
                    Logger2.logError(e.toString())
                    return@run
                }
                Logger2.logDebug("position: $position ,item：$appRecommend")
                // The package name set in populateApps is the value passed on here.
                AppHelper.openMarketDetails(appRecommend.packageName)
            }
        }
    }


}
