/*
 * What a partner sells as points for the member: the reply's state code and title, the sale
 * items (description, memo, price to pay and points given) and the banks whose cards may pay for
 * them (card type, bank name and the card number prefixes, pins, it issues).
 */
package com.obtetec.gettaxi.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PartnerSalesItem implements Serializable {
	private int stateCode = 0;
	private String title = "";
	private ArrayList<SaleItems> saleItems = new ArrayList<>();
	private ArrayList<BankAllowed> bankAllowedList = new ArrayList<>();

	public PartnerSalesItem(JSONObject obj) {
		this.stateCode = obj.optInt("StateCode");
		this.title = obj.optString("Title");
		JSONArray items = obj.optJSONArray("SaleItems");
		if (items != null) {
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.optJSONObject(i);
				if (item != null) saleItems.add(new SaleItems(item));
			}
		}
		JSONArray banks = obj.optJSONArray("BankAllowed");
		if (banks != null) {
			for (int i = 0; i < banks.length(); i++) {
				JSONObject bank = banks.optJSONObject(i);
				if (bank != null) bankAllowedList.add(new BankAllowed(bank));
			}
		}
	}

	public int getStateCode() {
		return stateCode;
	}

	public String getTitle() {
		return title;
	}

	public ArrayList<SaleItems> getSaleItems() {
		return saleItems;
	}

	public ArrayList<BankAllowed> getBankAllowedList() {
		return bankAllowedList;
	}

	public static class SaleItems implements Serializable {
		private String desc;
		private String memo;
		private int amount;
		private int points;

		public SaleItems(JSONObject obj) {
			this.desc = obj.optString("Desc");
			this.memo = obj.optString("Memo");
			this.amount = obj.optInt("Amount");
			this.points = obj.optInt("Points");
		}

		public String getDesc() {
			return desc;
		}

		public String getMemo() {
			return memo;
		}

		public int getAmount() {
			return amount;
		}

		public int getPoints() {
			return points;
		}
	}

	public static class BankAllowed implements Serializable {
		private String type;
		private String bankName;
		private ArrayList<Integer> cardPin = null;

		public BankAllowed(JSONObject obj) {
			this.type = obj.optString("Type");
			this.bankName = obj.optString("BankName");
			JSONArray pins = obj.optJSONArray("CardPin");
			if (pins != null) {
				cardPin = new ArrayList<>(pins.length());
				for (int i = 0; i < pins.length(); i++) cardPin.add(pins.optInt(i));
			}
		}

		public String getType() {
			return type;
		}

		public String getBankName() {
			return bankName;
		}

		/**
		 * The card number prefixes; null when the bank lists none.
		 */
		public ArrayList<Integer> getCardPin() {
			return cardPin;
		}
	}
}
