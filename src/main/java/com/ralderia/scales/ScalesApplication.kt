package com.ralderia.scales

import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class ScalesApplication : Hilt_ScalesApplication()
