/*
 * Extends the tool handler so the run-tool string can also come from a @RunToolParam on the
 * method, filled with arguments through replace. ToolMethodHandler2 builds on the parent's
 * parameter marking, then reads that annotation and calls parseAnnotaionFromArgs. Each call builds
 * the body through builResttemplateEntity and extends the parent's query map with the substituted
 * queryParam templates before executeRequest.
 */
package com.fy.javanode.declarative.invocationHandler;

import com.fy.javanode.declarative.annotation.RunToolParam;
import com.fy.javanode.utils.Assert;
import com.fy.tre.exception.FormatErrorException;
import com.fy.tre.exception.ShopException;
import com.fy.tre.exception.ToolException;
import com.fy.tre.system.SystemConstants;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.util.StringUtils;

/**
 * 工具调用类，支持方法上的@RunToolParam注解
 */
public class ToolInvocationHandler2 extends ToolInvocationHandler {

    public ToolInvocationHandler2(Class<?> declarativeApi) {
        super(declarativeApi);
    }

    @Override
    public Object invoke(Method method, Object[] args) throws ClassNotFoundException, ToolException, ShopException, IOException {
        if (!methodHandlerContainner.containsKey(method)) {
            BaseInvocationHandler.MethodHandler methodHandler = new ToolMethodHandler2(method);
            methodHandlerContainner.put(method, methodHandler);
        }
        return methodHandlerContainner.get(method).handler(args);
    }

    class ToolMethodHandler2 extends ToolMethodHandler {

        private String runToolParamContent = null;

        public ToolMethodHandler2(Method method) throws FormatErrorException {
            super(method);
            // Must follow super(method), since initRunToolParam relies on the runToolParamIndex
            // set by markArgIndex.
            initRunToolParam(method);
            parseAnnotaionFromArgs();
        }

        private void initRunToolParam(Method method) {
            if (runToolParamIndex == -1) {
                RunToolParam runToolParam = method.getAnnotation(RunToolParam.class);
                if (runToolParam != null) {
                    Assert.notEmpty(runToolParam.value(), String.format("方法%s的@RunToolPram的value为空", method.getName()));
                    runToolParamContent = runToolParam.value();
                }
            }
        }

        @Override
        public Object handler(Object[] args) throws ToolException, ShopException, IOException {
            // Unlike the parent, an HttpEntity argument at entityIndex is not read here; the body
            // comes only from builResttemplateEntity.
            HttpEntity<?> entity = hasBody() ? builResttemplateEntity(args) : null;
            String runToolParam = builRunToolParam(args);
            //调用工具时需要的参数
            Map<String, Object> queryParams = getQueryParam(args);
            queryParams.put("returnType", SystemConstants.ReturnType.VALUE);
            for (String param : fixedParams) {
                String[] keyVal = splitToKeyVal(param);
                queryParams.put(keyVal[0], keyVal[1]);
            }
            // Template entries are put last, so they override argument values, returnType and the
            // fixed params that share a key.
            for (Iterator<String> keyIter = queryParam.keySet().iterator(); keyIter.hasNext(); ) {
                String k = keyIter.next();
                String value = replace(queryParam.get(k), args);
                if (!StringUtils.isEmpty(value) && !StringUtils.isEmpty(k)) {
                    queryParams.put(k, value);
                } else if (StringUtils.isEmpty(value)) {
                    logger.warn("注意：查询参数键值对({}：{})的值为空，将不追加到URL上", k, value);
                }
            }

            return executeRequest(runToolParam, entity, queryParams);
        }

        private String builRunToolParam(Object[] args) {
            String runToolParam = null;
            // runToolParamContent is set only when no parameter is annotated, so a null annotated
            // argument yields null rather than the template.
            if (runToolParamIndex != -1 && args[runToolParamIndex] != null)
                runToolParam = args[runToolParamIndex].toString();
            else if (runToolParamContent != null)
                runToolParam = replace(runToolParamContent, args);
            return runToolParam;
        }

    }

}
