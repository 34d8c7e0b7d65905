/*
 * Shows onboarding as a horizontal, snapping RecyclerView with a TabLayout as its page indicator,
 * and keeps the two in step in both directions. The button leads to the main screen. Tapping a tab
 * smooth-scrolls the list to that page. When a swipe settles on a page, the matching tab is
 * selected. The isSelectedFromTab flag stops these two paths from driving each other. It is set
 * when a tab is tapped, and it is cleared when scrolling goes idle and in onResume.
 */
package com.briveto.qrpay.ui.login.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.briveto.qrpay.R
import com.briveto.qrpay.ui.login.adapter.OnboardingAdapter
import com.briveto.qrpay.ui.main.adapter.OnSnapPositionChangeListener
import com.briveto.qrpay.ui.main.adapter.SnapOnScrollListener
import com.briveto.qrpay.utils.attachSnapHelperWithListener

class OnboardingFragment : Fragment(), OnSnapPositionChangeListener {

    /**
     * True while a scroll started by a tab tap is running. For example, tapping tab 3 from page 0
     * snaps through pages 1 and 2. Without this flag, those snaps would select tabs 1 and 2, and
     * each selection would start a new scroll.
     */
    private var isSelectedFromTab: Boolean = false

    override fun onResume() {
        super.onResume()
        isSelectedFromTab = false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_onboarding, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatButton>(R.id.onboardingAction).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    findNavController().navigate(R.id.action_global_to_mainFragment)
                }
            }
        )
        val snapHelper = LinearSnapHelper()
        val adapter = OnboardingAdapter(requireContext())
        val layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.onboardingRecycler).apply {
            this.adapter = adapter
            this.layoutManager = layoutManager
            // Registers this fragment as the snap listener, so snap position changes arrive in
            // onSnapPositionChange.
            attachSnapHelperWithListener(this, snapHelper, SnapOnScrollListener.Behavior.NOTIFY_ON_SCROLL, this@OnboardingFragment)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // The end of a tab-driven scroll shows up as the idle state. Clearing the flag
                    // here lets later finger swipes update the tabs again.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        isSelectedFromTab = false
                    }
                    super.onScrollStateChanged(recyclerView, newState)
                }
            })
        }
        requireView().findViewById<TabLayout>(R.id.onboardingProgress).apply {
            // One tab per adapter page. onSnapPositionChange relies on tab indices matching page
            // positions.
            addTab(newTab())
            addTab(newTab())
            addTab(newTab())
            addTab(newTab())
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // Set before scrolling, so snap callbacks caused by this scroll leave the tabs
                    // alone.
                    isSelectedFromTab = true
                    requireView().findViewById<RecyclerView>(R.id.onboardingRecycler).smoothScrollToPosition(
                        tab?.position ?: 0
                    )
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {}

                override fun onTabReselected(tab: TabLayout.Tab?) {}

            })
            // If tab 0 is already selected, this reaches onTabReselected, which does nothing.
            // Otherwise onTabSelected scrolls to page 0.
            getTabAt(0)?.select()
        }
    }

    override fun onDefaultPickedPosition(position: Int) {}

    /**
     * getTabAt returns null for an out-of-range position, which skips the select. The select runs
     * onTabSelected, which sets the flag and scrolls to the page already shown. The next line
     * clears that flag so later swipes still move the tabs.
     */
    override fun onSnapPositionChange(position: Int) {
        if (!isSelectedFromTab) {
            requireView().findViewById<TabLayout>(R.id.onboardingProgress).getTabAt(position)?.select()
            isSelectedFromTab = false
        }
    }
}
