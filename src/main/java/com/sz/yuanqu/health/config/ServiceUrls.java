/*
 * Holds four parallel groups of service settings, one per environment, plus SM2 public keys and
 * the active fields at the end. When the class is first loaded, the active fields copy the
 * production group and the production keys. A later assignment to a group field therefore does not
 * reach the active fields, and switching environments means reassigning each active field. Every
 * field is a public mutable static with no synchronization, so readers see whatever value was last
 * assigned.
 */
package com.sz.yuanqu.health.config;

/**
 * 服务地址与密钥配置。末尾“当前生效的一组”由 BankApplication.onCreate 通过
 * DeviceUtils.applyProfile 从下面四套环境（0 sit、1 uat1、2 uat2、3 生产）中选取。
 * 所有字段均为可改写的静态字段，运行与测试可把地址指向本机服务。
 * 真实服务器地址未知，示例地址使用保留的 example 域名。
 */
public class ServiceUrls {

    /** true 时按存储的 "environment"(0-3) 选择环境 */
    public static boolean isProduction = true;

    // ---- 环境 0：sit ----
    public static String sitScheme = "https://";
    /**
     * The port is stored as a String, like every other setting here, so it is joined into URLs as
     * text rather than checked as a number.
     */
    public static String sitServerPort = "8080";
    public static String sitServerIp = "sit.example.com";
    public static String sitServerName = "hospay";
    public static String sitPrivacyPath = "/h5/privacy.html";
    public static String sitMainPath = "/h5/index.html";
    public static String sitDownloadUrl = "https://sit.example.com/download";
    public static String sitPageServer = "https://sit.example.com";
    public static String sitListenerUrl = "https://sit.example.com/listener";

    // ---- 环境 1：uat1 ----
    public static String uat1Scheme = "https://";
    /**
     * Second test group; it has the same service name and paths as sit and differs only in the
     * host names.
     */
    public static String uat1ServerPort = "8080";
    public static String uat1ServerIp = "uat1.example.com";
    public static String uat1ServerName = "hospay";
    public static String uat1PrivacyPath = "/h5/privacy.html";
    public static String uat1MainPath = "/h5/index.html";
    public static String uat1DownloadUrl = "https://uat1.example.com/download";
    public static String uat1PageServer = "https://uat1.example.com";
    public static String uat1ListenerUrl = "https://uat1.example.com/listener";

    // ---- 环境 2：uat2 ----
    public static String uat2Scheme = "https://";
    /**
     * Third test group; again only the host names differ from the other test groups.
     */
    public static String uat2ServerPort = "8080";
    public static String uat2ServerIp = "uat2.example.com";
    public static String uat2ServerName = "hospay";
    public static String uat2PrivacyPath = "/h5/privacy.html";
    public static String uat2MainPath = "/h5/index.html";
    public static String uat2DownloadUrl = "https://uat2.example.com/download";
    public static String uat2PageServer = "https://uat2.example.com";
    public static String uat2ListenerUrl = "https://uat2.example.com/listener";

    // ---- 环境 3：生产 ----
    public static String jkyqScheme = "https://";
    /**
     * Production uses port 443, the default for https, while the three test groups use 8080.
     */
    public static String jkyqServerPort = "443";
    public static String jkyqServerIp = "app.example.com";
    public static String jkyqServerName = "hospay";
    public static String jkyqPrivacyPath = "/h5/privacy.html";
    public static String jkyqMainPath = "/h5/index.html";
    public static String jkyqDownloadUrl = "https://app.example.com/download";
    public static String jkyqPageServer = "https://app.example.com";
    public static String jkyqListenerUrl = "https://app.example.com/listener";

    // ---- SM2(sm2p256v1) 公钥，非压缩点 ----
    public static String ecKeyTest = "04EFCE4C3FA622E1B48D9D553BA8F31380541DC8A2FBC8F97EBD6967C5E5DDA66689957BB2CE33D1B8B0242F7E664514F65D75C34B1A78D3D8224AC9E4DDE6CAD4";
    /**
     * Test-environment key for the six-digit keyboard, the counterpart of ecKeyTest for that
     * keyboard.
     */
    public static String ecKeyTestSixPwd = "040055CAA457E250AB1A803C9E411362FE1A4FEB6C491AE91F8CA43F54E3636803561097CDC05968218B6BAA3A93DEF60BA4B0CAB2A636CA21335538C0F8050AAA";
    /**
     * Production keys; these two are the ones the active ecKey and ecKeySixPwd copy at class load.
     */
    public static String ecKeyProd = "041BE9788FFD419A63B26851641E58F1967C268AE7AF5A018B813827A13F24E91DA858009FD9864E534D42088CA36150BD75A2FA178D42E70712B1CB914D69186B";
    public static String ecKeyProdSixPwd = "0475899E89EEECCDB7CA809A26289F49850EECE83DE1B16D286FF3DCF7B5061078D06D4138F099BDA27EFB98E1D2CD6CA53A564496319B67F762F4F3698AE7CA9D";

    // ---- 当前生效的一组 ----
    /** 协议头 */
    public static String scheme = jkyqScheme;
    /** 医保支付服务端口 */
    public static String serverPort = jkyqServerPort;
    /** 医保支付服务 ip */
    public static String serverIp = jkyqServerIp;
    /** 医保支付服务名 */
    public static String serverName = jkyqServerName;
    /** 隐私协议页路径（接在 pageServer 后） */
    public static String privacyPath = jkyqPrivacyPath;
    /** 首页路径（接在 pageServer 后） */
    public static String mainPath = jkyqMainPath;
    /** 安装包下载目录，后接 "/" + shareLink */
    public static String downloadUrl = jkyqDownloadUrl;
    /** 页面服务器地址 */
    public static String pageServer = jkyqPageServer;
    /** 监听地址 */
    public static String listenerUrl = jkyqListenerUrl;
    /** SM2 公钥（交易密码键盘、数据加密） */
    public static String ecKey = ecKeyProd;
    /** SM2 公钥（六位密码键盘） */
    public static String ecKeySixPwd = ecKeyProdSixPwd;

    /** 安装包文件名 */
    public static String shareLink = "yqhealth.apk";
    /** 版本信息地址（VersionCode JSON） */
    public static String versionUrl = "https://app.example.com/app/version";
    /** 微信开放平台 AppID（占位） */
    public static String wxAppId = "wx0000000000000000";
}
