package com.obnoria.fantuanstore.network;

import com.obnoria.fantuanstore.entity.GoodsActiveLogEntity;
import com.obnoria.fantuanstore.entity.GoodsDetailsEntity;
import com.obnoria.fantuanstore.entity.GoodsListEntity;
import com.obnoria.fantuanstore.entity.GoodsShopTypeEntity;
import com.obnoria.fantuanstore.entity.SingleGoodsTypeEntity;
import com.obnoria.fantuanstore.entity.SubmitEntity;
import com.obnoria.fantuanstore.entity.UploadFileEntity;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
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
 * 商品相关
 */
public interface GoodsInterface {
    //上传
    @Multipart
    @POST("common/updateFile")
    Observable<UploadFileEntity> uploadFile(@Part MultipartBody.Part file);

    //上传（完整请求体）
    @POST("common/updateFile")
    Observable<UploadFileEntity> multipartUploadFile(@Body RequestBody body);

    /**
     * 商品列表
     */
    @GET("spuVoQuery")
    Observable<GoodsListEntity> getGoodsList(@QueryMap Map<String, String> map);

    //已删除
    @FormUrlEncoded
    @POST("spuUpdateDo")
    Observable<SubmitEntity> delGoods(@Field("id") String id,
                                      @Field("delFlag") String  delFlag);

    //上下架
    @FormUrlEncoded
    @POST("spuUpdateDo")
    Observable<SubmitEntity> spuUpdateDo(@Field("id") String  id,
                                         @Field("state") String  state);

    //店铺分类查询
    @GET("queryTypeAll")
    Observable<GoodsShopTypeEntity> queryTypeAll(@QueryMap Map<String, String> map);

    //商品详情
    @GET("spuVoQuery")
    Observable<GoodsDetailsEntity> getGoodsDetails(@Query("id") String id);

    //报名商品活动
    @FormUrlEncoded
    @POST("spuUpdateActivity")
    Observable<SubmitEntity> updateActiveStatus(@FieldMap HashMap<String,String> map);

    /**
     * 添加商品类目
     */
    @PUT("spuTypeSave")
    Observable<SubmitEntity> spuTypeSave(@QueryMap HashMap<String,String> map);

    /**
     *获取单品类目列表
     * @param pageNum  页数
     * @param pageSize 每页条数
     */
    @GET("querySpuType")
    Observable<SingleGoodsTypeEntity> querySpuType(@Query("pageNum") String pageNum,
                                                   @Query("pageSize") String pageSize );

    /**
     * 删除商品类目
     * @param id
     */
    @DELETE("typeDelete")
    Observable<SubmitEntity> delGoodsType(@Query("id") String id);

    /**
     * 商品添加
     */
    @PUT("spuSave")
    Observable<SubmitEntity>spuSave(@QueryMap Map<String, String> map);

    //取消活动
    @POST("spuCancelActivity")
    @FormUrlEncoded
    Observable<SubmitEntity>cancelGoodsActive(@Field("id") String id);

    //活动日志
    @GET("spuActivityLogQuery")
    Observable<GoodsActiveLogEntity>goodsActiveLog(@Query("spuId") String spuId);
}
