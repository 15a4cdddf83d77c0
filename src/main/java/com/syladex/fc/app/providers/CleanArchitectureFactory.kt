/*
 * Declares something that holds a CleanArchitectureProvider.
 */
package com.syladex.fc.app.providers

interface CleanArchitectureFactory {
    val provider: CleanArchitectureProvider
}
