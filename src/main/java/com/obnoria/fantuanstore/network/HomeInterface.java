package com.obnoria.fantuanstore.network;

import com.obnoria.fantuanstore.entity.BondEntity;
import com.obnoria.fantuanstore.entity.CommentListEntity;
import com.obnoria.fantuanstore.entity.HelpCenterEntity;
import com.obnoria.fantuanstore.entity.HomeEntity;
import com.obnoria.fantuanstore.entity.HomeOrderEntity;
import com.obnoria.fantuanstore.entity.MoneyShopInfoEntity;
import com.obnoria.fantuanstore.entity.OrderCountEntity;
import com.obnoria.fantuanstore.entity.ReceivblesEntity;
import com.obnoria.fantuanstore.entity.ShopBaseInfo;
import com.obnoria.fantuanstore.entity.SubmitEntity;
import com.obnoria.fantuanstore.entity.SystemParamsEntity;
import com.obnoria.fantuanstore.entity.UploadFileEntity;
import com.obnoria.fantuanstore.entity.WalletEntity;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 店铺首页
 */
public interface HomeInterface {

    /**
     * 查询系统参数
     */
    @GET("common/querySysCodeById")
    Observable<SystemParamsEntity>systemParams(@Query("id") String id);

    //意见反馈
    @PUT("shopHomeApi/feedbackSave")
    Observable<SubmitEntity>feedBack(@Query("content") String content);

    //更新基本信息
    @FormUrlEncoded
    @POST("shopHomeApi/shopInfoUpdate")
    Observable<SubmitEntity>updateShopBaseInfo(@FieldMap HashMap<String,String> map);

    //店铺首页商铺信息
    @GET("shopHomeApi/shopQueryByLogin")
    Observable<ShopBaseInfo>homeShopBaseInfo();

    //店铺信息
    @GET("shopHomeApi/shopUserInfo")
    Observable<MoneyShopInfoEntity>getShopInfo();

    //评论回复
    @FormUrlEncoded
    @POST("shopHomeApi/commentReply")
    Observable<SubmitEntity>commentReply(@Field("id") String id,
                                         @Field("shopReply") String shopReply);

    //店铺待发货，已发货订单数量
    @GET("shopDeliveryOrderApi/countNoReceiveOrders")
    Observable<OrderCountEntity>getOrderCount();

    //保存线下订单
    @PUT("shopHomeApi/saveUnLineOrder")
    Observable<ReceivblesEntity> receivables(@QueryMap HashMap<String,String> map);

    //店铺首页数据
    @GET("shopHomeApi/homeData")
    Observable<HomeEntity>homeData();

    /**
     * 首页柱状图数据
     * @param minTime 最小日期
     * @param maxTime 最大日期
     */
    @GET("shopHomeApi/homeDataOrderCount")
    Observable<HomeOrderEntity> homeOrderCount(@Query("minTime") String minTime,
                                               @Query("maxTime") String maxTime);

    //上传
    @Multipart
    @POST("common/updateFile")
    Observable<UploadFileEntity> uploadFile(@Part MultipartBody.Part file);

    //店铺押金
    @GET("shopWalletApi/bailInfoQuery")
    Observable<BondEntity> bailInfoQuery();

    //缴纳押金
    @PUT("shopWalletApi/bailPay")
    Observable<SubmitEntity> bailPay(@QueryMap HashMap<String,String> map);

    //申请退还押金
    @PUT("shopWalletApi/bailBackApply")
    Observable<SubmitEntity> bailBackApply();

    //取消审核
    @PUT("shopHomeApi/shopAuditCancel")
    Observable<SubmitEntity> cancelShopAudit();

    //系统帮助中心
    @GET("shopHomeApi/helpCenterQuery")
    Observable<HelpCenterEntity>helpCenter(@QueryMap Map<String, String> map);

    //评论列表
    @GET("shopHomeApi/commentVoQuery")
    Observable<CommentListEntity> commentList(@QueryMap HashMap<String,String> map);

     //我的钱包
    @GET("shopWalletApi/balanceLogQuery")
    Observable<WalletEntity>getWallet(@QueryMap Map<String, String> map);

    //我的钱包 提现记录
    @GET("shopWalletApi/balanceLogQueryExtract")
    Observable<WalletEntity>getWithdrawalList(@QueryMap Map<String, String> map);

    //删除我的钱包提现记录
    @DELETE("shopWalletApi/balanceLogDelete")
    Observable<SubmitEntity>delBalance(@Query("id") String id);

    //提现申请
    @PUT("shopWalletApi/extractAuditSave")
    Observable<SubmitEntity>extractAuditSave(@QueryMap HashMap<String,String> map);
}
