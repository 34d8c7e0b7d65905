/*
 * Runs a three-page help carousel: a horizontal RecyclerView of images snaps one page at a time
 * and is kept in step with a TabLayout of three tabs and with per-page title and description text.
 * Picking a tab scrolls the recycler and sets isSelectedFromTab, so snap callbacks fired during
 * that scroll are ignored. The flag is cleared when scrolling goes idle and on resume. A snap made
 * by swiping selects the matching tab and updates the text.
 */
package com.briveto.qrpay.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.briveto.qrpay.R
import com.briveto.qrpay.ui.main.adapter.HelpAdapter
import com.briveto.qrpay.ui.main.adapter.OnSnapPositionChangeListener
import com.briveto.qrpay.ui.main.adapter.SnapOnScrollListener
import com.briveto.qrpay.utils.attachSnapHelperWithListener
import kotlinx.android.synthetic.main.fragment_help.view.*

class HelpFragment : Fragment(), OnSnapPositionChangeListener {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_help, container, false)

    private fun View.setupHelpFragmentUI() {
        helpToolbar.setNavigationOnClickListener { findNavController().popBackStack() }
        attachSnapHelperWithListener(
            helpImageRecycler, LinearSnapHelper(), SnapOnScrollListener.Behavior.NOTIFY_ON_SCROLL,
            this@HelpFragment
        )
        helpImageRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Clearing the flag once the recycler stops lets the next swipe's snap update the
                // tab and text again.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) isSelectedFromTab = false
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
        // Three tabs, one for each image that HelpAdapter supplies, so a tab index equals a
        // recycler position.
        repeat(3) {
            helpProgress.addTab(helpProgress.newTab())
        }
        helpProgress.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                isSelectedFromTab = true
                // A null tab falls back to the first page.
                val position = tab?.position ?: 0
                helpImageRecycler.smoothScrollToPosition(position)
                updateHint(position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
        helpProgress.getTabAt(0)?.select()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        HelpAdapter(requireContext()).apply {
            view.helpImageRecycler.adapter = this
            // Horizontal and not reversed, so position 0 is the leftmost page and matches tab 0.
            view.helpImageRecycler.layoutManager =
                LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        }
        view.setupHelpFragmentUI()
    }

    // Handles a snap made by swiping. Selecting the tab runs onTabSelected, which sets the flag to
    // true, so the flag is reset right after to keep later snaps working.
    override fun onSnapPositionChange(position: Int) {
        if (!isSelectedFromTab) {
            requireView().helpProgress.getTabAt(position)?.select()
            isSelectedFromTab = false
            updateHint(position)
        }
    }

    override fun onDefaultPickedPosition(position: Int) {}

    // Set while the recycler scrolls because a tab was picked, so snap callbacks are ignored
    private var isSelectedFromTab = false
    // Sets the title and description for page 0, 1 or 2, and any other value changes nothing.
    // Pages 1 and 2 also scroll the recycler to that page, but page 0 does not.
    private fun updateHint(hint: Int) {
        hint.apply {
            when (hint) {
                0 -> {
                    requireView().helpTitle.text = getString(R.string.help_title_1)
                    requireView().helpDescription.text = getString(R.string.help_description_1)
                }
                1 -> {
                    requireView().helpImageRecycler.smoothScrollToPosition(1)
                    requireView().helpTitle.text = getString(R.string.help_title_2)
                    requireView().helpDescription.text = getString(R.string.help_description_2)
                }
                2 -> {
                    requireView().helpImageRecycler.smoothScrollToPosition(2)
                    requireView().helpTitle.text = getString(R.string.help_title_3)
                    requireView().helpDescription.text = getString(R.string.help_description_3)
                }
            }
        }
    }

    // Clears a flag left set by a tab scroll that stopped before reaching idle, which would
    // otherwise block snap updates.
    override fun onResume() {
        super.onResume()
        isSelectedFromTab = false
    }
}
