/*
 * Reads servlet request parameters as text, Long, Integer or enum constants. Every typed reader
 * starts from getStringParameter(request, name), which turns a value that StringUtil.isEmpty
 * rejects into null, so later steps only need to test for null. Default-value overloads replace
 * that null with the default. ErrorCode overloads first run the required-string check, so an
 * absent value throws ParamException with the caller's code and message. A value that is present
 * but cannot be parsed throws ParamException with ErrorCode.TOOL_RUN_PARAM_ERROR.
 */
package com.fy.wetoband.utils;

import com.fy.javanode.utils.StringUtil;
import com.fy.tre.exception.ErrorCode;
import com.fy.tre.exception.ParamException;

import javax.servlet.http.HttpServletRequest;

/**
 * 请求参数读取工具
 */
public class RequestUtil {

    /**
     * @return 参数值，不存在或为空时返回null
     */
    public static String getStringParameter(HttpServletRequest request, String name) {
        String value = request.getParameter(name);
        return StringUtil.isEmpty(value) ? null : value;
    }

    public static String getStringParameter(HttpServletRequest request, String name, String defaultValue) {
        String value = getStringParameter(request, name);
        return value == null ? defaultValue : value;
    }

    /**
     * 必填参数，不存在或为空时抛出参数异常
     */
    public static String getStringParameter(HttpServletRequest request, String name, ErrorCode errorCode,
                                            String message) throws ParamException {
        String value = getStringParameter(request, name);
        if (value == null) {
            throw new ParamException(message, errorCode);
        }
        return value;
    }

    public static Long getLongParameter(HttpServletRequest request, String name) throws ParamException {
        String value = getStringParameter(request, name);
        try {
            // Parsing happens after trim, so " 12 " gives 12, while "12a" or "1.5" throws
            // NumberFormatException and is reported below with the parameter name and raw value.
            return value == null ? null : Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            throw new ParamException("参数" + name + "不是整数：" + value, ErrorCode.TOOL_RUN_PARAM_ERROR);
        }
    }

    public static Long getLongParameter(HttpServletRequest request, String name, Long defaultValue)
            throws ParamException {
        Long value = getLongParameter(request, name);
        return value == null ? defaultValue : value;
    }

    public static Long getLongParameter(HttpServletRequest request, String name, ErrorCode errorCode,
                                        String message) throws ParamException {
        // The return value is discarded because this call only enforces presence; a value that is
        // present but not a number still fails in the next call with TOOL_RUN_PARAM_ERROR, not the
        // caller's errorCode.
        getStringParameter(request, name, errorCode, message);
        return getLongParameter(request, name);
    }

    public static Integer getIntegerParameter(HttpServletRequest request, String name) throws ParamException {
        Long value = getLongParameter(request, name);
        // intValue keeps only the low 32 bits, so a mismatch means overflow: 3000000000 gives
        // -1294967296, which differs from the Long and is rejected.
        if (value != null && value.intValue() != value) {
            throw new ParamException("参数" + name + "超出整数范围：" + value, ErrorCode.TOOL_RUN_PARAM_ERROR);
        }
        return value == null ? null : value.intValue();
    }

    public static Integer getIntegerParameter(HttpServletRequest request, String name, Integer defaultValue)
            throws ParamException {
        Integer value = getIntegerParameter(request, name);
        return value == null ? defaultValue : value;
    }

    /**
     * 按枚举常量名读取参数，如returnType=PAGE
     */
    public static <E extends Enum<E>> E getEnumParameter(HttpServletRequest request, String name,
                                                         Class<E> enumClass, E defaultValue) throws ParamException {
        String value = getStringParameter(request, name);
        if (value == null) {
            return defaultValue;
        }
        try {
            // Matching is exact on the trimmed constant name, so returnType=page fails for a
            // constant named PAGE.
            return Enum.valueOf(enumClass, value.trim());
        } catch (IllegalArgumentException e) {
            throw new ParamException("参数" + name + "的值有误：" + value, ErrorCode.TOOL_RUN_PARAM_ERROR);
        }
    }

    public static <E extends Enum<E>> E getEnumParameter(HttpServletRequest request, String name,
                                                         Class<E> enumClass, ErrorCode errorCode, String message)
            throws ParamException {
        getStringParameter(request, name, errorCode, message);
        // Presence was checked just above, so the null default is never returned from here.
        return getEnumParameter(request, name, enumClass, (E) null);
    }
}
