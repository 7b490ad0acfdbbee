package com.selrivia.proxyfreevpn

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The start: runs the app in its Robolectric host as a person would open it, and shows what the
 * home screen shows. Not a test; run it with
 * mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    @get:Rule
    val host = Host()

    @Test
    fun start() {
        // The picture is taken 1 s into the splash, before launch idles on to the home screen.
        val main = host.launch { splash ->
            host.idle(1000)
            picture(splash.window.decorView, "splash")
        }
        // Four seconds leave time for auto-connect to finish before the status is read.
        host.run(main, 4000)
        val home = host.home(main).requireView()
        println("status:    " + home.findViewById<TextView>(R.id.tvStatus).text)
        println("upload:    " + home.findViewById<TextView>(R.id.tvUpload).text)
        println("download:  " + home.findViewById<TextView>(R.id.tvDownload).text)
        println("vpn:       " + (host.service?.get() != null))
        picture(main.window.decorView, "home")
    }

    private fun picture(view: View, name: String) {
        // The view must already be laid out; a width or height of 0 makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The target folder must exist, or FileOutputStream throws FileNotFoundException.
        FileOutputStream(File("target", "$name.png")).use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        println("picture:   target/$name.png")
    }
}
