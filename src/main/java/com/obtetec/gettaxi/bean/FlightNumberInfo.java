/*
 * One flight of the flight list used to book an airport pick-up: number, departure airport and
 * time, arrival airport, terminal and time. It is passed back to the booking screen as an extra.
 */
package com.obtetec.gettaxi.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class FlightNumberInfo implements Serializable {
    private String flightNumber = "";
    private String departureAirport = "";
    private String departureTime = "";
    private String arrivalAirport = "";
    private String arrivalTerminal = "";
    private String arrivalTime = "";

    public FlightNumberInfo(JSONObject obj) {
        this.flightNumber = obj.optString("FlightNumber");
        this.departureAirport = obj.optString("DepartureAirport");
        this.departureTime = obj.optString("DepartureTime");
        this.arrivalAirport = obj.optString("ArrivalAirport");
        this.arrivalTerminal = obj.optString("ArrivalTerminal");
        this.arrivalTime = obj.optString("ArrivalTime");
    }

    public String getFlightNumber() {
        return flightNumber;
    }

    public String getDepartureAirport() {
        return departureAirport;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public String getArrivalAirport() {
        return arrivalAirport;
    }

    public String getArrivalTerminal() {
        return arrivalTerminal;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }
}
