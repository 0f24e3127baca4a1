/*
 * Variant of the general handler whose per-method handler builds the URL anew on each call instead
 * of sending the fixed one. After the parent constructor, parseAnnotaionFromArgs prepares the
 * templates. Each call substitutes the arguments into url and the queryParam values through
 * replace, encodes the result with UrlUtils.toURIAndEncode and calls exchange on configInstance's
 * RestTemplate.
 */
package com.fy.javanode.declarative.invocationHandler;

import com.fy.tre.exception.FormatErrorException;
import com.fy.tre.exception.ShopException;
import com.fy.tre.exception.ToolException;
import com.fy.wetoband.utils.UrlUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.Iterator;

import org.springframework.http.HttpEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;

public class GeneralInvocationHandler2 extends GeneralInvocationHandler {

    public GeneralInvocationHandler2(Class<?> declarativeApi) {
        super(declarativeApi);
    }

    @Override
    public Object invoke(Method method, Object[] args) throws ClassNotFoundException, ToolException, ShopException,
            IOException {
        if (!methodHandlerContainner.containsKey(method)) {
            BaseInvocationHandler.MethodHandler methodHandler = new GeneralMethodHandler2(method);
            methodHandlerContainner.put(method, methodHandler);
        }
        return methodHandlerContainner.get(method).handler(args);
    }

    class GeneralMethodHandler2 extends GeneralMethodHandler {

        public GeneralMethodHandler2(Method method) throws ClassNotFoundException, FormatErrorException {
            super(method);
            parseAnnotaionFromArgs();
        }

        @Override
        public Object handler(Object[] args) throws FormatErrorException {
            // The body comes only from builResttemplateEntity when hasBody() is true; the parent's
            // mapParamIndex and entityIndex are computed but never read here.
            HttpEntity<?> entity = hasBody() ? builResttemplateEntity(args) : null;
            // 每次调用都基于原始url构建，避免多次调用时参数累加
            String requestUrl = replace(this.url, args);
            requestUrl += queryParamToUri(args);

            URI uri = UrlUtils.toURIAndEncode(requestUrl);
            ResponseEntity<?> rEntity = configInstance.getRestTemplate().exchange(uri, httpMethod, entity,
                    realResponseType);
            if (this.returnType.equals(ResponseEntity.class))
                return rEntity;
            return rEntity.getBody();
        }

        /**
         * 构建查询参数
         *
         * @param args
         * @return
         */
        private String queryParamToUri(Object[] args) {
            // Appends &key=value per queryParam entry, so the template URL must already contain a
            // ?; for example, key page resolving to 2 adds "&page=2". An empty value is logged and
            // dropped, and an empty key with a value is dropped silently.
            StringBuffer uri = new StringBuffer();
            String value, k;
            for (Iterator<String> keyIter = queryParam.keySet().iterator(); keyIter.hasNext(); ) {
                k = keyIter.next();
                value = replace(queryParam.get(k), args);
                if (!StringUtils.isEmpty(value) && !StringUtils.isEmpty(k)) {
                    uri.append("&").append(k).append("=").append(value);
                } else if (StringUtils.isEmpty(value))
                    logger.warn("注意：查询参数键值对({}：{})的值为空，将不追加到URL上", k, value);
            }
            return uri.toString();
        }

    }


}
