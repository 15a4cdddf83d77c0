/*
 * Day and run thresholds that shouldWeShowAds requires before ads appear.
 */
package com.syladex.fc.ads

const val DAYS_BEFORE_SHOWING_ADS = 0
const val RUNS_BEFORE_SHOWING_ADS = 0
