package com.obnoria.fantuanstore.network;

import com.obnoria.fantuanstore.entity.OrderDetailsEntity;
import com.obnoria.fantuanstore.entity.OrderListEntity;
import com.obnoria.fantuanstore.entity.SubmitEntity;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 订单相关
 */
public interface OrderInterface {

    /**
     * 核销
     * @param id 订单id
     */
    @POST("ordersWriteOff")
    @FormUrlEncoded
    Observable<SubmitEntity> ordersWriteOff(@Field("id") String id);

    /**
     * 订单查询
     */
    @GET("ordersQuery")
    Observable<OrderListEntity> getOrderList(@QueryMap Map<String, String> map);

    //订单删除
    @DELETE("ordersDelete")
    Observable<SubmitEntity> delOrder(@Query("id") String id);

    //订单详情
    @GET("ordersQueryInfo")
    Observable<OrderDetailsEntity>orderDetails(@Query("id") String id);

    //外卖订单查询
    @GET("shopDeliveryOrderApi/ordersQuery")
    Observable<OrderListEntity> ordersQuery(@QueryMap HashMap<String,String> map);

    //取消外卖订单
    @POST("shopDeliveryOrderApi/ordersCancel")
    @FormUrlEncoded
    Observable<SubmitEntity> ordersCancel(@Field("id") String id);


    //接单
    @PUT("shopDeliveryOrderApi/ordersReceive")
    Observable<SubmitEntity> ordersReceive(@Query("id") String id);


    /**
     * 申请取消
     * @param id
     * @param cancelAudit
     */
    @PUT("shopDeliveryOrderApi/orderAuditCancel")
    Observable<SubmitEntity> orderAuditCancel(@Query("id") String id,
                                              @Query("cancelAudit") String cancelAudit);

    /**
     * 派送
     * @param id 订单Id
     */
    @PUT("shopDeliveryOrderApi/orderDelivery")
    Observable<SubmitEntity> orderDelivery(@Query("id") String id);

    /**
     * 订单送达
     * @param id
     */
    @PUT("shopDeliveryOrderApi/orderArrive")
    Observable<SubmitEntity> orderArrive(@Query("id") String id);
}
