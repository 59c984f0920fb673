/*
 * Holds app-wide constants (timeouts, response state codes, SD-card cache paths) and a lazily
 * created shared instance that reads and writes key/value settings in a properties file in the
 * app's private storage. Each write loads the whole file with get(), changes that copy, and
 * rewrites the full file through setProps. getAppConfig must be called first so the instance has a
 * Context.
 */
package com.evsaria.padorderdishmanager;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/** 
 * 应用程序配置
 */
public class AppConfig {
	
	public static final String Cookies = "cookies";
	public static final boolean DEBUG = true;

	public static final String CACHE_ROOT = "";
	public final static String publickey = "padorderdishmanager"; // 公钥
	public final static String seckey = "comnewbenspadorderdishmanager"; // 私钥
	
	
	public static final int CONNECTION_TIMEOUT = 10000; // 默认请求超时10秒
	public static final int SO_TIMEOUT = 30 * 1000; // 服务器返回数据超时
	public static final String JSON_RESPONSE_STATE = "code"; // 数据返回状态字段
	public static final int STATE_SUCCESS = 1; // 数据返回成功
	public static final int STATE_FAILED = 0; // 数据返回失败

	/**
	 * Resolved once at class load; the image paths below add subfolders and end with a separator
	 * so file names can be appended directly.
	 */
	public final static String DEFAULT_CACHE_PATH = Environment
			.getExternalStorageDirectory() + File.separator + "electronicMenu"+ File.separator; // 默认的SD卡缓存路径
	public static final String CACHE_IMAGE_PATH = DEFAULT_CACHE_PATH + "image"
			+ File.separator;
	public static final String DOWNLOAD_IMAGE_PATH = DEFAULT_CACHE_PATH
			+ "download_image" + File.separator; // 下载的图片的菜单路径
	public final static String SHARE_CHEAK = "electronic_menu_sp";

	private Context mContext;
	private static AppConfig appConfig;

	public final static String SCREEN_SHARE_KEY = "screenSetting";

	/**
	 * Only the Context from the first call is kept; later calls return the same instance and
	 * ignore their argument.
	 */
	public static AppConfig getAppConfig(Context context) {
		if (appConfig == null) {
			appConfig = new AppConfig();
			appConfig.mContext = context;
		}
		return appConfig;
	}

	/**
	 * 获取单个配置值
	 */
	public String get(String key) {
		Properties props = get();
		return (props != null) ? props.getProperty(key) : null;
	}

	/**
	 * Load errors are swallowed, so a missing file yields an empty, non-null Properties and
	 * get(String) then returns null for any key.
	 */
	public Properties get() {
		FileInputStream fis = null;
		Properties props = new Properties();
		try {
			File dirConf = mContext.getDir("config", Context.MODE_PRIVATE);
			fis = new FileInputStream(dirConf.getPath() + File.separator + APP_CONFIG);
			props.load(fis);
		} catch (Exception e) {
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return props;
	}

	/**
	 * Replaces the file's entire contents with p; errors are printed, not thrown.
	 */
	private void setProps(Properties p) {
		FileOutputStream fos = null;
		try {
			File dirConf = mContext.getDir("config", Context.MODE_PRIVATE);
			File conf = new File(dirConf, APP_CONFIG);
			fos = new FileOutputStream(conf);
			p.store(fos, null);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 批量保存配置
	 */
	public void set(Properties ps) {
		// Existing keys are kept; entries in ps replace any with the same name.
		Properties props = get();
		props.putAll(ps);
		setProps(props);
	}

	/**
	 * 保存单个数据
	 * 
	 * @param key
	 *            配置项的名字
	 * @param value
	 *            对应的值
	 */
	public void set(String key, String value) {
		Properties props = get();
		props.setProperty(key, value);
		setProps(props);
	}

	/**
	 * 删除指定的配置项
	 */
	public void remove(String... key) {
		// Absent keys are ignored, and the file is rewritten even if nothing changed.
		Properties props = get();
		for (String k : key)
			props.remove(k);
		setProps(props);
	}

	/**
	 * getDir("config") gives a directory named app_config, so the file is app_config/config.
	 */
	private final static String APP_CONFIG = "config";
}
