/*
 * Feeds a two-level expandable list. Each group is a CountryServer, and its children are that
 * country's ServerItem entries, both read straight from the constructor list. Rows are inflated
 * once and rebound whenever the list hands back a recycled view. Clicks are not handled here; they
 * go to CountryServerListener with the row's positions and its selection state. The adapter never
 * changes the list, so new selection icons appear only after the model changes and rows are bound
 * again.
 */
package com.selrivia.proxyfreevpn.screens.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.selrivia.proxyfreevpn.R
import com.selrivia.proxyfreevpn.model.CountryServer
import com.selrivia.proxyfreevpn.model.ServerItem
import com.selrivia.proxyfreevpn.screens.interfaces.CountryServerListener
import com.selrivia.proxyfreevpn.utils.Images

class CountryServerAdapter(
    private val context: Context,
    private val countryServerListener: CountryServerListener,
    private val countryServers: List<CountryServer>
) : BaseExpandableListAdapter() {

    /**
     * Positions index straight into the constructor list, so an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return countryServers[groupPosition].serverItems[childPosition]
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val serverItem = getChild(groupPosition, childPosition) as ServerItem
        // Selection state as it was when the row was bound
        val isSelected = serverItem.isSelected
        // Reuses a recycled row when given one and otherwise inflates item_server without a
        // parent. Every field below is therefore set on each bind, so nothing is left over from
        // the previous row.
        val view = convertView ?: run {
            val layoutInflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            layoutInflater.inflate(R.layout.item_server, null)
        }
        // Joins city and id with a space, e.g. city "Oslo" and id 2 give "Oslo 2".
        view.findViewById<AppCompatTextView>(R.id.tvName).text =
            serverItem.city + " " + serverItem.id
        Images.loadFromAsset(view.findViewById(R.id.ivFlag), serverItem.locale)
        // Builds the signal icon's asset name from latency, e.g. latency 3 gives "strength_3".
        Images.loadFromAsset(
            view.findViewById(R.id.ivStrength),
            "strength_" + serverItem.latency
        )
        // Both branches set an image, so a recycled row never keeps the old icon.
        if (isSelected) view.findViewById<AppCompatImageView>(R.id.ivSelected)
            .setImageResource(R.drawable.ic_selected)
        else view.findViewById<AppCompatImageView>(R.id.ivSelected)
            .setImageResource(R.drawable.ic_not_selected)
        // The listener gets the state captured at bind time, which matches the icon on screen even
        // if the model changed after binding.
        view.setOnClickListener {
            countryServerListener.onClickItem(
                groupPosition,
                childPosition,
                isSelected
            )
        }
        return view
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return countryServers[groupPosition].serverItems.size
    }

    override fun getGroup(groupPosition: Int): Any {
        return countryServers[groupPosition]
    }

    override fun getGroupCount(): Int {
        return countryServers.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpand: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val countryServer = getGroup(groupPosition) as CountryServer
        val view = convertView ?: run {
            val layoutInflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            layoutInflater.inflate(R.layout.item_country_server, null)
        }
        // Hides the arrow for a country with no servers and shows it otherwise, since a recycled
        // row may have hidden it.
        if (countryServer.serverItems.isEmpty()) {
            view.findViewById<RelativeLayout>(R.id.rlArrow).visibility = View.GONE
        } else {
            view.findViewById<RelativeLayout>(R.id.rlArrow).visibility = View.VISIBLE
        }
        view.findViewById<AppCompatTextView>(R.id.tvName).text = countryServer.name
        Images.loadFromAsset(view.findViewById(R.id.ivFlag), countryServer.locale)
        if (isExpand) {
            view.findViewById<AppCompatImageView>(R.id.ivArrow)
                .setImageResource(R.drawable.ic_bottom)
        } else {
            view.findViewById<AppCompatImageView>(R.id.ivArrow)
                .setImageResource(R.drawable.ic_next)
        }
        if (countryServer.isSelected) view.findViewById<AppCompatImageView>(R.id.ivSelected)
            .setImageResource(R.drawable.ic_selected)
        else view.findViewById<AppCompatImageView>(R.id.ivSelected)
            .setImageResource(R.drawable.ic_not_selected)
        // A child position of -1 tells the listener that the country row, not a server, was
        // clicked.
        view.setOnClickListener {
            countryServerListener.onClickItem(
                groupPosition,
                -1,
                countryServer.isSelected
            )
        }
        // Only the arrow reports expand requests, passing the expanded state from bind time; the
        // adapter itself never expands or collapses the group.
        view.findViewById<AppCompatImageView>(R.id.ivArrow).setOnClickListener {
            countryServerListener.onExpandGroup(
                groupPosition, isExpand
            )
        }
        return view
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }
}
