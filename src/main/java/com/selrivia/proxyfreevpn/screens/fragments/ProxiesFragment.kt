/*
 * Shows the countries and their servers in an expandable list and records the user's choice of
 * proxy. The list is loaded from the repository once and is kept by the fragment, so a recreated
 * view reuses it. Tapping a country selects it at once. Tapping a server stores its positions and
 * asks for a rewarded ad, and only onReward applies that selection. Either path clears every flag,
 * writes the choice to keyStorage and calls the host activity through OnFragmentListener, which
 * onAttach requires.
 */
package com.selrivia.proxyfreevpn.screens.fragments

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ExpandableListView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.selrivia.proxyfreevpn.App
import com.selrivia.proxyfreevpn.R
import com.selrivia.proxyfreevpn.ad.AdRewardCallback
import com.selrivia.proxyfreevpn.data.DataRepository
import com.selrivia.proxyfreevpn.data.KeyStorage
import com.selrivia.proxyfreevpn.model.CountryServer
import com.selrivia.proxyfreevpn.screens.adapters.CountryServerAdapter
import com.selrivia.proxyfreevpn.screens.interfaces.CountryServerListener
import io.reactivex.disposables.Disposable
import javax.inject.Inject

class ProxiesFragment : Fragment(R.layout.fragment_proxies), CountryServerListener, AdRewardCallback {
    private var listener: OnFragmentListener? = null
    private var countryServers: List<CountryServer> = ArrayList()
    private var disposable: Disposable? = null
    /**
     * These hold the positions from the last tap; onReward reads them later, after the ad, so they
     * must outlive onClickItem.
     */
    private var groupPos: Int = 0
    private var childPos: Int = 0

    @Inject
    lateinit var dataRepository: DataRepository

    @Inject
    lateinit var keyStorage: KeyStorage

    override fun onCreate(savedInstanceState: Bundle?) {
        (requireActivity().applicationContext as App).component.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list outlives the view, so a view rebuilt from the back stack gets its adapter
        // without a new request.
        if (countryServers.isEmpty()) {
            disposable = dataRepository.getCountries().subscribe({ countries ->
                countryServers = countries
                initAdapter()
            }, {
                // After an error the list stays empty, so the next onViewCreated subscribes again.
                Toast.makeText(requireContext(), R.string.error, Toast.LENGTH_LONG).show()
            })
        } else {
            initAdapter()
        }

    }

    private fun initAdapter() {
        // The result can arrive after the view has been destroyed; in that case there is no list
        // to fill and setup is skipped.
        if (view?.let { requireView().findViewById<ExpandableListView>(R.id.elv) } != null) {
            requireView().findViewById<ExpandableListView>(R.id.elv).setAdapter(
                CountryServerAdapter(
                    requireContext(),
                    this,
                    countryServers
                )
            )
            // Every group starts expanded; with 3 countries, groups 0, 1 and 2 are opened.
            for (i in 0 until countryServers.size) {
                requireView().findViewById<ExpandableListView>(R.id.elv).expandGroup(i)
            }
        }
    }

    override fun onExpandGroup(groupPosition: Int, isExpanded: Boolean) {
        // The adapter passes the group's current state, so the group toggles: an expanded group
        // collapses and a collapsed one expands.
        if (isExpanded) {
            requireView().findViewById<ExpandableListView>(R.id.elv).collapseGroup(groupPosition)
        } else {
            requireView().findViewById<ExpandableListView>(R.id.elv).expandGroup(groupPosition)
        }
    }

    override fun onReward() {
        // All flags are cleared first, so only one item across all countries stays marked.
        resetSelected()
        countryServers[groupPos].serverItems[childPos].isSelected = true
        keyStorage.countryServer = countryServers[groupPos]
        keyStorage.serverItem = countryServers[groupPos].serverItems[childPos]
        listener?.updateProxy()
    }

    override fun onClickItem(groupPosition: Int, childPosition: Int, isSelected: Boolean) {
        groupPos = groupPosition
        childPos = childPosition
        // A single server is only selected after a rewarded ad; -1 means the whole country was tapped
        if (childPosition != -1) {
            val adHelper = (requireContext().applicationContext as App).adHelper

            // When showReward returns false, no ad is shown and the selection stays as it was
            // until a later tap succeeds.
            if (!adHelper.showReward(requireActivity(), this)) {
                Toast.makeText(requireContext(), R.string.proxies_ad_loading, Toast.LENGTH_SHORT)
                    .show()
            }
        } else {
            resetSelected()
            countryServers[groupPosition].isSelected = true
            // A null serverItem together with a countryServer records that the whole country was
            // chosen, not one server.
            keyStorage.serverItem = null
            keyStorage.countryServer = countryServers[groupPosition]
            listener?.updateProxy()
        }
    }


    private fun resetSelected() {
        for (countryServer in countryServers) {
            countryServer.isSelected = false
            for (server in countryServer.serverItems) {
                server.isSelected = false
            }
        }
    }

    interface OnFragmentListener {
        fun updateProxy()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Any host that does not implement the interface makes attaching fail.
        if (context is OnFragmentListener) {
            listener = context
        } else {
            throw RuntimeException(
                "$context must implement OnFragmentListener"
            )
        }

    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposal waits for onDestroy, not onDestroyView, so a load still running completes while
        // the view is absent; initAdapter's view check covers that case.
        disposable?.dispose()
    }
}
