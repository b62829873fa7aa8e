/*
 * Empty ViewModel with no state or behaviour of its own.
 */
package com.dravitec.supplyapply.ui.account

import androidx.lifecycle.ViewModel

class AddressViewModel : ViewModel()
