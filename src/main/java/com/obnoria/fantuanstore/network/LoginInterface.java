package com.obnoria.fantuanstore.network;

import com.obnoria.fantuanstore.entity.CityListEntity;
import com.obnoria.fantuanstore.entity.LoginEntity;
import com.obnoria.fantuanstore.entity.MsgCodeEntity;
import com.obnoria.fantuanstore.entity.RegisterEntity;
import com.obnoria.fantuanstore.entity.ShopInfoEntity;
import com.obnoria.fantuanstore.entity.ShopTypeEntity;
import com.obnoria.fantuanstore.entity.SubmitEntity;
import com.obnoria.fantuanstore.entity.TimeStampEntity;
import com.obnoria.fantuanstore.entity.UploadFileEntity;

import io.reactivex.Observable;

import java.util.HashMap;

import okhttp3.MultipartBody;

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
 * 登录 注册 修改登录密码
 */
public interface LoginInterface {

    /**
     * 获取城市列表
     * @param pageNum
     * @param pageSize
     */
    @GET("common/queryCityAll")
    Observable<CityListEntity> getCityList(@Query("pageNum") String pageNum,
                                           @Query("pageSize") String pageSize);

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("shopHomeApi/shopLogin")
    Observable<LoginEntity> login(@FieldMap HashMap<String,String> map);

    //商铺审核信息查询
    @GET("shopHomeApi/shopAuditQueryByLogin")
    Observable<ShopInfoEntity>getShopInfo();


    //获取商家类型
    @GET("common/queryTypeAll")
    Observable<ShopTypeEntity> getShopType(@QueryMap HashMap<String,String> map);

    /**
     * 注册
     */
    @PUT("shopHomeApi/shopRegister")
    Observable<RegisterEntity> register(@QueryMap HashMap<String,String> map);

    //商家信息保存或更新
    @PUT("shopHomeApi/shopAuditSave")
    Observable<SubmitEntity> saveShopInfo(@QueryMap HashMap<String,String> map);

    /**
     * 获取验证码参数
     * @param phone
     */
    @GET("commonApi/getCurSysTimestamp")
    Observable<TimeStampEntity>timeStamp(@Query("phone") String phone);

    /**
     * 获取验证码
     * @param account
     * @param userType
     * @param secret
     * @param type
     */
    @GET("commonApi/getMsgCode")
    Observable<MsgCodeEntity> getMsgCode(@Query("account") String account,
                                         @Query("userType") String userType,
                                         @Query("secret") String secret,
                                         @Query("type") String type);

    //上传
    @Multipart
    @POST("common/updateFile")
    Observable<UploadFileEntity> uploadFile(@Part MultipartBody.Part file);

    //修改密码
    @FormUrlEncoded
    @POST("shopHomeApi/updatePassword")
    Observable<SubmitEntity>updatePwd(@FieldMap HashMap<String,String> map);

    //修改账号
    @FormUrlEncoded
    @POST("shopHomeApi/updateAccount")
    Observable<SubmitEntity>updateAccount(@FieldMap HashMap<String,String> map);
}
