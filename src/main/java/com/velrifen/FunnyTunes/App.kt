package com.velrifen.FunnyTunes

import android.app.Application
import android.content.Context

class App : Application() {

    companion object {
        /**
         * The application context, set in onCreate. Constants reads its resource-backed fields
         * through it.
         */
        lateinit var context: Context
    }

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
    }
}
