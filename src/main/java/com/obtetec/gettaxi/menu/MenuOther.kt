/*
 * Shows a two-page screen, an ad fragment and a notification tab, that changes pages only through
 * the tab bar because swiping is turned off. On creation it wires the close button, tabs and pager
 * first. It then purges push records older than one hour from PayDB and sets the notification icon
 * from what remains. Last, it selects the tab named by the optional "tabIndex" extra. Each PayDB
 * use opens and closes its own connection.
 */
package com.obtetec.gettaxi.menu

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayout
import com.obtetec.gettaxi.ModuleActivity
import com.obtetec.gettaxi.bean.PushRecBean
import com.obtetec.gettaxi.databinding.ActivityMenuOtherBinding
import com.obtetec.gettaxi.pay.PayDB
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class MenuOther : ModuleActivity(), TabLayout.OnTabSelectedListener {

	lateinit var binding: ActivityMenuOtherBinding

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		binding = ActivityMenuOtherBinding.inflate(layoutInflater);
		setContentView(binding.root)

		// Must run before init, because the tab listener and adapter have to exist for a tab
		// selected there to also move the pager.
		setListener()
		init();
	}

	private fun setListener() {
		binding.btnClose.setOnClickListener {
			finish();
		}
		binding.tabLayout.addOnTabSelectedListener(this);
		binding.viewPager.adapter = object : FragmentStateAdapter(this) {
			override fun getItemCount(): Int = 2

			override fun createFragment(position: Int): Fragment {
				return when (position) {
					0 -> MainMenuAdFragment()
					1 -> MenuNotifyTab()
					else -> Fragment()
				}

			}

		}
	}

	private fun init() {
		val extras = intent.getExtras();
		val payDB = PayDB(this);
		payDB.open();
		val pushRecList = payDB.getPushRecList();
		payDB.close();
		// Runs before the icon check so the icon reflects the table after expired rows are gone.
		filterExpireRecord(pushRecList);
		checkNotificationStatus();
		binding.viewPager.setUserInputEnabled(false);
		if (extras != null) {
			// getInt gives 0 when the key is absent, and an index past the last tab yields null,
			// so nothing is selected. Selecting the already selected first tab only reaches
			// onTabReselected, and the pager stays put.
			val index = extras.getInt("tabIndex");
			binding.tabLayout.getTabAt(index)?.select()
		}
	}

	override fun onTabSelected(tab: TabLayout.Tab?) {
		binding.viewPager.setCurrentItem(tab!!.getPosition());
	}

	override fun onTabUnselected(tab: TabLayout.Tab?) {
	}

	override fun onTabReselected(tab: TabLayout.Tab?) {

	}

	fun checkNotificationStatus() {
		val payDB = PayDB(this);
		payDB.open();
		// The icon shows only when PayDB reports unread notifications and at least one push record
		// remains.
		binding.btnNotifyIcon.visibility = if (payDB.isNotificationUnread() && payDB.getPushRecList().size > 0) View.VISIBLE else View.GONE;
		payDB.close();
	}

	fun filterExpireRecord(pushList: ArrayList<PushRecBean>) {
		val iterator = pushList.iterator();
		while(iterator.hasNext()) {
			var bean = iterator.next();
			// Records with no saveTime are kept. For the rest, the age comes from the date field,
			// parsed in the device's default time zone.
			if (bean.saveTime != null && bean.saveTime.length > 0) {
				try {
					val date = bean.date;
					val simpleDateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					val parseDate = simpleDateFormat.parse(date);
					val now = Date(Calendar.getInstance().getTime().getTime());
					val interval = now.getTime() - parseDate.getTime();
					// One hour is 3,600,000 ms. A record dated 90 minutes ago gives 5,400,000, so
					// it is deleted from the database and from the list.
					if (interval >= 60 * 60 * 1000) {
						val payDB = PayDB(this);
						payDB.open();
						payDB.deletePushRec(bean.notifyId);
						payDB.close();
						iterator.remove()
					}
				} catch (e: ParseException) {
					// A date that cannot be parsed leaves the record in place.
					e.printStackTrace()
				}
			}
		}
	}
}
