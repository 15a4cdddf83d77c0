/*
 * Pairs a file pick request with the Result it produced.
 */
package com.syladex.fc.domain.value_objects

import app.util2.Result

data class FilePickResult(val request: FilePickRequest, val result: Result)
