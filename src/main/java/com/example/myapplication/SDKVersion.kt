/*
 * Declares a member-less singleton, so every reference names one instance.
 */
package com.example.myapplication

object SDKVersion
