package com.example.myapplication

/**
 * [CarListViewModel] 的工廠物件。
 */
object CarListViewModelFactory
