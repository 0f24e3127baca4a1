/*
 * Resolves one base URL for a declarative API interface and turns each call on its methods into an
 * HTTP request. The base URL comes from @HttpApi once per handler: first an alias looked up in
 * config.xml on the classpath, then a public field named by urlFieldPath, otherwise an empty
 * string. invoke builds a GeneralMethodHandler per Method on first use and caches it in
 * methodHandlerContainner. That handler fixes the full URL at construction and, on each call,
 * hands RestTemplateUtil.request the Map argument, the remaining arguments or nothing, returning
 * either the ResponseEntity or its body.
 */
package com.fy.javanode.declarative.invocationHandler;

import com.fy.javanode.declarative.annotation.HttpApi;
import com.fy.javanode.declarative.utils.AnnotationUtil;
import com.fy.javanode.declarative.utils.ReflectUtil;
import com.fy.tre.exception.ErrorCode;
import com.fy.tre.exception.FormatErrorException;
import com.fy.tre.exception.ShopException;
import com.fy.tre.exception.ToolException;
import com.fy.tre.http.RestTemplateUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.http.HttpEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;

/**
 * 具体系统的URL的接口调用
 * <p>
 * 做前期的URL的补充，之后的逻辑都是父类的了
 */

public class GeneralInvocationHandler extends BaseInvocationHandler {

    /**
     * 默认都是/开头的,所以请在此后面的请求URL不要加/
     */
    private String baseUrl = getBaseUrl();


    /**
     * The baseUrl initializer runs only after super(declarativeApi) returns, so getBaseUrl can
     * read declarativeApi; the base URL then stays fixed for this handler's lifetime.
     */
    public GeneralInvocationHandler(Class<?> declarativeApi) {
        super(declarativeApi);
    }


    /**
     * The alias is chosen from urlAlias and value by AnnotationUtil.returnUrlOrValue. A non-empty
     * alias always goes to config.xml and urlFieldPath is then ignored. With both empty the base
     * is "", so each method path must carry the whole URL.
     */
    private String getBaseUrl() {
        HttpApi h = AnnotationUtil.getHttpApiAnnotation(declarativeApi);
        // 记住这里用baseUrl，而不是url，因为url后面会拼接请求具体路径的
        String urlAlias = AnnotationUtil.returnUrlOrValue(h.urlAlias(), h.value());
        // 优先根据urlAlias来获取
        if (urlAlias.isEmpty()) {
            String urlFieldPath = h.urlFieldPath();
            if (!urlFieldPath.isEmpty())
                return baseUrl = reflectGetFieldValue(urlFieldPath);
            return "";
        }
        return baseUrl = getUrlByUrlAliasFormConfigXml(urlAlias);
    }

    /**
     * Expects a class name and a public field name separated by one space, for example
     * "com.example.Urls BASE". The Class object is passed as the instance, so only a static field
     * reads normally; an instance field fails with IllegalArgumentException, which is rethrown
     * below.
     */
    private String reflectGetFieldValue(String urlClassPath) {
        String[] names = urlClassPath.split(" ");
        String url = "";
        try {
            Class<?> class1 = Class.forName(names[0]);
            url = class1.getField(names[1]).get(class1).toString();
        } catch (ClassNotFoundException e) {
            throw new FormatErrorException("没有该类:" + names[0], ErrorCode.BUILD_URL_ERROR);
        } catch (NoSuchFieldException e) {
            throw new FormatErrorException(names[0] + "类里没有字段:" + names[1], ErrorCode.BUILD_URL_ERROR);
        } catch (SecurityException | IllegalArgumentException | IllegalAccessException e) {
            throw new FormatErrorException(e.getMessage(), ErrorCode.BUILD_URL_ERROR);
        }
        return url;

    }

    @Override
    public Object invoke(Method method, Object[] args) throws ClassNotFoundException, ToolException, ShopException,
            IOException {
        // Handlers are cached per Method, so annotation parsing and URL building happen on the
        // first call only.
        if (!methodHandlerContainner.containsKey(method)) {
            BaseInvocationHandler.MethodHandler methodHandler = new GeneralMethodHandler(method);
            methodHandlerContainner.put(method, methodHandler);
        }
        return methodHandlerContainner.get(method).handler(args);
    }


    /**
     * Reads config.xml again on every lookup and scans only the direct UrlAlias children of the
     * root, taking the trimmed text of the first one whose name attribute equals the alias.
     */
    private String getUrlByUrlAliasFormConfigXml(String urlAlias) throws FormatErrorException {
        String URL = "";
        ClassLoader classLoader = getClass().getClassLoader();
        try (InputStream inputStream = classLoader.getResourceAsStream("config.xml");) {
            SAXReader reader = new SAXReader();
            Document document = reader.read(inputStream);
            List<Element> elements = document.getRootElement().elements("UrlAlias");
            for (Element element : elements) {
                String name = element.attributeValue("name");
                if (name.equals(urlAlias)) {
                    URL = element.getTextTrim();
                    break;
                }
            }
        } catch (Exception e) {
            throw new FormatErrorException("工具URL别名从config.xml文件中获取URL失败,URL别名:" + urlAlias, e,
                    ErrorCode.TOOL_CALL_TOOL_ERROR);
        }
        // Sits outside the try so it is not rewrapped; it covers both an alias with no match and a
        // match whose text is blank.
        if (URL.isEmpty()) {
            throw new FormatErrorException("config.xml不存在name为" + urlAlias + "的URLAlias元素",
                    ErrorCode.TOOL_CALL_TOOL_ERROR);
        }
        return URL;
    }

    /**
     * 当被代理方法上有注解@RequestMapping时，则调用这个处理请求方法
     */
    class GeneralMethodHandler extends BaseInvocationHandler.MethodHandler {
        /**
         * 真实返回值（注意是ResponseEntity<?>那个 <? >的类型）
         */
        protected final Class<?> realResponseType;
        /**
         * 最终请求的url
         */
        protected String url;


        /**
         * -1 means no parameter of exact type Map; markArgIndex overwrites it, so with several Map
         * parameters the last one is used.
         */
        protected int mapParamIndex = -1;


        public GeneralMethodHandler(Method method) throws ClassNotFoundException, FormatErrorException {
            super(method);
            this.realResponseType = getRealResponseType();
            String uri = getFixeParamsString();
            //最终请求的URL拼接=基本URL+方法请求路径+固定参数
            this.url = GeneralInvocationHandler.this.baseUrl + AnnotationUtil.getUrlFromAnnotationOfMethod(method) + uri;
            markArgIndex();
        }

        /**
         * 把固定参数解析后，拼接到URL后面
         *
         * @return
         */
        private String getFixeParamsString() {
            // ["a=1", "", "b=2"] yields "&a=1&b=2"; because of the leading &, the result only
            // forms a valid query when the method path already holds a ?.
            String uri = "";
            for (String s : fixedParams) {
                if (!StringUtils.isEmpty(s))
                    uri += "&" + s;
            }
            return uri;
        }

        /**
         * 标记一些参数索引
         */
        private void markArgIndex() {
            // Only exact types match, so a HashMap parameter or a subclass of HttpEntity is not
            // marked.
            Class<?>[] argsTypes = method.getParameterTypes();
            if (argsTypes.length > 0) {
                for (int i = 0; i < argsTypes.length; i++) {
                    Class<?> clazz = argsTypes[i];
                    if (clazz.equals(Map.class)) {
                        mapParamIndex = i;
                    } else if (clazz.equals(HttpEntity.class)) {
                        entityIndex = i;
                    }
                }
            }
        }


        @Override
        public Object handler(Object[] args) throws FormatErrorException {
            Map<String, ?> mapParam = null;
            HttpEntity<?> requestEntity = null;
            if (this.mapParamIndex != -1)
                mapParam = (Map<String, ?>) args[this.mapParamIndex];
            // 暂支持一个参数为request entity类型
            if (this.entityIndex != -1) {
                requestEntity = (HttpEntity<?>) args[this.entityIndex];
                // 后续input参数里剔除单独request entity类型的参数
                List<Object> list = new ArrayList<Object>(Arrays.asList(args));
                // entityIndex is an int, so this removes by position: args [1, entity, "x"] become
                // the URL variables [1, "x"]. A Map argument stays in args, but the Map branch in
                // executeRequest wins.
                list.remove(this.entityIndex);
                args = list.toArray();
            }
            ResponseEntity<?> rEntity = executeRequest(requestEntity, realResponseType, mapParam, args);
            if (this.returnType.equals(ResponseEntity.class))
                return rEntity;
            return rEntity.getBody();

        }


        /**
         * For ResponseEntity<User> this resolves User, so the body is converted to User; any other
         * return type is used as is.
         */
        private Class<?> getRealResponseType() throws ClassNotFoundException {
            Class<?> returnType = this.method.getReturnType();
            if (returnType.equals(ResponseEntity.class))
                returnType = ReflectUtil.getGenericityTypeOfMethodReturnType(method);
            return returnType;
        }


        /**
         * @param requestEntity 默认为null，请求实体
         * @param reponseType
         * @param mapParam      Map类型的方法参数，没有时为null
         * @param argsParam     其余的方法参数
         * @return
         * @throws FormatErrorException
         */

        private ResponseEntity<?> executeRequest(HttpEntity<?> requestEntity, Class<?> reponseType,
                                                 Map<String, ?> mapParam, Object[] argsParam)
                throws FormatErrorException {
            // The order is Map argument, then positional arguments, then none; once a Map is
            // given, the other arguments are not sent as URL variables.
            ResponseEntity<?> rEntity = null;
            if (mapParam != null)
                rEntity = RestTemplateUtil.request(this.url, this.httpMethod, requestEntity, reponseType, mapParam);
            else if (argsParam != null && argsParam.length > 0)
                rEntity = RestTemplateUtil.request(this.url, this.httpMethod, requestEntity, reponseType, argsParam);
            else
                rEntity = RestTemplateUtil.request(this.url, this.httpMethod, requestEntity, reponseType);
            return rEntity;
        }

    }
}
