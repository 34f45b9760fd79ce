/*
 * Requests one page of orders from the repository. The page number and page size are passed on as
 * given, with no range checks here.
 */
package com.example.myapplication.usecase

import com.example.myapplication.models.order.CustomerOrderList
import com.example.myapplication.repository.CarRepository
import com.example.myapplication.util.ApiResult

class GetOrderListUseCase(
    private val repository: CarRepository
) {
    suspend operator fun invoke(
        token: String,
        pageNum: Int,
        pageSize: Int
    ): ApiResult<CustomerOrderList> {
        return repository.getOrderList(token, pageNum, pageSize)
    }
}
