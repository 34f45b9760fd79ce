/*
 * The chartered tours a booking setting offers. Each TourTravel is one tour (serial number, name,
 * group, hours, price and original price as text, images, description contents and notes) with
 * the TourOrderInformation needed to book it (car types, other fees, pick-up addresses and notes).
 * DescContent and DescNote carry their own text sizes, colors and alphas, as the server styles
 * them. All of it travels in fragment arguments, so it is serializable.
 */
package com.obtetec.gettaxi.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Not serializable itself; it only holds static parse helpers and the nested types, which are.
 */
public class BookingTour {

	/**
	 * Entries that are not objects are skipped; a null array gives an empty list.
	 */
	public static ArrayList<TourTravel> initTourTravelList(JSONArray arr) {
		// Never returns null, so BookingSetting gets an empty list whenever its TourTravel key is
		// present but not an array.
		ArrayList<TourTravel> list = new ArrayList<>();
		if (arr != null) {
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.optJSONObject(i);
				if (obj != null) list.add(new TourTravel(obj));
			}
		}
		return list;
	}

	private static ArrayList<DescNote> readNotes(JSONArray arr) {
		// Shared by TourTravel and TourOrderInformation; like initTourTravelList it never returns
		// null and skips entries that are not objects.
		ArrayList<DescNote> list = new ArrayList<>();
		if (arr != null) {
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.optJSONObject(i);
				if (obj != null) list.add(new DescNote(obj));
			}
		}
		return list;
	}

	public static class TourTravel implements Serializable {
		private int sn = 0;
		private String name = "";
		private String tourGroup = "";
		private int tourHour = 0;
		/**
		 * Prices stay as server text, not numbers.
		 */
		private String price = "";
		private String originalPrice = "";
		private String image = "";
		private ArrayList<String> imageList = new ArrayList<>();
		private ArrayList<DescContent> descContentList = new ArrayList<>();
		private ArrayList<DescNote> descNoteList = new ArrayList<>();
		private TourOrderInformation tourOrderInformation = null;

		public TourTravel(JSONObject obj) {
			this.sn = obj.optInt("Sn");
			this.name = obj.optString("Name");
			this.tourGroup = obj.optString("TourGroup");
			this.tourHour = obj.optInt("TourHour");
			this.price = obj.optString("Price");
			// Falls back to the price just read, so this line must follow the Price line; e.g.
			// Price "1200" with no OriginalPrice gives originalPrice "1200".
			this.originalPrice = obj.optString("OriginalPrice", price);
			this.image = obj.optString("Image");
			JSONArray images = obj.optJSONArray("ImageList");
			if (images != null) {
				// optString turns each entry into its text; ImageList is kept apart from the
				// single Image.
				for (int i = 0; i < images.length(); i++) imageList.add(images.optString(i));
			}
			JSONArray contents = obj.optJSONArray("DescContent");
			if (contents != null) {
				for (int i = 0; i < contents.length(); i++) {
					JSONObject c = contents.optJSONObject(i);
					// Entries that are not objects are skipped.
					if (c != null) descContentList.add(new DescContent(c));
				}
			}
			this.descNoteList = readNotes(obj.optJSONArray("DescNote"));
			JSONObject info = obj.optJSONObject("OrderInformation");
			// With no OrderInformation object the tour has no order data and its getter returns
			// null.
			if (info != null) this.tourOrderInformation = new TourOrderInformation(info);
		}

		public int getSn() {
			return sn;
		}

		public String getName() {
			return name;
		}

		public String getTourGroup() {
			return tourGroup;
		}

		public int getTourHour() {
			return tourHour;
		}

		public String getPrice() {
			return price;
		}

		public String getOriginalPrice() {
			return originalPrice;
		}

		public String getImage() {
			return image;
		}

		public ArrayList<String> getImageList() {
			return imageList;
		}

		public ArrayList<DescContent> getDescContentList() {
			return descContentList;
		}

		public ArrayList<DescNote> getDescNoteList() {
			return descNoteList;
		}

		public TourOrderInformation getTourOrderInformation() {
			return tourOrderInformation;
		}
	}

	public static class TourOrderInformation implements Serializable {
		private String name = "";
		/**
		 * Unlike BookingSetting, these lists are null only when the key is absent; an empty array
		 * gives an empty list, so null and empty mean different things here.
		 */
		private ArrayList<BookingCarType> bookingCarTypes = null;
		private ArrayList<BookingOtherFee> otherFeeList = null;
		private ArrayList<OnAddress> onAddressList = null;
		private ArrayList<DescNote> descNoteList = new ArrayList<>();

		public TourOrderInformation(JSONObject obj) {
			this.name = obj.optString("Name");
			JSONArray carTypes = obj.optJSONArray("CarTypes");
			if (carTypes != null) {
				bookingCarTypes = new ArrayList<>();
				for (int i = 0; i < carTypes.length(); i++) {
					JSONObject c = carTypes.optJSONObject(i);
					if (c != null) bookingCarTypes.add(new BookingCarType(c));
				}
			}
			JSONArray fees = obj.optJSONArray("OtherFees");
			if (fees != null) {
				otherFeeList = new ArrayList<>();
				for (int i = 0; i < fees.length(); i++) {
					JSONObject f = fees.optJSONObject(i);
					if (f != null) otherFeeList.add(new BookingOtherFee(f));
				}
			}
			JSONArray addresses = obj.optJSONArray("OnAddress");
			if (addresses != null) {
				onAddressList = new ArrayList<>();
				for (int i = 0; i < addresses.length(); i++) {
					JSONObject a = addresses.optJSONObject(i);
					// A missing AddressSn gives 0 and a missing Name an empty string.
					if (a != null) onAddressList.add(new OnAddress(a.optString("Name"), a.optInt("AddressSn")));
				}
			}
			// Notes use the same parser as TourTravel, so this list is never null.
			this.descNoteList = readNotes(obj.optJSONArray("DescNote"));
		}

		public String getName() {
			return name;
		}

		public ArrayList<BookingCarType> getBookingCarTypes() {
			return bookingCarTypes;
		}

		public ArrayList<BookingOtherFee> getOtherFeeList() {
			return otherFeeList;
		}

		public ArrayList<OnAddress> getOnAddressList() {
			return onAddressList;
		}

		public ArrayList<DescNote> getDescNoteList() {
			return descNoteList;
		}
	}

	/**
	 * A pick-up place a tour offers: its name and serial number.
	 */
	public static class OnAddress implements Serializable {
		private String name;
		private int addressSn;

		/**
		 * Built from two plain values rather than a JSON object, so code can also make one
		 * directly.
		 */
		public OnAddress(String name, int addressSn) {
			this.name = name;
			this.addressSn = addressSn;
		}

		public String getName() {
			return name;
		}

		public int getAddressSn() {
			return addressSn;
		}
	}

	public static class DescContent implements Serializable {
		private String title = "";
		/**
		 * Sizes 16 and 14 with black text apply when the server leaves a key out or sends a value
		 * that is not a number; each optInt and optString uses the current field as its fallback.
		 */
		private int titleSize = 16;
		private String titleColor = "#000000";
		private String content = "";
		private int contentSize = 14;
		private String contentColor = "#000000";

		public DescContent(JSONObject obj) {
			this.title = obj.optString("Title");
			// Example: a TitleSize of "big" cannot become an int, so titleSize keeps 16.
			this.titleSize = obj.optInt("TitleSize", titleSize);
			this.titleColor = obj.optString("TitleColor", titleColor);
			this.content = obj.optString("Content");
			this.contentSize = obj.optInt("ContentSize", contentSize);
			this.contentColor = obj.optString("ContentColor", contentColor);
		}

		public String getTitle() {
			return title;
		}

		public int getTitleSize() {
			return titleSize;
		}

		public String getTitleColor() {
			return titleColor;
		}

		public String getContent() {
			return content;
		}

		public int getContentSize() {
			return contentSize;
		}

		public String getContentColor() {
			return contentColor;
		}
	}

	public static class DescNote implements Serializable {
		private String content = "";
		private int contentSize = 14;
		private String contentTextColor = "#000000";
		/**
		 * Alphas default to 1 and the background to white; as in DescContent, each key falls back
		 * to the field's current value.
		 */
		private double contentTextAlpha = 1d;
		private String contentBackGroundColor = "#FFFFFF";
		private double contentBackGroundAlpha = 1d;

		public DescNote(JSONObject obj) {
			this.content = obj.optString("Content");
			this.contentSize = obj.optInt("ContentSize", contentSize);
			this.contentTextColor = obj.optString("ContentTextColor", contentTextColor);
			// optDouble accepts numbers and numeric strings, e.g. "0.5" gives 0.5; anything else
			// keeps 1.
			this.contentTextAlpha = obj.optDouble("ContentTextAlpha", contentTextAlpha);
			this.contentBackGroundColor = obj.optString("ContentBackGroundColor", contentBackGroundColor);
			this.contentBackGroundAlpha = obj.optDouble("ContentBackGroundAlpha", contentBackGroundAlpha);
		}

		public String getContent() {
			return content;
		}

		public int getContentSize() {
			return contentSize;
		}

		public String getContentTextColor() {
			return contentTextColor;
		}

		public double getContentTextAlpha() {
			return contentTextAlpha;
		}

		public String getContentBackGroundColor() {
			return contentBackGroundColor;
		}

		public double getContentBackGroundAlpha() {
			return contentBackGroundAlpha;
		}
	}
}
