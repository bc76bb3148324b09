package com.dalsazo.core.base;

import android.content.Context;

/***
 * 普通页面需要实现的一些方法
 * */
public interface IBaseView {
    Context getContext();



    /**
     * Each showLoading call is meant to be ended by a matching dismissLoading.
     */
    void showLoading();

    void showLoading(String message);

    void dismissLoading();



    /***
     * 用户提示
     * @param message 消息文本
     */
    void onTip(String message);

    /***
     * 异常提示
     * @param message 消息文本
     */
    void onError(String message);

    /***
     * 空的情况
     */
    void onEmpty();



}
