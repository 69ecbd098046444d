/*
 * Holds one record of string values for transfer, with a getter and setter per field and Java
 * serialization support. Amount fields such as invoiceMoney or cashMoney are kept as strings, so
 * nothing here parses, sums or validates them. The four-argument constructor fills only the tel
 * fields, and toStrings serializes only those same four fields into JSON, so every other field
 * travels with the object but is left out of that JSON text. Fields start null and change only
 * through the setters or that constructor.
 */
package com.talmelia.hospay;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Serializable so instances, and lists that hold them, can be written with Java
 * serialization; every field is a String, which is itself serializable.
 */
public class Pojo implements Serializable {

	/**
	 * Fixed so a stream written by one build reads back in another as long as the field set stays
	 * compatible; without it the computed identifier would change with most edits and reading
	 * would fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -8659302317544081464L;
	private String appId;
	private String appName;
	private String returnCode;
	private String returnMessage;
	private String loginType;
	private String hospId;
	/**
	 * Capitalized field name: its setter assigns it directly because the parameter openCenter
	 * differs in case, and the getter is getOpenCenter.
	 */
	private String OpenCenter;
	private String membId;
	private String membName;
	private String membIdSocial;
	private String certType;
	private String certId;
	private String trustCode;
	private String carNo;
	private String invoiceMoney;
	private String medicalSpecMoney;
	private String A4Money;
	private String A6Money;
	private String zfuMoney;
	private String zlMoney;
	private String selfMoney;
	private String missMoney;
	private String cashMoney;
	private String medAllMoney;
	private String clinicSpecMoney;
	private String A1Money;
	private String teleNO;
	private String channelNO;
	private String serialNO;
	private String termType;
	private String termModel;
	private String termVersion;
	private String termNetwork;
	private String termPhoneNO;
	private String termSysVersion;
	private String termUnique;
	private String videoId;
	private String interfaceType;
	private String hic_sn;

	/**
	 * The four tel fields are the only ones the second constructor sets and the only ones
	 * toStrings writes out.
	 */
	private String telModel;
	private String telNumber;
	private String telNetState;
	private String telTarget;
	/**
	 * Leaves every field null; callers fill it through the setters.
	 */
	public Pojo() {
		super();
	}
	public Pojo(String telModel, String telNumber, String telNetState,
			String telTarget) {
		super();
		this.telModel = telModel;
		this.telNumber = telNumber;
		this.telNetState = telNetState;
		this.telTarget = telTarget;
	}
	/**
	 * Each getter returns the stored reference as is, null until set; amounts come back exactly as
	 * the setter received them, with no trimming or number formatting.
	 */
	public String getA1Money() {
		return A1Money;
	}
	public String getA4Money() {
		return A4Money;
	}
	public String getA6Money() {
		return A6Money;
	}
	public String getAppId() {
		return appId;
	}
	public String getAppName() {
		return appName;
	}
	public String getCarNo() {
		return carNo;
	}
	public String getCashMoney() {
		return cashMoney;
	}
	public String getCertId() {
		return certId;
	}
	public String getCertType() {
		return certType;
	}
	public String getChannelNO() {
		return channelNO;
	}
	public String getClinicSpecMoney() {
		return clinicSpecMoney;
	}
	public String getHic_sn() {
		return hic_sn;
	}
	public String getHospId() {
		return hospId;
	}
	public String getInterfaceType() {
		return interfaceType;
	}
	public String getInvoiceMoney() {
		return invoiceMoney;
	}
	public String getLoginType() {
		return loginType;
	}
	public String getMedAllMoney() {
		return medAllMoney;
	}
	public String getMedicalSpecMoney() {
		return medicalSpecMoney;
	}
	public String getMembId() {
		return membId;
	}
	public String getMembIdSocial() {
		return membIdSocial;
	}
	public String getMembName() {
		return membName;
	}
	public String getMissMoney() {
		return missMoney;
	}
	public String getOpenCenter() {
		return OpenCenter;
	}
	public String getReturnCode() {
		return returnCode;
	}
	public String getReturnMessage() {
		return returnMessage;
	}
	public String getSelfMoney() {
		return selfMoney;
	}
	public String getSerialNO() {
		return serialNO;
	}
	public String getTelModel() {
		return telModel;
	}
	public String getTelNetState() {
		return telNetState;
	}
	public String getTelNumber() {
		return telNumber;
	}
	public String getTelTarget() {
		return telTarget;
	}
	public String getTeleNO() {
		return teleNO;
	}
	public String getTermModel() {
		return termModel;
	}
	public String getTermNetwork() {
		return termNetwork;
	}
	public String getTermPhoneNO() {
		return termPhoneNO;
	}
	public String getTermSysVersion() {
		return termSysVersion;
	}
	public String getTermType() {
		return termType;
	}
	public String getTermUnique() {
		return termUnique;
	}
	public String getTermVersion() {
		return termVersion;
	}
	public String getTrustCode() {
		return trustCode;
	}
	public String getVideoId() {
		return videoId;
	}
	public String getZfuMoney() {
		return zfuMoney;
	}
	public String getZlMoney() {
		return zlMoney;
	}
	/**
	 * The field starts with a capital A while the parameter is lowercase, so the bare assignment
	 * reaches the field without this; the same holds for the A4 and A6 setters.
	 */
	public void setA1Money(String a1Money) {
		A1Money = a1Money;
	}
	public void setA4Money(String a4Money) {
		A4Money = a4Money;
	}
	public void setA6Money(String a6Money) {
		A6Money = a6Money;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}
	public void setCashMoney(String cashMoney) {
		this.cashMoney = cashMoney;
	}
	public void setCertId(String certId) {
		this.certId = certId;
	}
	public void setCertType(String certType) {
		this.certType = certType;
	}
	public void setChannelNO(String channelNO) {
		this.channelNO = channelNO;
	}
	public void setClinicSpecMoney(String clinicSpecMoney) {
		this.clinicSpecMoney = clinicSpecMoney;
	}
	public void setHic_sn(String hic_sn) {
		this.hic_sn = hic_sn;
	}
	public void setHospId(String hospId) {
		this.hospId = hospId;
	}
	public void setInterfaceType(String interfaceType) {
		this.interfaceType = interfaceType;
	}
	public void setInvoiceMoney(String invoiceMoney) {
		this.invoiceMoney = invoiceMoney;
	}
	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}
	public void setMedAllMoney(String medAllMoney) {
		this.medAllMoney = medAllMoney;
	}
	public void setMedicalSpecMoney(String medicalSpecMoney) {
		this.medicalSpecMoney = medicalSpecMoney;
	}
	public void setMembId(String membId) {
		this.membId = membId;
	}
	public void setMembIdSocial(String membIdSocial) {
		this.membIdSocial = membIdSocial;
	}
	public void setMembName(String membName) {
		this.membName = membName;
	}
	public void setMissMoney(String missMoney) {
		this.missMoney = missMoney;
	}
	public void setOpenCenter(String openCenter) {
		OpenCenter = openCenter;
	}
	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}
	public void setReturnMessage(String returnMessage) {
		this.returnMessage = returnMessage;
	}
	public void setSelfMoney(String selfMoney) {
		this.selfMoney = selfMoney;
	}
	public void setSerialNO(String serialNO) {
		this.serialNO = serialNO;
	}
	public void setTelModel(String telModel) {
		this.telModel = telModel;
	}
	public void setTelNetState(String telNetState) {
		this.telNetState = telNetState;
	}
	public void setTelNumber(String telNumber) {
		this.telNumber = telNumber;
	}
	public void setTelTarget(String telTarget) {
		this.telTarget = telTarget;
	}
	public void setTeleNO(String teleNO) {
		this.teleNO = teleNO;
	}
	public void setTermModel(String termModel) {
		this.termModel = termModel;
	}
	public void setTermNetwork(String termNetwork) {
		this.termNetwork = termNetwork;
	}
	public void setTermPhoneNO(String termPhoneNO) {
		this.termPhoneNO = termPhoneNO;
	}
	public void setTermSysVersion(String termSysVersion) {
		this.termSysVersion = termSysVersion;
	}
	public void setTermType(String termType) {
		this.termType = termType;
	}
	public void setTermUnique(String termUnique) {
		this.termUnique = termUnique;
	}
	public void setTermVersion(String termVersion) {
		this.termVersion = termVersion;
	}
	public void setTrustCode(String trustCode) {
		this.trustCode = trustCode;
	}
	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}
	public void setZfuMoney(String zfuMoney) {
		this.zfuMoney = zfuMoney;
	}
	public void setZlMoney(String zlMoney) {
		this.zlMoney = zlMoney;
	}
	/**
	 * Builds a fresh JSONObject on each call and returns its text. The org.json put removes the
	 * key when the value is null, so a null tel field is left out rather than written as null: new
	 * Pojo("M1", "123", null, "x").toStrings() gives an object with telModel, telNumber and
	 * telTarget only.
	 */
	public String toStrings() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("telModel", telModel);
			obj.put("telNumber", telNumber);
			obj.put("telNetState", telNetState);
			obj.put("telTarget", telTarget);
		} catch (JSONException e) {
			// The catch exists because put declares the checked JSONException; if it fired, the
			// keys added before it would still appear in the returned text.
			e.printStackTrace();
		}
		return obj.toString();
	}

	
}
