/*
 * Lazily created singleton wrapping the app's private preferences file sq360. Each getter and
 * saver opens that file from the given context and reads or writes one key. Savers use commit,
 * which blocks until the write finishes. getEditor returns an editor that has not been committed,
 * so the caller must commit or apply it.
 */
package com.dravotra.sq360.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @类名: SharedPreferencesUtils
 * @功能描述: SharedPreferences工具类
 */
public class SharedPreferencesUtils {

    private static SharedPreferencesUtils spUtils;

    /**
     * 创建一个新的实例 sp.
     */
    private SharedPreferencesUtils() {

    }

    /**
     * 单例模式
     *
     * @return
     */
    public static SharedPreferencesUtils getInstance() {
        if (spUtils == null) {
            spUtils = new SharedPreferencesUtils();
        }
        return spUtils;
    }

    /**
     * 获得Editor
     *
     * @param context
     * @return
     */
    public SharedPreferences.Editor getEditor(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sq360", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        return editor;
    }

    /**
     * 根据Key值获得Value值
     *
     * @param context
     * @param editorName
     * @return
     */
    public String getString(Context context, String editorName) {
        SharedPreferences sp = context.getSharedPreferences("sq360", Context.MODE_PRIVATE);
        // A missing key returns an empty string, not null.
        return sp.getString(editorName, "");
    }


    /**
     * 保存SharedPreferences对象的数据
     *
     * @param context
     * @param editorName
     * @param value
     */
    public void saveString(Context context, String editorName, String value) {
        SharedPreferences sp = context.getSharedPreferences("sq360", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(editorName, value);
        // commit returns a success flag, which is discarded here.
        editor.commit();
    }

    /**
     * 保存一个boolean类型的数据
     *
     * @param context
     * @param editorName
     * @param value
     */
    public void saveBoolean(Context context, String editorName, boolean value) {
        SharedPreferences sp = context.getSharedPreferences("sq360", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(editorName, value);
        editor.commit();
    }

    public boolean getBoolean(Context context,String editorName,boolean defValue){
        SharedPreferences sp = context.getSharedPreferences("sq360", Context.MODE_PRIVATE);
        // defValue is returned when the key is absent.
        return sp.getBoolean(editorName,defValue);
    }

    /**
     * 得到所存储的int数据
     *
     * @param context
     * @param editorName
     * @param defValue
     * @return
     */
    public Integer getInt(Context context, String editorName, int defValue) {
        SharedPreferences sp = context.getSharedPreferences("sq360", Context.MODE_PRIVATE);
        // The int is autoboxed to Integer and is never null, because defValue fills in for a
        // missing key.
        return sp.getInt(editorName, defValue);
    }

    /**
     * 保存int数据
     *
     * @param context
     * @param editorName
     * @param value
     */
    public void saveInt(Context context, String editorName, int value) {
        SharedPreferences sp = context.getSharedPreferences("sq360", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(editorName, value);
        editor.commit();
    }
}
