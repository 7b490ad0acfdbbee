/*
 * Full-screen prompt whose OK button calls AndroidUtils.estimate and whose Skip text just closes
 * it. Creating the prompt clears the show-rate flag in KeyStorage.
 */
package com.selrivia.proxyfreevpn.screens.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.selrivia.proxyfreevpn.App
import com.selrivia.proxyfreevpn.R
import com.selrivia.proxyfreevpn.data.KeyStorage
import com.selrivia.proxyfreevpn.utils.AndroidUtils
import javax.inject.Inject

class EstimateDialog : DialogFragment() {
    @Inject
    lateinit var keyStorage: KeyStorage
    override fun onCreate(savedInstanceState: Bundle?) {
        (requireContext().applicationContext as App).component.inject(this)
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.FullDialog)
        // keyStorage is filled by the injection at the top of onCreate; without it this lateinit
        // access would throw. The flag is cleared as soon as the dialog is created, whichever
        // button is pressed, or if neither is.
        keyStorage.setNeedShowRate(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_estimate, null)
        // Both buttons close the dialog; only OK calls estimate first.
        view.findViewById<AppCompatButton>(R.id.btnOk).setOnClickListener {
            AndroidUtils.estimate(requireContext())
            dismiss()
        }
        view.findViewById<AppCompatTextView>(R.id.tvSkip).setOnClickListener {
            dismiss()
        }
        return view
    }

    companion object {
        val TAG = EstimateDialog::class.java.simpleName
    }
}
