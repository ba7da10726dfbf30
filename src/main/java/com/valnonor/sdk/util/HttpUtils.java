package com.valnonor.sdk.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class HttpUtils {
    /**
     * Volatile, so the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    public static volatile HttpUtils instance;

    public static Handler mainHandler;//主线程handler对象

    @Deprecated
    public static HttpUtils getDefaultInstance() {
        return getInstance();
    }

    /**
     * mainHandler is written before the volatile write of instance, so any thread that sees a
     * non-null instance also sees the handler.
     */
    public static HttpUtils getInstance() {
        if (instance == null) {
            synchronized (HttpUtils.class) {
                if (instance == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                    instance = new HttpUtils();
                }
            }
        }
        return instance;
    }

    //执行请求（与sendRequest相同，实际以POST发送）
    public void performGetRequest(String url, Map<String, Object> params, HttpCallback callback) {
        sendRequest(url, params, callback);
    }

    //执行Post请求
    public void performPostRequest(String url, Map<String, Object> params, HttpCallback callback) {
        sendRequest(url, params, callback);
    }
    @Deprecated
    public void sendLegacyRequest(String url, Map<String, Object> params, HttpCallback callback) {
        sendRequest(url,params, callback);
    }
    @Deprecated
    public void sendLegacyEncryptedRequest(String url, Map<String, Object> params, HttpCallback callback) {
        sendEncryptedRequest(url, params, callback);
    }
    //发送请求
    public void sendRequest(String url, Map<String, Object> params, HttpCallback callback) {
        // Any url starting with "http" is used unchanged, and this also covers https. Other urls
        // are treated as paths under BASE_URL.
        if (!url.startsWith("http")) {
            url = UConstants.BASE_URL + url;
        }
        // false selects the plain form-encoded body and the line-by-line reply reading in
        // HttpRequestTask.
        executeRequest(url, params, false, callback);
    }

    //发送加密请求
    public void sendEncryptedRequest(String url, Map<String, Object> params, HttpCallback callback) {
        if (!url.startsWith("http")) {
            url = UConstants.BASE_URL + url;
        }
        executeRequest(url, params, true, callback);
    }

    //异步执行Http请求
    public final void executeRequest(final String url, final Map<String, Object> params, final boolean isEncrypted, final HttpCallback callback) {
        Logger.msg("executeRequest: " + url);
        //封装任务
        Runnable task = new HttpRequestTask(this, url, params, isEncrypted, callback);
        //提交给线程池执行
        ThreadPoolManager.getInstance().executeTask(task);
    }

    //发送Http请求的Runnable类
    class HttpRequestTask implements Runnable {
        private HttpUtils httpUtils;
        private String url;
        private Map<String, Object> params;
        private boolean useEncryption;
        private HttpCallback callback;

        public HttpRequestTask(HttpUtils httpUtils, String url, Map<String, Object> params, boolean useEncryption, HttpCallback callback) {
            this.httpUtils = httpUtils;
            this.url = url;
            this.params = params;
            this.useEncryption = useEncryption;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                HttpURLConnection conn = null;
                URL requestUrl = new URL(url);
                // Only the cast differs for https; both branches then use the same
                // HttpURLConnection calls.
                if (url.startsWith("https")) {
                    //https请求
                    conn = (HttpsURLConnection) requestUrl.openConnection();
                } else {
                    //http请求
                    conn = (HttpURLConnection) requestUrl.openConnection();
                }
                // Only a 5000 ms read timeout is set; the connect timeout keeps its default.
                conn.setReadTimeout(5000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                conn.connect();
                String requestBody = buildRequestString(params, useEncryption);
                OutputStream os = conn.getOutputStream();
                if (useEncryption) {
                    // The encrypted body is the ciphertext string from buildRequestString,
                    // gzipped; the plain body is sent as its bytes.
                    os.write(compressData(requestBody.getBytes()));
                } else {
                    os.write(requestBody.getBytes());
                }
                os.flush();
                // start is taken after the body is flushed, so the logged time covers the close
                // and the wait for the response, not the body write.
                long start = System.currentTimeMillis();
                os.close();
                int code = conn.getResponseCode();
                String result = null;
                long time = 0;
                // Only HTTP 200 reads a body; any other code leaves result null, which is reported
                // below as the "返回为空1" error.
                if (code == HttpURLConnection.HTTP_OK) {
                    //请求成功
                    time = System.currentTimeMillis();
                    if (useEncryption) {
                        result = decompressStream(conn.getInputStream());
                    } else {
                        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line = "";
                        result = "";
                        while ((line = br.readLine()) != null) {
                            // Every line gets "\n" appended, including the last, so a body
                            // "a\r\nb" becomes "a\nb\n".
                            result = result + line + "\n";
                        }
                        br.close();
                    }
                    // Both branches pass through escape decoding; a null from decompressStream
                    // stays null.
                    result = httpUtils.decodeUnicodeString(result);
                } else {
                    time = System.currentTimeMillis();
                }
                conn.disconnect();
                // The log holds the url, the full request body, the status code, the result and
                // the elapsed time.
                Logger.msg("Valnonor connect result\n" + url + "?" + requestBody + "\ncode = " + code + "\nresult = " + result + "\n耗时 = " + (time - start) + "ms");
                // A null or empty result goes to onError instead of being parsed.
                if (TextUtils.isEmpty(result)) {
                    Exception e = new Exception("返回为空1");
                    httpUtils.callbackError(e, callback);
                } else {
                    // With String.class the raw text is delivered. Otherwise Gson parses it, and a
                    // parse exception goes to onError. A null parse result goes to
                    // SuccessCallbackTask, which also reports it as an error.
                    if (callback.responseType == String.class) {
                        callbackSuccess(result, callback);
                    } else {
                        Gson gson = new Gson();
                        try {
                            Object o = gson.fromJson(result, callback.responseType);
                            callbackSuccess(o, callback);
                        } catch (Exception e) {
                            callbackError(e, callback);
                        }
                    }
                }
            } catch (MalformedURLException e) {
                callbackError(e, callback);
            } catch (IOException e) {
                callbackError(e, callback);
            }
        }
    }

    /**
     * Posts the result to the main thread; SuccessCallbackTask turns a null result into an error.
     */
    public final void callbackSuccess(Object result, HttpCallback cb) {
        mainHandler.post(new SuccessCallbackTask(this, result, cb));
    }

    public final void callbackError(Exception e, HttpCallback callback) {
        mainHandler.post(new ErrorCallbackTask(this, callback, e));
    }

    class SuccessCallbackTask implements Runnable {
        private Object result;

        private HttpCallback callback;

        public SuccessCallbackTask(HttpUtils httpUtils, Object result, HttpCallback callback) {
            this.result = result;
            this.callback = callback;
        }

        @Override
        public void run() {
            // A null result becomes "返回为空2" through onError, so onSuccess is only called with a
            // non-null object.
            if (result == null) {
                callback.onError(new Exception("返回为空2"));
            } else {
                callback.onSuccess(result);
            }
        }
    }

    class ErrorCallbackTask implements Runnable {
        private HttpCallback callback;
        private Exception e;

        public ErrorCallbackTask(HttpUtils httpUtils, HttpCallback callback, Exception e) {
            this.callback = callback;
            this.e = e;
        }

        @Override
        public void run() {
            callback.onError(e);
        }
    }

    //组装请求数据
    public static String buildRequestString(Map<String, Object> params, boolean useEncryption) {
        String requestBody = "";
        if (params != null) {
            if (useEncryption) {
                JSONObject json = new JSONObject(params);
                requestBody = EncryptionUtils.encryptString(json.toString());
            } else {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    requestBody += encodeFormComponent(String.valueOf(entry.getKey())) + "=" + encodeFormComponent(String.valueOf(entry.getValue())) + "&";
                }
            }
        }
        return requestBody;
    }

    /**
     * UTF-8 is always supported on Java, so the fallback that returns the input unencoded is not
     * reached in practice.
     */
    private static String encodeFormComponent(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    public final String decodeUnicodeString(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer out = new StringBuffer();
        int length = s.length();
        for (int i = 0; i < length; i++) {
            char c = s.charAt(i);
            if (c != '\\' || i >= length - 5) {
                out.append(c);
            } else {
                char c1 = s.charAt(i + 1);
                if ((c1 == 'u') || (c1 == 'U')) {
                    try {
                        out.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
                        i += 5;
                    } catch (NumberFormatException e) {
                        out.append(s.charAt(i));
                    }
                } else out.append(s.charAt(i));
            }
        }
        return out.toString();
    }

    //压缩数据
    public static byte[] compressData(byte[] data) {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            compressStream(bais, baos);
            baos.flush();
            baos.close();
            bais.close();
            // compressStream has already closed baos through the gzip stream.
            // ByteArrayOutputStream still returns its bytes after close.
            return baos.toByteArray();
        } catch (Exception e) {
            Logger.msg("数据压缩异常!");
            e.printStackTrace();
        }
        return null;
    }

    //压缩输入输出流
    public static void compressStream(InputStream in, OutputStream out) throws IOException {
        GZIPOutputStream gout = new GZIPOutputStream(out);
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf, 0, 1024)) != -1) {
            gout.write(buf, 0, len);
        }
        // finish writes the gzip trailer. close also closes the stream passed in as out.
        gout.finish();
        gout.close();
    }

    //解压缩输入流
    public static String decompressStream(InputStream in) {
        if (in == null) {
            Logger.msg("没有输入流========");
            return null;
        }
        try {
            GZIPInputStream gin = new GZIPInputStream(new BufferedInputStream(in));
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            // This message is logged before any data is read.
            Logger.msg("文件解压成功");
            byte[] buf = new byte[1024];
            int len;
            // GZIPInputStream.read returns -1 at end of data, which ends this loop.
            while ((len = gin.read(buf)) > 0) {
                bout.write(buf, 0, len);
            }
            gin.close();
            bout.close();
            // The bytes are decoded with the platform default charset before decryption.
            String s = new String(bout.toByteArray());
            //解密字符串
            s = EncryptionUtils.decryptString(s);
            return s;
        } catch (IOException e) {
            Logger.msg("解压文件异常:" + e.getMessage());
            e.printStackTrace();
            // On a read or gzip error this returns null, which the caller reports as an error.
            return null;
        }
    }
}
