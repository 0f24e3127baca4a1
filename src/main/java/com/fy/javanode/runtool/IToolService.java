package com.fy.javanode.runtool;

import com.fy.toolshop.constant.ToolVersionConstants;
import com.fy.tre.entity.ToolInfo;
import com.fy.tre.entity.ToolVersionInfo;
import com.fy.tre.exception.JavaNodeException;
import com.fy.tre.exception.ShopException;
import com.fy.tre.exception.ToolException;
import com.fy.tre.exception.TreException;
import com.fy.wetoband.bean.RunToolParam;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 服务层接口，用于运行工具
 */
public interface IToolService {


    /**
     * 执行runTool入口
     *
     * @param rtp      请求参数
     * @param request  请求
     * @param response 回复
     * @throws TreException TRE异常
     */
    void runTool(RunToolParam rtp, HttpServletRequest request, HttpServletResponse response) throws TreException;

    /**
     * 以ACT方式执行工具
     *
     * @param rtp      请求参数
     * @param request  请求
     * @param response 回复
     * @throws TreException TRE异常
     */
    void actRunTool(RunToolParam rtp, HttpServletRequest request, HttpServletResponse response) throws TreException;

    /**
     * 以转发方式执行工具
     *
     * @param rtp      请求参数
     * @param request  请求
     * @param response 回复
     * @throws ToolException      tool异常
     * @throws JavaNodeException  JavaNode异常
     */
    void runTool4ward(RunToolParam rtp, HttpServletRequest request, HttpServletResponse response) throws ToolException, JavaNodeException;

    /**
     * 获取SDK版本号
     *
     * @return SDK版本号
     */
    Float getToolSDKVersion();


    /**
     * 通过id获取工具信息
     *
     * @param toolID 工具ID
     * @return toolinfo
     * @throws ShopException 平台异常
     */
    ToolInfo getToolInfoByID(Long toolID) throws ShopException;

    /**
     * 通过工具别名获取工具信息
     *
     * @param anotherName 别名
     * @return toolinfo
     * @throws IOException   IO异常
     * @throws ShopException 平台异常
     */
    ToolInfo getToolInfoByAnotherName(String anotherName) throws IOException, ShopException;

    /**
     * 获取版本列表
     *
     * @param toolId 工具id
     * @return 工具版本列表
     * @throws IOException   IO异常
     * @throws ShopException 平台异常
     */
    List<ToolVersionInfo> getSemiVersionGroupByToolID(Long toolId) throws IOException, ShopException;

    /**
     * 获取操作平台
     *
     * @param clientType1 客户端类型
     * @return 操作平台
     */
    ToolVersionConstants.OperationPlatform getOperationPlatformFromClientType(Integer clientType1);

    /**
     * 获取版本
     *
     * @param operationPlatform 操作平台
     * @param versionInfos      版本列表
     * @return 版本
     */
    ToolVersionInfo getVersionByOperationPlatform(ToolVersionConstants.OperationPlatform operationPlatform,
                                                  List<ToolVersionInfo> versionInfos);
}
