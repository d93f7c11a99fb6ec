/*
 * Finds the profiles folder under the EAS_HOME system property and writes one Properties object
 * into each non-empty profile folder beneath it; it also offers a random alphanumeric nonce built
 * with SecureRandom and a character-range mask. The path helpers chain: getEASHomePath feeds
 * getServerPath, which feeds getProfilesPath, whose listing getServerList filters;
 * saveLtpaAllProfilesConfig then joins each folder with the relative path and hands the result to
 * saveProperties. The only shared state is the static logger.
 */
package com.dornemex.eas.cp.eip.sso.ltpa.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Random;

import org.apache.log4j.Logger;

public class LtpaTool {

    private static Logger logger = Logger.getLogger(LtpaTool.class);
    /**
     * 根据资源路径，保存指定的属性文件
     * @param prop
     * @param path
     */
    public static void saveLtpaAllProfilesConfig(Properties prop, String path) throws IOException {
        // Writes the same properties to the given relative path inside every non-empty folder
        // under EAS_HOME/server/profiles. A failure on one folder is printed and thrown to the
        // caller, and the folders after it are not written.
        List<File> folders = LtpaTool.getServerList();
        for (int i = 0; i < folders.size(); i++) {
            String filePath = folders.get(i).getAbsolutePath();
            // The relative path is appended as is when the folder path already ends in a separator
            // or a double slash, otherwise File.separator goes between them; e.g. folder
            // /eas/server/profiles/server1 with path conf/ltpa.properties gives
            // /eas/server/profiles/server1/conf/ltpa.properties.
            if (filePath.endsWith("//") || filePath.endsWith(File.separator)) {
                filePath += path;
            } else {
                filePath += File.separator + path;
            }
            saveProperties(filePath, prop);
        }
    }
    /**
     * 保存属性文件
     * @param filePath
     * @param prop
     */
    private static void saveProperties(String filePath, Object prop) throws IOException {
        FileOutputStream fos = null;
        try {
            File file = new File(filePath);
            // Opening the stream creates or truncates the file, so the old contents are gone
            // before store runs; a missing parent folder makes this throw.
            fos = new FileOutputStream(file);
            // Any other object type leaves the file opened, emptied and time-stamped with nothing
            // written into it.
            if (prop instanceof Properties) {
                Properties properties = (Properties) prop;
                // store writes a comment line and a timestamp comment line, then the key=value
                // entries in ISO 8859-1 escaped form.
                properties.store(fos, "");
            }
            // The boolean result only decides whether the debug line is logged; a failed time
            // stamp is not treated as an error.
            boolean isChange = file.setLastModified(System.currentTimeMillis());
            if (isChange && logger.isDebugEnabled()) {
                logger.debug("change fileTime success");
            }
            fos.flush();
        } catch (Exception e) {
            // Exceptions are printed and rethrown, so callers know that a profile was not written.
            e.printStackTrace();
            throw e;
        } finally {
            // Close failures are only printed, so they never replace an exception already rethrown
            // from the try block.
            try {
                if (null != fos) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     *	获取server下配置文件
     * @return
     */
    private static List<File> getServerList(){
        String serverPath = getProfilesPath();
        File[] fileDirs = new File(serverPath).listFiles();
        List<File> returnFolders = new ArrayList<File>();
        for(File f : fileDirs){
            // Plain files and empty folders directly under profiles are skipped, so only folders
            // holding at least one entry get the properties file.
            if(f.isDirectory() && f.listFiles().length != 0 ){
                returnFolders.add(f);
            }
        }
        return returnFolders;
    }

    /**
     *	获取配置文件的绝对路径
     * @return
     */
    public static String getProfilesPath() {
        StringBuilder sb = new StringBuilder();
        sb.append(getServerPath())
                .append(File.separator)
                .append("profiles");
        return sb.toString();
    }

    public static String getServerPath(){
        StringBuilder sb = new StringBuilder();
        sb.append(getEASHomePath())
                .append(File.separator)
                .append("server");
        return sb.toString();
    }

    /**
     *	获取EAS_HOME的路径
     * @return
     */
    public static String getEASHomePath(){

        // Read from a JVM system property, not the environment; when unset this is null and the
        // derived paths start with the text null, because StringBuilder appends null that way.
        return System.getProperty("EAS_HOME");
    }


    /**
     *
     * @param number 随机数长度
     * @return
     */
    public static String getRandomNonce(int number) {
        StringBuilder uid = new StringBuilder();
        //强随机数生成器
        Random rd = new SecureRandom();
        // Each position first picks digit, upper-case or lower-case with equal odds, then a value
        // inside that class, so a call with 64 yields 64 characters from 0-9, A-Z and a-z; zero or
        // a negative count yields an empty string.
        for(int i = 0; i < number; i++) {
            //产生0-2的随机数
            int type = rd.nextInt(3);
            switch (type){
                case 0:
                    //0-9的随机数
                    uid.append(rd.nextInt(10));
                    break;
                case 1:
                    //ASCII在65-90之间为大写,获取大写随机
                    uid.append((char)(rd.nextInt(26)+65));
                    break;
                case 2:
                    //ASCII在97-122之间为小写，获取小写随机
                    uid.append((char)(rd.nextInt(26)+97));
                    break;
                // nextInt(3) only returns 0 to 2, so this branch never runs and each pass appends
                // exactly one character.
                default:
                    break;
            }
        }
        return uid.toString();
    }


    /**
     * 字符串从[start,end)进行掩饰为maskChar
     * @param str
     * @param start
     * @param end
     * @param maskChar
     * @return
     */
    public static String mask(String str, int start, int end, char maskChar) {
        if (str == null || str.isEmpty()) {
            return str;
        }

        char[] chars = str.toCharArray();
        // Stops at end or at the string length, whichever comes first; e.g. mask("abcdef", 2, 10,
        // '*') gives "ab****", start at or past end returns the text unchanged, and a negative
        // start throws ArrayIndexOutOfBoundsException.
        for (int i = start; i < end && i < chars.length; i++) {
            chars[i] = maskChar;
        }
        return new String(chars);
    }
}
