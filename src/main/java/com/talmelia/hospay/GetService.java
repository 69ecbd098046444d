/*
 * Wraps remote operations as static methods that build a SoapObject in a fixed namespace and
 * AES-encrypt the identifying arguments with the default key. The terminal type and version are
 * left as plain text, and each request goes out through callService. callService runs
 * CommonService.runWebService, turns any exception into a null result, logs the reply and returns
 * it decrypted with the default key. The decode helper uses the isNew key pair instead.
 */
package com.talmelia.hospay;

import org.ksoap2.serialization.SoapObject;

public class GetService {
    public static String CheckSDKVersion(String channelNO, String versionNO, String trustCode, String appName, String appid, String type, String ver) {
        //调用WebService方法
        String METHOD_NAME = "CheckSDKVersion";
        SoapObject rpc = new SoapObject("http://ws.service.example/", METHOD_NAME);
        //传参
        rpc.addProperty("channelNO", AESUtil.encode(channelNO));
        rpc.addProperty("versionNO", AESUtil.encode(versionNO));
        rpc.addProperty("trustCode", AESUtil.encode(trustCode));
        rpc.addProperty("appName", AESUtil.encode(appName));
        rpc.addProperty("appId", AESUtil.encode(appid));
        // termType and termVersion go out unencrypted, unlike the identifying fields above.
        rpc.addProperty("termType", type);
        rpc.addProperty("termVersion", ver);

        return GetService.callService(rpc);
    }

    public static String AvoidLogin(String membId, String channelNO, String termUnique, String type, String ver) {
        //调用WebService方法
        String METHOD_NAME = "AvoidLogin";
        SoapObject rpc = new SoapObject("http://ws.service.example/", METHOD_NAME);
        //传参
        rpc.addProperty("membId", AESUtil.encode(membId));
        rpc.addProperty("channelNO", AESUtil.encode(channelNO));
        rpc.addProperty("termUnique", AESUtil.encode(termUnique));
        rpc.addProperty("termType", type);
        rpc.addProperty("termVersion", ver);

        return GetService.callService(rpc);
    }

    public static String ValidateHospInfo(String channelNO, String hospId, String type, String ver) {
        //调用WebService方法
        String METHOD_NAME = "ValidateHospInfo";
        SoapObject rpc = new SoapObject("http://ws.service.example/", METHOD_NAME);
        //传参
        rpc.addProperty("channelNO", AESUtil.encode(channelNO));
        rpc.addProperty("hospId", AESUtil.encode(hospId));
        rpc.addProperty("termType", type);
        rpc.addProperty("termVersion", ver);

        return GetService.callService(rpc);
    }

    /**
     * The Java name carries a 2, but the remote operation invoked is HospAppCheck.
     */
    public static String HospAppCheck2(String jsonstr, String type, String ver) {
        //调用WebService方法
        String METHOD_NAME = "HospAppCheck";
        SoapObject rpc = new SoapObject("http://ws.service.example/", METHOD_NAME);
        //传参
        rpc.addProperty("jsonstr", AESUtil.encode(jsonstr));
        rpc.addProperty("termType", type);
        rpc.addProperty("termVersion", ver);

        return GetService.callService(rpc);
    }

    public static String decode(String data) {
        // Uses the isNew key pair, unlike the replies from callService, which are decrypted with
        // the default pair.
        return AESUtil.decode(data, true);
    }

    public static String encodeLog(String data)
    {
        return AESUtil.decode(data, false);
    }

    public static String decodeLog(String data)
    {
        return AESUtil.decode(data, false);
    }

    private static String callService(SoapObject rpc){
        String res;
        try {
            // The catch also traps the checked exceptions that runWebService rethrows undeclared,
            // so no network or SOAP failure escapes this class.
            res = CommonService.runWebService(rpc);
        } catch (Exception e) {
            e.printStackTrace();
            res = null;
        }
        // The reply is decrypted once for the log and again for the return; a null reply stays
        // null in both, because AESUtil.decode returns null for null input.
        Logs.e("res", decodeLog(res));
        return decodeLog(res);
    }
}
