/*
 * What the login service tells a phone that is not registered yet: the registration numbers to
 * call or text (at home and abroad), how often and how long (seconds) to wait for each try of the
 * phone-call and SMS registrations, the prompts and texts of the register screens, and the links
 * to the help, terms and purpose pages.
 */
package com.obtetec.gettaxi.data;

import org.json.JSONObject;

public class LoginSettings {
	private String regPhone = "";
	private String regPhoneIntl = "";
	private String smsRegPhone = "";
	private String smsRegPhoneIntl = "";
	private int phoneRegMaxTimes = 3;
	private int phoneRegDur = 10;
	private int smsRegMaxTimes = 3;
	private int smsRegDur = 10;
	private String desc = "";
	private String prompt = "";
	private String abortBtn = "";
	private String noSimPrompt = "";
	private String welcomeMsg = "";
	private String loginHelp = "";
	private String loginTerm = "";
	private String purpose = "";

	public LoginSettings(JSONObject obj) {
		this.regPhone = obj.optString("reg_phone");
		this.regPhoneIntl = obj.optString("reg_phone_intl", regPhone);
		this.smsRegPhone = obj.optString("sms_reg_phone");
		this.smsRegPhoneIntl = obj.optString("sms_reg_phone_intl", smsRegPhone);
		this.phoneRegMaxTimes = obj.optInt("phone_reg_max_times", phoneRegMaxTimes);
		this.phoneRegDur = obj.optInt("phone_reg_dur", phoneRegDur);
		this.smsRegMaxTimes = obj.optInt("sms_reg_max_times", smsRegMaxTimes);
		this.smsRegDur = obj.optInt("sms_reg_dur", smsRegDur);
		this.desc = obj.optString("desc").replace("\\n", "\n");
		this.prompt = obj.optString("prompt").replace("\\n", "\n");
		this.abortBtn = obj.optString("abort_btn");
		this.noSimPrompt = obj.optString("no_sim_prompt").replace("\\n", "\n");
		this.welcomeMsg = obj.optString("welcome_msg").replace("\\n", "\n");
		this.loginHelp = obj.optString("login_help");
		this.loginTerm = obj.optString("login_term");
		this.purpose = obj.optString("purpose");
	}

	public String getRegPhone() {
		return regPhone;
	}

	public String getRegPhoneIntl() {
		return regPhoneIntl;
	}

	public String getSmsRegPhone() {
		return smsRegPhone;
	}

	public String getSmsRegPhoneIntl() {
		return smsRegPhoneIntl;
	}

	public int getPhoneRegMaxTimes() {
		return phoneRegMaxTimes;
	}

	public int getPhoneRegDur() {
		return phoneRegDur;
	}

	public int getSmsRegMaxTimes() {
		return smsRegMaxTimes;
	}

	public int getSmsRegDur() {
		return smsRegDur;
	}

	public String getDesc() {
		return desc;
	}

	public String getPrompt() {
		return prompt;
	}

	public String getAbortBtn() {
		return abortBtn;
	}

	public String getNoSimPrompt() {
		return noSimPrompt;
	}

	public String getWelcomeMsg() {
		return welcomeMsg;
	}

	public String getLoginHelp() {
		return loginHelp;
	}

	public String getLoginTerm() {
		return loginTerm;
	}

	public String getPurpose() {
		return purpose;
	}
}
