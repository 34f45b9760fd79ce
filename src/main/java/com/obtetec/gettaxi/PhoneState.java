package com.obtetec.gettaxi;
public class PhoneState {}
