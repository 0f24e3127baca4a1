/*
 * Error codes, each carrying a default Chinese message; TreException prints the constant name in
 * brackets and uses this message when built from a code alone.
 */
package com.fy.tre.exception;

/**
 * 错误码
 */
public enum ErrorCode {
    TOOL_RUN_PARAM_ERROR("工具运行参数错误"),
    TOOL_CALL_TOOL_ERROR("工具调用工具出错"),
    BUILD_URL_ERROR("构建URL出错"),
    TOOL_INNER_ERROR("工具内部错误"),
    TOOL_FORWARD_TOOLPAGE_ERROR("工具页面跳转出错"),
    TOOL_FORWARD_PAGE_PARAM_ERROR("工具跳转页面参数有误"),
    SHOP_GET_SEMITOOL_INFO_FAIL("获取半成品工具信息失败"),
    SHOP_GET_SEMIVERSION_FAIL("获取半成品工具版本信息失败"),
    SLAVE_INSTANTIATE_TOOL_FAIL("生成工具实例失败"),
    SLAVE_INSTANCE_RESTTEMPLATE_CONFIG_ERROR("实例化RestTemplateConfig失败"),
    SLAVE_PARSE_NOPAGETOOL_RESULT_ERROR("处理无页面工具结果出错"),
    SLAVE_OPEN_PAGETOOL_ERROR("打开有页面工具出错"),
    SLAVE_NOT_SUPPORT_LANGUAGE("节点不支持该开发语言"),
    TNM_SELECT_VERSION_ERROR("选择工具版本出错"),
    CORE_URL_ERROR("核心URL错误"),
    CORE_REQUEST_ERROR("核心请求出错"),
    OBJECTID_ERROR("对象ID错误"),
    /**
     * Renaming a constant changes the bracketed prefix of every message built with it.
     */
    FACILITY_DATASOURCE_ERROR("创建数据源失败");

    private String message;

    ErrorCode(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
