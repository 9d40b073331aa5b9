/*
 * Sets up app-wide state when the process starts. It stores the application instance for a static
 * context accessor and sets Realm's default database configuration, which later
 * Realm.getDefaultInstance calls use.
 */
package com.dalveza.qrcode.application

import android.app.Application
import android.content.Context
import io.realm.Realm
import io.realm.RealmConfiguration

class ApplicationClass  :Application(){

        override fun onCreate() {
                super.onCreate()



                instance = this
                Realm.init(this)

                // When the schema no longer matches, deleteRealmIfMigrationNeeded wipes the stored
                // data instead of migrating it.
                val config = RealmConfiguration.Builder()
                        .name("default.realm")
                        .deleteRealmIfMigrationNeeded()
                        .schemaVersion(0)
                        .build()

                Realm.setDefaultConfiguration(config)

        }

        companion object {
                private var instance: ApplicationClass? = null
                fun applicationContext(): Context {
                        // Throws if called before onCreate has set the instance.
                        return instance!!.applicationContext
                }
        }

}
