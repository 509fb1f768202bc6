/*
 * A BaseFragment subclass whose onCreate only passes the call to the base implementation.
 */
package ui

import android.os.Bundle

class ConcreteFragment : BaseFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
