package com.example.myapplication

/**
 * CarRentalSdkInitializer：SDK 初始化用的單例物件。
 */
object CarRentalSdkInitializer {

}
