/*
 * Groups four mutable build-description strings that are compared by value.
 */
package com.example.myapplication

data class SDKInfo(
    var version: String,
    var buildDate: String,
    var gitCommit: String,
    var platform: String
)
