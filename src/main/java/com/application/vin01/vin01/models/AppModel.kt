package com.application.vin01.vin01.models

/** app.txt: the newest published version code and whether the GIBDD check is on. */
data class AppModel(val lastVersion: Int, val gibdd: Boolean)
