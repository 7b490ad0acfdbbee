/*
 * Shows the dialog_connect_to_vpn layout as a full-screen dialog with no title; it has no buttons
 * or listeners of its own.
 */
package com.selrivia.proxyfreevpn.screens.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.selrivia.proxyfreevpn.R

class ConnectToVpnDialog : DialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.FullDialog)
        // Back presses and outside taps cannot close it, so it stays up until code dismisses it.
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_connect_to_vpn, null)
    }

    companion object {
        val TAG = ConnectToVpnDialog::class.java.simpleName
    }
}
