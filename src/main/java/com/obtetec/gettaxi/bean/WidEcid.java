/*
 * Reads a payment-result JSON object into a status, a message and a wid, plus a nested PayDetail
 * of integer totals. Parsing flows downward: the WidEcid constructor builds a PayDetail from
 * pay_detail, and PayDetail keeps only the fare_success and fare_fail entries of pay_show as
 * PayShowItem objects. Each PayShowItem then turns its data array into PayData entries. Values are
 * read with opt accessors, so missing keys give 0 or "" rather than throwing.
 */
package com.obtetec.gettaxi.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WidEcid implements Serializable {
    private String status = "";
    private String msg = "";
    private String wid = "";
    private PayDetail pay_detail = null;

    private double exec_sec;

    public WidEcid() {
    }

    public WidEcid(JSONObject object) {
        this();

        this.status = object.optString("status");
        this.msg = object.optString("msg");
        this.wid = object.optString("wid");
        JSONObject pay_detail_obj = object.optJSONObject("pay_detail");
        if (pay_detail_obj != null)
            this.pay_detail = new PayDetail(pay_detail_obj);
    }

    public String getStatus() {
        return status;
    }

    public String getWid() {
        return wid;
    }

    public String getMsg() {
        return msg;
    }

    public PayDetail getPay_detail() {
        return pay_detail;
    }

    /**
     * An inner, non-static class, so each instance is tied to an enclosing WidEcid. PayShowItem
     * and PayData are declared the same way.
     */
    public class PayDetail implements Serializable {

        public PayDetail() {
        }

        public PayDetail(JSONObject object) {
            this();

            this.mid_total = object.optInt("mid_total");
            this.total = object.optInt("total");
            this.paid_total = object.optInt("paid_total");
            this.other_paid_total = object.optInt("other_paid_total");
            this.remain = object.optInt("remain");
            this.dmsg = object.optString("dmsg");
            this.pay_off = object.optInt("pay_off");

            // only fare result entries are kept
            JSONArray pay_shows = object.optJSONArray("pay_show");
            // The list is created only when pay_show has at least one entry. With zero
            // entries, payShowItemList stays null, and it can also end up as an empty list when no
            // entry has a matching key.
            if (pay_shows != null && pay_shows.length() > 0) {
                this.payShowItemList = new ArrayList<>();
                for (int j = 0; j < pay_shows.length(); j++) {
                    JSONObject show_item_obj = pay_shows.optJSONObject(j);
                    // Entries with no key, or with any other key, are dropped. For example,
                    // entries keyed fare_success, tip and fare_fail produce a list of two items in
                    // that array order.
                    if (show_item_obj.has("key") && (show_item_obj.optString("key").equals("fare_success") ||
                            show_item_obj.optString("key").equals("fare_fail")))
                        this.payShowItemList.add(new PayShowItem(show_item_obj));
                }
            }
        }

        public int getTotal() {
            return total;
        }

        public ArrayList<PayShowItem> getPayShowItemList() {
            return payShowItemList;
        }


        public int mid_total = 0;
        public int total = 0;
        public int paid_total = 0;
        public int other_paid_total = 0;
        public int remain = 0;
        public String dmsg = "";
        public int pay_off = 0;

        public ArrayList<PayShowItem> payShowItemList = null;
    }

    public class PayShowItem implements Serializable {

        public PayShowItem() {
        }

        public PayShowItem(JSONObject object) {
            this();

            this.name = object.optString("name");
            this.key = object.optString("key");
            this.amt = object.optString("amt");

            // payData stays null when data is absent, is not an array, or is empty. Otherwise it
            // holds one PayData per element, in array order.
            if (object.has("data")) {
                JSONArray datas = object.optJSONArray("data");

                if (datas != null && datas.length() > 0) {
                    ArrayList<PayData> payDataArrayList = new ArrayList<>();
                    for (int m = 0; m < datas.length(); m++) {
                        JSONObject data_item_obj = datas.optJSONObject(m);
                        payDataArrayList.add(new PayData(data_item_obj));
                    }
                    this.payData = payDataArrayList;
                }

            }
        }

        public String getName() {
            return name;
        }

        public String getKey() {
            return key;
        }

        public String getAmt() {
            return amt;
        }

        public ArrayList<PayData> getPayData() {
            return payData;
        }

        public String name = "";
        /**
         * key has no default, so it is null only for an item built with the no-argument
         * constructor.
         */
        public String key;
        public String amt = "";
        public ArrayList<PayData> payData = null;
    }

    public class PayData implements Serializable {

        public PayData() {
        }

        public PayData(JSONObject object) {
            this();

            this.name = object.optString("name");
            this.amt = object.optString("amt");
            this.ecid = object.optString("ecid");
        }


        public String getAmt() {
            return amt;
        }


        public String getEcid() {
            return ecid;
        }

        public String getName() {
            return name;
        }


        public String name = "";
        public String amt = "";
        public String ecid = "";
    }


}
