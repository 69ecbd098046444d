package com.sz.yuanqu.health.config;

/**
 * 服务地址与密钥配置。prod* 为当前生效的一组，由 BankApplication.onCreate 通过
 * DeviceUtils.applyProfile 从下面四套环境（0 sit、1 uat1、2 uat2、3 生产）中选取。
 * 所有字段均为可改写的静态字段，运行与测试可把地址指向本机服务。
 * 真实服务器地址未知，示例地址使用保留的 example 域名。
 */
public class ServiceUrls {

    /** true 时按存储的 "environment"(0-3) 选择环境 */
    public static boolean isProduction = true;

    // ---- 环境 0：sit ----
    public static String secureScheme = "https://";
    public static String sitSuffix = "8080";
    public static String sitQuery = "sit.example.com";
    public static String sitHost = "hospay";
    public static String sitPrivacyPath = "/h5/privacy.html";
    public static String sitMainPath = "/h5/index.html";
    public static String sitBaseUrl = "https://sit.example.com/download";
    public static String sitSecureHost = "https://sit.example.com";
    public static String sitMainUrl = "https://sit.example.com/listener";

    // ---- 环境 1：uat1 ----
    public static String sitScheme = "https://";
    public static String sitPort = "8080";
    public static String mainHost = "uat1.example.com";
    public static String mainHostWithPort = "hospay";
    public static String uat1PrivacyPath = "/h5/privacy.html";
    public static String uat1MainPath = "/h5/index.html";
    public static String uat1BaseUrl = "https://uat1.example.com/download";
    public static String mainSecureHostPort = "https://uat1.example.com";
    public static String uat1MainUrl = "https://uat1.example.com/listener";

    // ---- 环境 2：uat2 ----
    public static String httpsScheme = "https://";
    public static String mainPort = "8080";
    public static String uat2Host = "uat2.example.com";
    public static String uat2HostWithPort = "hospay";
    public static String uat2PrivacyPath = "/h5/privacy.html";
    public static String uat2MainPath = "/h5/index.html";
    public static String uat2BaseUrl = "https://uat2.example.com/download";
    public static String uat2SecureHostPort = "https://uat2.example.com";
    public static String uat2MainUrl = "https://uat2.example.com/listener";

    // ---- 环境 3：生产 ----
    public static String httpsPrefix = "https://";
    public static String uat2Proxy = "443";
    public static String uat2ProxyPort = "app.example.com";
    public static String jkyqHost = "hospay";
    public static String jkyqPrivacyPath = "/h5/privacy.html";
    public static String jkyqMainPath = "/h5/index.html";
    public static String jkyqBaseUrl = "https://app.example.com/download";
    public static String jkyqSecureHost = "https://app.example.com";
    public static String jkyqListenerUrl = "https://app.example.com/listener";

    // ---- SM2(sm2p256v1) 公钥，非压缩点 ----
    public static String ecKeyUat = "04EFCE4C3FA622E1B48D9D553BA8F31380541DC8A2FBC8F97EBD6967C5E5DDA66689957BB2CE33D1B8B0242F7E664514F65D75C34B1A78D3D8224AC9E4DDE6CAD4";
    public static String ecKeySit = "040055CAA457E250AB1A803C9E411362FE1A4FEB6C491AE91F8CA43F54E3636803561097CDC05968218B6BAA3A93DEF60BA4B0CAB2A636CA21335538C0F8050AAA";
    public static String ecKeyProd = "041BE9788FFD419A63B26851641E58F1967C268AE7AF5A018B813827A13F24E91DA858009FD9864E534D42088CA36150BD75A2FA178D42E70712B1CB914D69186B";
    public static String ecKeyOther = "0475899E89EEECCDB7CA809A26289F49850EECE83DE1B16D286FF3DCF7B5061078D06D4138F099BDA27EFB98E1D2CD6CA53A564496319B67F762F4F3698AE7CA9D";

    // ---- 当前生效的一组 ----
    /** 协议头 */
    public static String prodBaseUrl = httpsPrefix;
    /** 医保支付服务端口 */
    public static String prodMainUrl = uat2Proxy;
    /** 医保支付服务 ip */
    public static String prodPrivacyUrl = uat2ProxyPort;
    /** 医保支付服务名 */
    public static String prodPayforUrl = jkyqHost;
    /** 隐私协议页路径（接在 prodEnvKey 后） */
    public static String prodEnvHost = jkyqPrivacyPath;
    /** 首页路径（接在 prodEnvKey 后） */
    public static String prodEnvPort = jkyqMainPath;
    /** 安装包下载目录，后接 "/" + shareLink */
    public static String prodEnvPath = jkyqBaseUrl;
    /** 页面服务器地址 */
    public static String prodEnvKey = jkyqSecureHost;
    /** 监听地址 */
    public static String prodEnvName = jkyqListenerUrl;
    /** SM2 公钥（交易密码键盘、数据加密） */
    public static String prodEnvId = ecKeyProd;
    /** SM2 公钥（六位密码键盘） */
    public static String prodEnvTag = ecKeyOther;

    /** 安装包文件名 */
    public static String shareLink = "yqhealth.apk";
    /** 版本信息地址（VersionCode JSON） */
    public static String versionUrl = "https://app.example.com/app/version";
    /** 微信开放平台 AppID（占位） */
    public static String wxAppId = "wx0000000000000000";
}
