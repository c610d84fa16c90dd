/*
 * Returns the named XML configs user_config and launcher, asking BrilezoXmlConfig.getXmlConfig
 * each time.
 */
package info.brilezo.cate.utils;

import info.brilezo.javafx.config.BrilezoXmlConfig;

public class CateXmlConfig {
    public static BrilezoXmlConfig getUserConfig(){
        return BrilezoXmlConfig.getXmlConfig("user_config");
    }

    public static BrilezoXmlConfig getLauncher(){
        return BrilezoXmlConfig.getXmlConfig("launcher");
    }
}
