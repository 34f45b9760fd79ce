/*
 * Bundles the car and order use cases into one value, so callers can get every operation through a
 * single object.
 */
package com.example.myapplication.usecase

import com.example.myapplication.repository.CarRepository

/**
 * As a data class, two bundles are equal when each held use case is equal. The use case classes
 * are plain classes, so that holds only when the bundles hold the same instances.
 */
data class CarUseCases(
    val searchCars: SearchCarsUseCase,
    val searchCarsGrouped: SearchCarsGroupedUseCase,
    val getCarDetail: GetCarDetailUseCase,
    val calculateOrder: CalculateOrderUseCase,
    val createOrder: CreateOrderUseCase,
    val getOrderDetail: GetOrderDetailUseCase,
    val getOrderList: GetOrderListUseCase,
    val getInsuranceOptions: GetInsuranceOptionsUseCase,
    val getRentalLocations: GetRentalLocationsUseCase,
    val getExtraServices: GetExtraServicesUseCase,
    val updateOrder: UpdateOrderUseCase
) {
    companion object {
        /**
         * Builds every use case around the same repository instance, so all operations share
         * whatever state or configuration that repository holds.
         */
        fun fromRepository(repository: CarRepository): CarUseCases {
            return CarUseCases(
                searchCars = SearchCarsUseCase(repository),
                searchCarsGrouped = SearchCarsGroupedUseCase(repository),
                getCarDetail = GetCarDetailUseCase(repository),
                calculateOrder = CalculateOrderUseCase(repository),
                createOrder = CreateOrderUseCase(repository),
                getOrderDetail = GetOrderDetailUseCase(repository),
                getOrderList = GetOrderListUseCase(repository),
                getInsuranceOptions = GetInsuranceOptionsUseCase(repository),
                getRentalLocations = GetRentalLocationsUseCase(repository),
                getExtraServices = GetExtraServicesUseCase(repository),
                updateOrder = UpdateOrderUseCase(repository)
            )
        }
    }
}
