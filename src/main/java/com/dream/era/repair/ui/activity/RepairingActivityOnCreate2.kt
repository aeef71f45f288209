/*
 * A no-argument function object whose invoke does nothing.
 */
package com.dream.era.repair.ui.activity

internal class RepairingActivityOnCreate2() : () -> Unit {
    override fun invoke() {
    }
}
