package cn.uc.gamesdk.core.action;

import cn.uc.gamesdk.lib.log.Logger;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONArray;

public class ServiceConfig {
    public static final String FILE_NAME = "sdkServer_service_config.json";

    /**
     * @return [{"service","fields":[{"name","securityFmt"}]}]，读不到时为空数组
     */
    public static JSONArray load() {
        try {
            InputStream in = ServiceConfig.class.getClassLoader().getResourceAsStream(FILE_NAME);
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            JSONArray config = new JSONArray(scanner.next());
            scanner.close();
            return config;
        } catch (Exception e) {
            Logger.report("ServiceConfig", "load", "resource", FILE_NAME + "读取失败", e, 2,
                    "core_3.4.7");
            return new JSONArray();
        }
    }
}
