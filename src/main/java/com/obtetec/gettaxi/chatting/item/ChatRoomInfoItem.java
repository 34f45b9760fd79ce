/*
 * What ChatPreferences keeps about one chat room (one work id): the chat state (status), the
 * topics to publish to and subscribe on, the room's title and ride details, the last message and
 * its time, whether it has been read, whether it belongs to a booking (and whether that booking's
 * history was fetched), and when the ride ended. Stored as JSON with Gson.
 */
package com.obtetec.gettaxi.chatting.item;

import java.util.ArrayList;

public class ChatRoomInfoItem {
    private String wid;
    private int status;
    private ArrayList<String> publish;
    private ArrayList<String> subscribe;
    private String username = "";
    private String message = "";
    private Long timestamp = 0L;
    private boolean read = true;
    private boolean book;
    private boolean getHistory;
    private String bookId = "";
    private String useTime = "";
    private String address = "";
    private String destination = "";
    private String car = "";
    private double workEndTime;

    public ChatRoomInfoItem(String wid) {
        this.wid = wid;
    }

    public String get_wid() {
        return wid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ArrayList<String> getPublish() {
        return publish;
    }

    public void setPublish(ArrayList<String> publish) {
        this.publish = publish;
    }

    public ArrayList<String> getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(ArrayList<String> subscribe) {
        this.subscribe = subscribe;
    }

    public String get_username() {
        return username;
    }

    public void set_username(String username) {
        this.username = username;
    }

    public String get_message() {
        return message;
    }

    public void set_message(String message) {
        this.message = message;
    }

    /** Time of the last message, in milliseconds. */
    public Long get_timestamp() {
        return timestamp == null ? 0L : timestamp;
    }

    public void set_timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean get_read() {
        return read;
    }

    public void set_read(boolean read) {
        this.read = read;
    }

    public boolean isBook() {
        return book;
    }

    public void setBook(boolean book) {
        this.book = book;
    }

    public boolean isGetHistory() {
        return getHistory;
    }

    public void setGetHistory(boolean getHistory) {
        this.getHistory = getHistory;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getUseTime() {
        return useTime;
    }

    public void setUseTime(String useTime) {
        this.useTime = useTime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getCar() {
        return car;
    }

    public void setCar(String car) {
        this.car = car;
    }

    /** When the ride ended, in seconds since the epoch; 0 while it goes on. */
    public double getWorkEndTime() {
        return workEndTime;
    }

    public void setWorkEndTime(double workEndTime) {
        this.workEndTime = workEndTime;
    }
}
