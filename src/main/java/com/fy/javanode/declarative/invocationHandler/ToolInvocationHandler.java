/*
 * Sends each method call on a declarative API as a tool run through tool.runTool instead of a
 * plain URL request. The constructor reads the tool ID, alias and version from @HttpApi once, and
 * invoke caches a ToolMethodHandler per Method. At construction that handler sorts the parameters
 * by annotation and type. On each call it collects the run-tool string, an HttpEntity argument and
 * a query map built from the Map, @Param and entity arguments plus returnType and the fixed
 * params, then runs the tool by ID, or by alias when the ID is -1.
 */
package com.fy.javanode.declarative.invocationHandler;

import com.alibaba.fastjson.JSONObject;
import com.fy.javanode.declarative.annotation.HttpApi;
import com.fy.javanode.declarative.annotation.Param;
import com.fy.javanode.declarative.annotation.RunToolParam;
import com.fy.javanode.declarative.utils.AnnotationUtil;
import com.fy.javanode.utils.ThreadVariable;
import com.fy.tre.exception.FormatErrorException;
import com.fy.tre.exception.ShopException;
import com.fy.tre.exception.ToolException;
import com.fy.tre.system.SystemConstants;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpEntity;

/**
 * 工具调用类
 */
public class ToolInvocationHandler extends BaseInvocationHandler {

    /**
     * 其中toolID、toolAlias和toolVersionID都是来自注解的，所以这三个值对于整个注解实现类来说，只需要有一份即可
     */
    private Long toolID;
    private String toolAlias;
    private Long toolVersionID;

    public ToolInvocationHandler(Class<?> declarativeApi) {
        super(declarativeApi);
        HttpApi h = AnnotationUtil.getHttpApiAnnotation(declarativeApi);
        toolID = h.toolID();
        toolAlias = h.toolAlias();
        toolVersionID = h.toolVersionID();
    }

    @Override
    public Object invoke(Method method, Object[] args) throws ClassNotFoundException, ToolException, ShopException,
            IOException {
        if (!methodHandlerContainner.containsKey(method)) {
            BaseInvocationHandler.MethodHandler methodHandler = new ToolMethodHandler(method);
            methodHandlerContainner.put(method, methodHandler);
        }
        return methodHandlerContainner.get(method).handler(args);
    }


    class ToolMethodHandler extends BaseInvocationHandler.MethodHandler {
        private final Parameter[] parameters;
        /**
         * 带@RunToolParam注解的参数索引，没有时为-1
         */
        protected int runToolParamIndex = -1;

        private List<Integer> mapParamIndexs, paramIndexs, entityParamIndexs;

        public ToolMethodHandler(Method method) throws FormatErrorException {
            super(method);
            parameters = method.getParameters();
            mapParamIndexs = new ArrayList<>();
            paramIndexs = new ArrayList<>();
            entityParamIndexs = new ArrayList<>();
            markArgIndex(method);
        }


        private void markArgIndex(Method method) {
            for (int i = 0; i < parameters.length; i++) {
                Parameter parameter = parameters[i];
                if (parameter.getAnnotation(RunToolParam.class) != null) {
                    runToolParamIndex = i;
                } else if (parameter.getType().equals(HttpEntity.class)) {
                    entityIndex = i;
                } else if (parameter.getType().equals(Map.class)) {
                    mapParamIndexs.add(i);
                } else if (parameter.getAnnotation(Param.class) != null) {
                    if (parameter.getAnnotation(Param.class).isEntity())
                        entityParamIndexs.add(i);
                    else
                        paramIndexs.add(i);
                }
            }
        }

        @Override
        public Object handler(Object[] args) throws ToolException, ShopException, IOException {
            // A null @RunToolParam argument leaves runToolParam null; otherwise the argument's
            // toString() is sent.
            String runToolParam = null;
            HttpEntity<?> requestEntity = null;
            // 根据runToolParamIndex的值决定，请求参数runToolParam
            if (runToolParamIndex != -1 && args[runToolParamIndex] != null)
                runToolParam = args[runToolParamIndex].toString();
            // 发送的请求体
            if (entityIndex != -1) {
                requestEntity = (HttpEntity<?>) args[entityIndex];
            }


            //调用工具时需要的参数
            Map<String, Object> queryParams = getQueryParam(args);
            // 默认会传递的参数
            queryParams.put("returnType", SystemConstants.ReturnType.VALUE);
            // These puts come after getQueryParam, so returnType and the fixed params override
            // argument values with the same key.
            for (String param : fixedParams) {
                String[] keyVal = splitToKeyVal(param);
                queryParams.put(keyVal[0], keyVal[1]);
            }

            //最后调动工具
            return executeRequest(runToolParam, requestEntity, queryParams);
        }

        /**
         * 把字符串解析为key=value对象
         *
         * @param param
         * @return
         * @throws FormatErrorException
         */
        protected String[] splitToKeyVal(String param) throws FormatErrorException {
            // Trims only the whole string and splits on every =. So "a=b" gives [a, b] and " a = b
            // " gives ["a ", " b"]. "a=" fails because split drops the trailing empty part, and
            // "a=b=c" fails too, while "=b" passes with an empty key.
            if (!param.contains("=")) {
                throw new FormatErrorException(String.format("固定参数%s的格式错误,应为key=value", param), null);
            }
            String[] keyVal = param.trim().split("=");
            if (keyVal.length != 2)
                throw new FormatErrorException(String.format("固定参数%s的格式错误,应为key=value", param), null);
            return keyVal;
        }

        /**
         * 根据runTool相关的方法参数获取所有的查询参数
         *
         * @param args
         * @return
         */
        protected Map<String, Object> getQueryParam(Object[] args) {
            // The merge order sets precedence. Map arguments fill first, and the first Map wins on
            // a shared key; @Param arguments then overwrite by name; entity arguments, flattened
            // by fastjson, only add keys still missing. Example: Map {a:1,b:2}, @Param b=5 and
            // entity {b:9,c:3} give {a:1,b:5,c:3}, in that order thanks to LinkedHashMap.
            Map<String, Object> queryParam = new LinkedHashMap<String, Object>();
            Map<String, Object> map;
            if (mapParamIndexs.size() > 0) {
                for (Integer i : mapParamIndexs) {
                    map = (Map<String, Object>) args[i];
                    if (map == null) {
                        continue;
                    }
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        if (!queryParam.containsKey(entry.getKey()))
                            queryParam.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            if (paramIndexs.size() > 0) {
                for (Integer i : paramIndexs) {
                    if (args[i] == null) {
                        continue;
                    }
                    queryParam.put(parameters[i].getAnnotation(Param.class).name(), args[i]);
                }
            }
            if (entityParamIndexs.size() > 0) {
                for (Integer i : entityParamIndexs) {
                    map = (Map<String, Object>) JSONObject.toJSON(args[i]);
                    if (map == null) {
                        continue;
                    }
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        if (!queryParam.containsKey(entry.getKey()))
                            queryParam.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            return queryParam;
        }


        /**
         * 最终执行发送请求，获取返回值
         *
         * @param runToolParam  执行工具时，传入的参数
         * @param requestEntity 这是需要发送的body体
         * @param queryParams
         * @return
         * @throws ToolException
         * @throws ShopException
         * @throws IOException
         */
        protected Object executeRequest(String runToolParam, HttpEntity<?> requestEntity, Map<String, Object> queryParams) throws ToolException, ShopException, IOException {
            // 把restTemplate放入线程变量
            ThreadVariable.RestTemplate.put(configInstance.getRestTemplate());
            // The RestTemplate is stored in ThreadVariable before either runTool call. A toolID of
            // -1 means no ID, so the alias names the tool; toolVersionID is passed in both cases.
            if (!toolID.equals(-1L)) {
                return tool.runTool(toolID, toolVersionID, runToolParam, httpMethod, requestEntity, returnType, queryParams);
            } else
                return tool.runTool(toolAlias, toolVersionID, runToolParam, httpMethod, requestEntity, returnType, queryParams);
        }

    }


}
