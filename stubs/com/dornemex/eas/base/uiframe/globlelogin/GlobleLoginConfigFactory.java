// Stand-in for the host's global login config service: stores the config in
// EAS_HOME/server/globleLoginConfig.properties; a value left unset keeps the stored one
// (see stubs/ in README).
package com.dornemex.eas.base.uiframe.globlelogin;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.eas.common.EASBizException;
import com.dornemex.eas.cp.eip.sso.ltpa.util.LtpaTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;
import java.util.Properties;

public class GlobleLoginConfigFactory {

    public static GlobleLoginConfigFactory getLocalInstance(Context ctx) {
        return new GlobleLoginConfigFactory();
    }

    public void saveConfig(Context ctx, GlobleLoginConfigInfo info) throws EASBizException, BOSException {
        File file = new File(LtpaTool.getServerPath(), "globleLoginConfig.properties");
        Properties config = new Properties();
        try {
            if (file.isFile()) {
                try (InputStream in = new FileInputStream(file)) {
                    config.load(in);
                }
            }
            info.forEach((name, value) -> config.setProperty(name, Objects.toString(value, "")));
            try (OutputStream out = new FileOutputStream(file)) {
                config.store(out, null);
            }
        } catch (IOException e) {
            throw new BOSException(e);
        }
    }
}
