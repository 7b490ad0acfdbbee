package com.selrivia.proxyfreevpn.utils

import android.widget.ImageView

import com.squareup.picasso.Picasso

object Images {

    fun loadFromAsset(imageView: ImageView, file: String) {
        Picasso.get().load("file:///android_asset/images/$file.png").into(imageView)
    }
}
