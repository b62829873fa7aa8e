/*
 * Empty ViewModel with no state or behaviour of its own.
 */
package com.dravitec.supplyapply.ui.setting

import androidx.lifecycle.ViewModel

class SettingViewModel : ViewModel()
