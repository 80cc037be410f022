/*
 * Retrofit endpoints for payment orders. One creates an order from a JSON request body; the other
 * fetches an order's details by its order_no query parameter. Each returns an HttpCall wrapping a
 * BaseResultModel.
 */
package com.lansaren.dimensionplus.pay.api

import com.lansaren.android.model.BaseResultModel
import com.lansaren.android.network.adapter.calladapter.HttpCall
import com.lansaren.dimensionplus.model.CreateOrderRequest
import com.lansaren.dimensionplus.model.CreateOrderResult
import com.lansaren.dimensionplus.model.QueryOrderResult
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

internal interface PayApiService {

    @POST("app/v1/trade/order/create")
    fun createOrder(@Body request: CreateOrderRequest): HttpCall<BaseResultModel<CreateOrderResult>>

    @GET("app/v1/trade/order/detail")
    fun queryOrder(@Query("order_no") orderNo: String): HttpCall<BaseResultModel<QueryOrderResult>>
}
