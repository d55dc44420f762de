/*
 * Turns an ErrorDesc into a readable message by looking up its key in a Properties table and
 * formatting the template with the descriptor's values. When no template exists for the key, the
 * key itself is returned, followed by the descriptor's parameters when there are any. The
 * no-argument constructor loads the table from messages.properties beside this class on the
 * classpath.
 */
package com.huawei.netopen.cbb.pwvt;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 错误消息管理类
 **/
class MessageHelper {
    /**
     * 默认消息属性文件
     */
    public static final String DEFAULT_MESSAGE = "messages.properties";

    private Properties msgProperties;

    /**
     * 创建默认消息管理类实例 <br>
     * @exception IllegalStateException 配置文件加载出错
     */
    public MessageHelper() {
        // Any IOException while reading the default file reaches the caller as
        // IllegalStateException.
        this(getDefaultProperties());
    }

    /**
     * 根据属性对象创建消息管理类实例
     * @param properties 属性对象，至少包含1条信息
     */
    public MessageHelper(Properties properties) {
        // 这里不做properties的深层次校验，避免配置方式过多，客户注意即可
        if (properties == null) {
            throw new IllegalArgumentException("Properties cannot be null.");
        }

        this.msgProperties = properties;
    }

    /**
     * With the template "length at least %s" and values holding 8, the result is "length at least
     * 8".
     */
    public String getErrMsg(ErrorDesc desc) {

        String key = desc.getErrKey();

        String message = msgProperties.getProperty(key);

        if (message != null) {
            return String.format(message, desc.getValues());
        } else {
            // Without a template the key is returned alone, or as "key:" plus the parameters'
            // string form when parameters exist.
            return !desc.getParameters().isEmpty() ? String.format("%s:%s", key, desc.getParameters())
                    : String.format("%s", key);
        }
    }

    private static Properties getDefaultProperties() {
        Properties props = new Properties();
        InputStream in = null;
        try {
            in = MessageHelper.class.getResourceAsStream(DEFAULT_MESSAGE);
            props.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("loading default message properties error.", e);
        } finally {
            // Closing is attempted in finally, whether loading succeeded or threw.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // 关闭流异常，不处理
                }
            }
        }

        return props;
    }
}
