package com.cyredor.sdk.android;

import com.cyredor.sdk.android.gs1.GS1Data;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * GS1 数据解析类
 * 封装 JNI 调用，将原始 GS1 条码字符串解析为结构化的 GS1Data 对象列表
 */
public class GS1DataParser {
    /**
     * 解析 GS1 条码数据
     *
     * @param barcodeContent 原始 GS1 条码字符串
     * @return 解析后的 GS1Data 对象列表
     */

    public static List<GS1Data> parseGS1Data(String barcodeContent) {
        if (barcodeContent == null || barcodeContent.isEmpty()) {
            return new ArrayList<>();
        }

        try {
            // 调用 JNI native 方法进行解析
            GS1Data[] result = parseGS1DataNative(barcodeContent);
            if (result == null) {
                return new ArrayList<>();
            }

            // Copied into an ArrayList so the returned list can be modified, unlike the fixed-size
            // Arrays.asList view.
            List<GS1Data> resList = new ArrayList<>(Arrays.asList(result));

            restoreDateValues(resList);

            return resList;
        } catch (Exception e) {
            // 发生异常时返回空列表
            return new ArrayList<>();
        }
    }

    /**
     * Application identifiers whose string values are converted to Date objects in
     * restoreDateValues.
     */
    private static final Set<String> DATE_AI_KEYS = new HashSet<>(Arrays.asList(
            "11", "12", "13", "15", "16", "17"
    ));


    /**
     * 恢复日期类型字段的值
     * <p>
     * 处理逻辑：
     * 1. 遍历GS1数据字段
     * 2. 识别日期类型的AI（应用标识符）
     * 3. 将yyyy/MM/dd格式的字符串转换为Date对象
     * 4. 不修改非日期类型或解析失败的字段
     *
     * @param resultArray GS1数据字段列表，包含动态类型值
     */

    private static void restoreDateValues(List<GS1Data> resultArray) {
        for (GS1Data item : resultArray) {
            // 非日期类型字段跳过处理
            if (!DATE_AI_KEYS.contains(item.getKey())) continue;

            Object rawValue = item.getValue();
            // 仅处理字符串格式的原始值
            if (!(rawValue instanceof String)) continue;

            try {
                // SimpleDateFormat is not thread-safe, so a new one is made for each item. Parsing
                // is lenient by default, so an out-of-range month or day rolls over instead of
                // failing, and the device's default time zone is used.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                item.setValue(sdf.parse((String) rawValue));
            } catch (Exception ignored) {
                // 解析失败时保留原值
            }
        }
    }


    /**
     * 本地方法声明（JNI）
     * 该方法在本地层实现，通过 JNI 与 Java 层交互
     *
     * @param content 原始 GS1 条码字符串
     * @return GS1Data 对象数组
     */
    private static native GS1Data[] parseGS1DataNative(String content);
}
