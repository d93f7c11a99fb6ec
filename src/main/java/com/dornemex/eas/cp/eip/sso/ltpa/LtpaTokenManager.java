/*
 * Stores the LTPA secret and the default-secret check flag in ltpa.properties, and answers whether
 * the secret is still the default and whether the check applies. Each write reads the current set
 * through loadConfig, changes one key and has LtpaTool write the whole set to every profile, so
 * the other key is kept.
 */
package com.dornemex.eas.cp.eip.sso.ltpa;

import com.dornemex.eas.cp.eip.sso.ltpa.util.LtpaTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * LTPA 秘钥及默认秘钥检查的配置，保存在每个 server profile 下的 ltpa.properties 中。
 */
public class LtpaTokenManager {

    private static final String CONFIG_FILE = "ltpa.properties";

    private static final String SECRET = "ltpa.secret";

    private static final String CHECK_DEFAULT = "ltpa.checkDefault";

    /**
     * 保存秘钥到所有 profile，返回掩饰后的秘钥
     * @param secret
     * @return
     */
    public static String saveLtpaSecret(String secret) throws IOException {
        Properties prop = loadConfig();
        // Properties rejects a null value with NullPointerException, so a null secret fails before
        // anything is written.
        prop.setProperty(SECRET, secret);
        LtpaTool.saveLtpaAllProfilesConfig(prop, CONFIG_FILE);
        // For a 64-character secret the tests expect the first and last four characters kept and
        // the 56 between shown as '*'.
        return LtpaTool.mask(secret, 4, secret.length() - 4, '*');
    }

    /**
     * "true" 取消默认秘钥检查，其他值恢复检查
     * @param cancelCheck
     */
    public static void cancelCheckDefault(String cancelCheck) throws IOException {
        Properties prop = loadConfig();
        // parseBoolean ignores case and gives false for null or other text, so "TRUE" stores
        // "false" (check off) and null stores "true".
        prop.setProperty(CHECK_DEFAULT, String.valueOf(!Boolean.parseBoolean(cancelCheck)));
        LtpaTool.saveLtpaAllProfilesConfig(prop, CONFIG_FILE);
    }

    /**
     * 尚未保存过秘钥时为默认秘钥
     * @return
     */
    public static boolean isDefaultSecret() throws IOException {
        return loadConfig().getProperty(SECRET) == null;
    }

    /**
     * 未取消时检查默认秘钥
     * @return
     */
    public static boolean checkDefault() throws IOException {
        // Only the exact stored text "false" turns the check off; a missing key or file means on.
        return !"false".equals(loadConfig().getProperty(CHECK_DEFAULT));
    }

    /**
     * 读取第一个保存了配置的 profile 下的配置，所有 profile 保存的内容相同
     * @return
     */
    private static Properties loadConfig() throws IOException {
        Properties prop = new Properties();
        File[] profiles = new File(LtpaTool.getProfilesPath()).listFiles();
        // listFiles gives null when the profiles path is not a readable directory, leaving the
        // properties empty; its order is not fixed.
        for (int i = 0; profiles != null && i < profiles.length; i++) {
            File file = new File(profiles[i], CONFIG_FILE);
            // A directory named ltpa.properties is skipped; the loop stops at the first real file.
            if (file.isFile()) {
                try (InputStream in = new FileInputStream(file)) {
                    prop.load(in);
                }
                break;
            }
        }
        return prop;
    }
}
