package com.evsaria.padorderdishmanager.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

public class OtherUtil {
    public static ProgressDialog pd;
    public static boolean isRun = false;
    public static int stopPDCount = 0;
    public static int stopCount = 0;


    /**
     * 判断是否为空
     *
     * @param str
     * @return
     */
    public static boolean isNullOrEmpty(String str) {
        // True for null, "" and the literal text "null".
        boolean flag = false;
        if (TextUtils.isEmpty(str) || str == null || str.length() == 0 || str.equals("null")) {
            flag = true;
        }
        return flag;
    }

    /**
     * 创建需要提示信息的PD
     *
     * @param context
     * @param pdText
     */
    public static void creatPD(Context context, String pdText) {
        // isRun allows a single dialog at a time. A call while one is showing is ignored, text
        // included.
        if (!isRun) {
            pd = ProgressDialog.show(context, "提示", pdText);
            isRun = true;
        }
    }

    /**
     * 创建无提示信息的PD
     *
     * @param context
     */
    public static void creatPD(Context context) {
        if (!isRun) {
            pd = ProgressDialog.show(context, "提示", "加载中...");
            isRun = true;
        }
    }

    /**
     * 关闭PD
     */
    public static void stopPD() {
        // Callers set stopPDCount to the number of stopPD calls expected, and the dialog closes on
        // that call, e.g. 3 closes on the third. With 0 the first call closes it. Both counters
        // reset afterwards.
        if (pd != null) {
            stopCount++;
            if (stopCount >= stopPDCount) {
                pd.dismiss();
                isRun = false;
                stopPDCount = 0;
                stopCount = 0;
            }
        }
    }

    /**
     * 去掉小数后面的零 >0则留 ==0则不留
     *
     * @param dou
     * @return
     */
    public static String doubleCut0ToStr(Double dou) {
        // null gives "0", 3.0 gives "3" and 2.5 stays "2.5"; only an all-zero fraction is cut, so
        // a long fraction or an exponent form such as "1.0E7" is kept as it is.
        String douStr = "";
        if (dou == null) {
            douStr = "0";
            return douStr;
        }
        douStr += dou;
        if (douStr.indexOf(".") != -1) {
            if (!douStr.substring(douStr.indexOf(".") + 1).matches("0+")) {
                return douStr;
            } else {
                int index = douStr.indexOf(".");
                if (index != -1) {
                    return douStr.substring(0, index);
                } else {
                    return douStr;
                }
            }
        } else {
            return douStr.substring(0, douStr.indexOf("."));
        }

    }


}
