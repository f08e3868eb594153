/*
 * Declares a ViewModel subclass that holds no state and defines no methods.
 */
package com.ralvalia.groot.device.ui.viewmodel

import androidx.lifecycle.ViewModel

class PeopleListViewModel :ViewModel(){
}
