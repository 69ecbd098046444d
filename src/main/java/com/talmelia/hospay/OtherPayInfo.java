/*
 * A Serializable holder for one payment's hospital, member and amount values, all kept as text
 * except the int appScheme. Values come in through either constructor or the setters. They go out
 * through the getters, through toString, which lists all seventeen fields, or through toStrings,
 * which builds an org.json JSONObject. toStrings writes only fourteen fields and leaves out
 * appScheme, membId and medAllMoney.
 */
package com.talmelia.hospay;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherPayInfo implements Serializable {

	/**
	 * Amounts are stored as Strings, so nothing here parses, checks or adds them; whatever text is
	 * set is what the getters and toStrings return.
	 */
	private String HospId;
	private String MembIdSocial;
	private String Hic_sn;
	private String InvoiceMoney;
	private String SelfMoney;
	private String ZlMoney;
	private String ZfuMoney;
	private String A1Money;
	private String A4Money;
	private String A6Money;
	private String MissMoney;
	private String CashMoney;
	private String ClinicSpecMoney;
	private String MedicalSpecMoney;
	/**
	 * As a primitive int, appScheme reads 0 after the no-argument constructor until setAppScheme
	 * is called.
	 */
	private int appScheme;
	private String membId;// 就诊卡号
	private String medAllMoney;// 门诊总费用

	/**
	 * Leaves every String field null and appScheme 0; the fields are meant to be filled through
	 * the setters.
	 */
	public OtherPayInfo() {
	}

	/**
	 * Sets the fourteen String payment fields and appScheme, leaving membId and medAllMoney null.
	 */
	public OtherPayInfo(String hospId, String membIdSocial, String hic_sn, String invoiceMoney, String selfMoney,
			String zlMoney, String zfuMoney, String a1Money, String a4Money, String a6Money, String missMoney,
			String cashMoney, String clinicSpecMoney, String medicalSpecMoney, int appScheme) {
		super();
		HospId = hospId;
		MembIdSocial = membIdSocial;
		Hic_sn = hic_sn;
		InvoiceMoney = invoiceMoney;
		SelfMoney = selfMoney;
		ZlMoney = zlMoney;
		ZfuMoney = zfuMoney;
		A1Money = a1Money;
		A4Money = a4Money;
		A6Money = a6Money;
		MissMoney = missMoney;
		CashMoney = cashMoney;
		ClinicSpecMoney = clinicSpecMoney;
		MedicalSpecMoney = medicalSpecMoney;
		this.appScheme = appScheme;
	}

	/**
	 * Same as the shorter constructor, but also sets membId and medAllMoney, so all seventeen
	 * fields are filled.
	 */
	public OtherPayInfo(String hospId, String membIdSocial, String hic_sn, String invoiceMoney, String selfMoney,
			String zlMoney, String zfuMoney, String a1Money, String a4Money, String a6Money, String missMoney,
			String cashMoney, String clinicSpecMoney, String medicalSpecMoney, int appScheme, String membId,
			String medAllMoney) {
		super();
		HospId = hospId;
		MembIdSocial = membIdSocial;
		Hic_sn = hic_sn;
		InvoiceMoney = invoiceMoney;
		SelfMoney = selfMoney;
		ZlMoney = zlMoney;
		ZfuMoney = zfuMoney;
		A1Money = a1Money;
		A4Money = a4Money;
		A6Money = a6Money;
		MissMoney = missMoney;
		CashMoney = cashMoney;
		ClinicSpecMoney = clinicSpecMoney;
		MedicalSpecMoney = medicalSpecMoney;
		this.appScheme = appScheme;
		this.membId = membId;
		this.medAllMoney = medAllMoney;
	}

	public String getA1Money() {
		return A1Money;
	}

	public String getA4Money() {
		return A4Money;
	}

	public String getA6Money() {
		return A6Money;
	}

	public int getAppScheme() {
		return appScheme;
	}

	public String getCashMoney() {
		return CashMoney;
	}

	public String getClinicSpecMoney() {
		return ClinicSpecMoney;
	}

	public String getHic_sn() {
		return Hic_sn;
	}

	public String getHospId() {
		return HospId;
	}

	public String getInvoiceMoney() {
		return InvoiceMoney;
	}

	public String getMedAllMoney() {
		return medAllMoney;
	}

	public String getMedicalSpecMoney() {
		return MedicalSpecMoney;
	}

	public String getMembId() {
		return membId;
	}

	public String getMembIdSocial() {
		return MembIdSocial;
	}

	public String getMissMoney() {
		return MissMoney;
	}

	public String getSelfMoney() {
		return SelfMoney;
	}

	public String getZfuMoney() {
		return ZfuMoney;
	}

	public String getZlMoney() {
		return ZlMoney;
	}

	public void setA1Money(String a1Money) {
		A1Money = a1Money;
	}

	public void setA4Money(String a4Money) {
		A4Money = a4Money;
	}

	public void setA6Money(String a6Money) {
		A6Money = a6Money;
	}

	public void setAppScheme(int appScheme) {
		this.appScheme = appScheme;
	}

	public void setCashMoney(String cashMoney) {
		CashMoney = cashMoney;
	}

	public void setClinicSpecMoney(String clinicSpecMoney) {
		ClinicSpecMoney = clinicSpecMoney;
	}

	public void setHic_sn(String hic_sn) {
		Hic_sn = hic_sn;
	}

	public void setHospId(String hospId) {
		HospId = hospId;
	}

	public void setInvoiceMoney(String invoiceMoney) {
		InvoiceMoney = invoiceMoney;
	}

	public void setMedAllMoney(String medAllMoney) {
		this.medAllMoney = medAllMoney;
	}

	public void setMedicalSpecMoney(String medicalSpecMoney) {
		MedicalSpecMoney = medicalSpecMoney;
	}

	public void setMembId(String membId) {
		this.membId = membId;
	}

	public void setMembIdSocial(String membIdSocial) {
		MembIdSocial = membIdSocial;
	}

	public void setMissMoney(String missMoney) {
		MissMoney = missMoney;
	}

	public void setSelfMoney(String selfMoney) {
		SelfMoney = selfMoney;
	}

	public void setZfuMoney(String zfuMoney) {
		ZfuMoney = zfuMoney;
	}

	public void setZlMoney(String zlMoney) {
		ZlMoney = zlMoney;
	}

	@Override
	public String toString() {
		// Includes all seventeen fields, and unset ones print as "null", so it shows more than
		// toStrings does.
		return "OtherPayInfo [HospId=" + HospId + ", MembIdSocial=" + MembIdSocial + ", Hic_sn=" + Hic_sn
				+ ", InvoiceMoney=" + InvoiceMoney + ", SelfMoney=" + SelfMoney + ", ZlMoney=" + ZlMoney
				+ ", ZfuMoney=" + ZfuMoney + ", A1Money=" + A1Money + ", A4Money=" + A4Money + ", A6Money=" + A6Money
				+ ", MissMoney=" + MissMoney + ", CashMoney=" + CashMoney + ", ClinicSpecMoney=" + ClinicSpecMoney
				+ ", MedicalSpecMoney=" + MedicalSpecMoney + ", appScheme=" + appScheme + ", membId=" + membId
				+ ", medAllMoney=" + medAllMoney + "]";
	}

	/**
	 * 此方法描述的是：指JSON格式的对象为字符串
	 */
	public String toStrings() {
		// JSON keys start lower-case except A1Money, A4Money and A6Money, which keep the field
		// spelling; readers of this JSON must match those exact keys.
		JSONObject obj = new JSONObject();
		try {
			// org.json's put with a null value removes the key instead of storing null, so unset
			// fields are absent from the output. For example, an object whose Hic_sn was never set
			// yields JSON with no "hic_sn" key at all.
			obj.put("hospId", this.HospId);
			obj.put("membIdSocial", this.MembIdSocial);
			obj.put("hic_sn", this.Hic_sn);
			obj.put("invoiceMoney", this.InvoiceMoney);
			obj.put("selfMoney", this.SelfMoney);
			obj.put("zlMoney", this.ZlMoney);
			obj.put("zfuMoney", this.ZfuMoney);
			obj.put("A1Money", this.A1Money);
			obj.put("A4Money", this.A4Money);
			obj.put("A6Money", this.A6Money);
			obj.put("missMoney", this.MissMoney);
			obj.put("cashMoney", this.CashMoney);
			obj.put("clinicSpecMoney", this.ClinicSpecMoney);
			obj.put("medicalSpecMoney", this.MedicalSpecMoney);
		} catch (JSONException e) {
			// On JSONException only the stack trace is printed, and the keys put before the
			// failure are still returned.
			e.printStackTrace();
		}
		// Returns the compact JSON text of whatever keys ended up in obj.
		return obj.toString();
	}
}
