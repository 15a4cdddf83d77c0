/*
 * Declares an empty class with no fields or methods in the screens package.
 */
package com.syladex.fc.presentation.features.main.screens;

class MainActivity$16 {
}
